/*
 * Saves and reads one int under "level" in the preferences file "level"; get returns 1 when
 * nothing has been saved.
 */
package com.android.egeanbindapp.tool;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveIntoSharePreferences {
    public void save(int level, Context context) {
        SharedPreferences share = context.getSharedPreferences("level",
                Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor editor = share.edit();
        editor.putInt("level", level);
        // commit writes synchronously, so a get right after save sees the new value.
        editor.commit();
    }

    public int get(Context context) {
        SharedPreferences share = context.getSharedPreferences("level",
                Context.MODE_MULTI_PROCESS);
        return share.getInt("level", 1);
    }
}
