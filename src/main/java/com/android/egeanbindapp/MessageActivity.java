/*
 * Acts as a relay on launch: when a saved account exists in SharedPre, it opens the login activity
 * with isType "0" plus the incoming name and password extras, then calls
 * BMapAPIDemo.getInstance().exit(); otherwise it just finishes. It also has a button handler that
 * routes to deleData. With 1, deleData clears all saved preferences and in-memory credentials and
 * returns to login. With any other value it drops only the password. Both paths then reset the
 * login-dialog and power-saving flags and stop ReceiverService.
 */
package com.android.egeanbindapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.tool.ReceiverService;
import com.android.egeanbindapp.tool.SaveIntoSharePreferences;
import com.android.egeanbindapp.tool.SharedPre;

/**
 * 显示消息Activity
 */
public class MessageActivity extends BaseActivity implements OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        String user_account = intent.getStringExtra("name");
        String user_pwd = intent.getStringExtra("pwd");
        Common.systemPrint(Common.upload_counts + "==u==" + SharedPre.get(this, SharedPre.user_account));
        // A non-null saved account decides between relaying to login and simply closing.
        if (SharedPre.get(this, SharedPre.user_account) != null) {
            Common.systemPrint(Common.upload_counts + "==u==" + SharedPre.get(this, SharedPre.user_account));
            Intent intent_bpdata = new Intent(this, LoginAcitvity.class);
            intent_bpdata.putExtra("isType","0");
            intent_bpdata.putExtra("name", user_account);
            intent_bpdata.putExtra("pwd", user_pwd);
            startActivity(intent_bpdata);
            BMapAPIDemo.getInstance().exit();

        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_ok:
                deleData(1);
                break;
            case R.id.button_cancel:
                deleData(0);
                break;
            case R.id.closeImg:
                deleData(0);
                break;
            default:
                break;
        }
    }

    /**
     * index 1 is a full logout; any other value keeps the account and forgets only the password.
     */
    private void deleData(int index) {
        if (index == 1) {

            SharedPre.clear(this);
            USERPN = null;
            USERACCOUNT = null;
            USERPWD = null;
            DATETIME = null;
        } else {
            SharedPre.save(this, SharedPre.user_pwd, null);
            USERPWD = null;
        }
        // These steps run for both branches, so even a password-only clear stops ReceiverService
        // and sets both preference flags to "1".
        new SaveIntoSharePreferences().save(0,this);
        SharedPre.save(this, SharedPre.lodiaog_staus, "1");
        LODIAOG_STAUS = "1";
        stopService(new Intent(this, ReceiverService.class));
        SharedPre.save(this, SharedPre.power_saving_status, "1");
        if (index == 1) {
            // Closes the main screen, if it is running, before opening login, so that screen is
            // not left underneath the login screen.
            if (MainActivity1.instances != null) {
                MainActivity1.instances.finish();
            }
            Intent intent = new Intent(this, LoginAcitvity.class);
            startActivity(intent);
        }
        finish();
    }
}
