/*
 * Provides a static addData entry point whose body is empty, so calling it has no effect.
 */
package com.android.egeanbindapp.database;

import android.content.Context;
import android.os.Handler;

public class HomeData {

	public static void addData(Context context, Handler handler) {
	}
}
