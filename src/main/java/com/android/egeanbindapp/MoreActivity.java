/*
 * Settings screen with a list of entries, a logout button and a back control. getData pairs the
 * titles from R.array.more_name1 with moreImg to feed a SimpleAdapter. Tapping row 0 opens the
 * change-password screen for result code 1. onActivityResult stores the returned password in
 * memory and in SharedPre, then sends the "android.egean.recevier.data" broadcast. The logout
 * button opens a confirmation dialog. Confirming wipes preferences, the database and the cached
 * files, stops the background and push services, and returns to login. getPower offers a
 * single-choice dialog that saves the chosen power-saving label.
 */
package com.android.egeanbindapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.egeanbindapp.database.DataBaseAdapter;
import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.tool.ReceiverService;
import com.android.egeanbindapp.tool.SaveIntoSharePreferences;
import com.android.egeanbindapp.tool.SharedPre;
import com.android.egeanbindapp.util.FileUtil;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

    private ListView moreList;
    /**
     * Indexed in step with moreMsg, so R.array.more_name1 must have no more entries than this
     * array, or getData throws ArrayIndexOutOfBoundsException.
     */
    private int[] moreImg = {R.drawable.chagepwd, R.drawable.about};
    private String[] moreMsg = null;
    /**
     * Each row map has the keys "name" and "img", matching the from-keys passed to the
     * SimpleAdapter.
     */
    private List<Map<String, Object>> moreData;
    private DataBaseAdapter dataBaseAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.more_layout);

        dataBaseAdapter = new DataBaseAdapter(this);

        moreMsg = getResources().getStringArray(R.array.more_name1);

        //退出
        Button exitbtn = (Button) findViewById(R.id.exit_btn);
        exitbtn.setOnClickListener(this);

        ImageView title_bar_left = (ImageView) findViewById(R.id.title_bar_left);
        title_bar_left.setVisibility(View.VISIBLE);
        title_bar_left.setOnClickListener(this);

        final ImageView logoimg = (ImageView) findViewById(R.id.logoimg);
        Common.setLogImg(logoimg);

        ImageView img = (ImageView) findViewById(R.id.title_bar_right);
        img.setVisibility(View.GONE);

        TextView title = (TextView) findViewById(R.id.titleTxt);
        title.setText("系统设置");
        TextView backTxt = (TextView) findViewById(R.id.backTxt);
        backTxt.setText("设置");
        backTxt.setVisibility(View.VISIBLE);
        backTxt.setOnClickListener(this);
        moreList = (ListView) findViewById(R.id.more_listview);

        getData();
        SimpleAdapter adapter = new SimpleAdapter(this, moreData, R.layout.more_list_item_layout,
                new String[]{"name", "img"},
                new int[]{R.id.more_text, R.id.more_img}) {

            public View getView(int position, View convertView, ViewGroup parent) {

                // Both extra labels are hidden first because rows are recycled; a reused view
                // would otherwise keep a label shown for another position. Only row 0 shows
                // type_text and only row 2 shows type_text1.
                View superview = super.getView(position, convertView, parent);
                TextView alllayout = (TextView) superview.findViewById(R.id.type_text);
                TextView alllayout1 = (TextView) superview.findViewById(R.id.type_text1);
                Common.systemPrint("-----" + position);
                alllayout.setVisibility(View.GONE);
                alllayout1.setVisibility(View.GONE);
                if (position == 0) {
                    alllayout.setVisibility(View.VISIBLE);
                } else if (position == 2) {
                    alllayout1.setVisibility(View.VISIBLE);
                }
                return superview;
            }
        };
        moreList.setAdapter(adapter);
        moreList.setOnItemClickListener(this);

    }

    /**
     * Builds one row map per title, so the list has as many rows as more_name1 has strings.
     */
    private void getData() {

        moreData = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < moreMsg.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", moreMsg[i]);
            map.put("img", moreImg[i]);
            moreData.add(map);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit_btn:
                deleMessage();
                break;
            case R.id.title_bar_left:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.backTxt:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        switch (position) {
            case 0:
                // Request code 1 is the case handled in onActivityResult, where the new password
                // is saved.
                startActivityForResult(new Intent(MoreActivity.this, ChangePwdActivity.class), 1);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case 1:
                //关于我们
                startActivity(new Intent(MoreActivity.this, AboutActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    }

    /**
     * 注销确认对话框，确认后清除本地数据并返回登录页
     */
    private void deleMessage() {
        // The button with id cancel carries the confirm text and runs the logout; the one with id
        // deleall carries the decline text and only dismisses the dialog.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.dialog_dele);
        dialog.setCancelable(true);
        TextView msg = (TextView) dialog.findViewById(R.id.messageid);
        msg.setText(R.string.dialog_zxtxt);
        Button okbtn = (Button) dialog.findViewById(R.id.cancel);
        okbtn.setText(R.string.dialog_ok);
        Button nobtn = (Button) dialog.findViewById(R.id.deleall);
        nobtn.setText(R.string.dialog_no);
        okbtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing all preferences first is why PROJECT_SN is written back further down;
                // otherwise it would be lost with everything else.
                SharedPre.clear(MoreActivity.this);
                USERPN = null;
                USERACCOUNT = null;
                USERPWD = null;
                DATETIME = null;
                dataBaseAdapter.deleteAll();
                //添加清除图片缓存
                String path = FileUtil.getDirectorySD();
                FileUtil.delAllFile(path);
                // After the wipe, the same flag and service resets as in MessageActivity.deleData
                // are applied.
                new SaveIntoSharePreferences().save(0,MoreActivity.this);
                SharedPre.save(MoreActivity.this, SharedPre.lodiaog_staus, "1");
                LODIAOG_STAUS = "1";
                stopService(new Intent(MoreActivity.this, ReceiverService.class));
                SharedPre.save(MoreActivity.this, SharedPre.power_saving_status, "1");
                Common.systemPrint("Common.PROJECT_SN1="+Common.PROJECT_SN);
                // Re-saves the project serial under the literal key "PROJECT_SN" so it survives
                // the clear() above.
                SharedPre.save(MoreActivity.this, "PROJECT_SN", Common.PROJECT_SN);

                // The main screen is closed, if it is running, so that after logout the login
                // screen is the only one left.
                if (MainActivity1.instances != null) {
                    MainActivity1.instances.finish();
                }
                PushManager.getInstance().stopService(getApplicationContext());
                Intent intent = new Intent(MoreActivity.this, LoginAcitvity.class);
                startActivity(intent);
                finish();
                dialog.dismiss();

            }


        });

        nobtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * index starts at 0, the first option, and moves only when the saved mode exactly equals one
     * of the option labels. For example, a saved "开启" selects index 1. The label string itself is
     * what gets saved, so later reads compare against the same text.
     */
    private void getPower() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("省电模式");
        final String[] Type = {"关闭", "开启"};
        int index = 0;
        String m_type = SharedPre.get(this, SharedPre.power_saving_mode);
        if (m_type != null) {
            for (int i = 0; i < Type.length; i++) {
                if (Type != null && m_type.equals(Type[i])) {
                    index = i;
                }
            }
        }
        builder.setSingleChoiceItems(Type, index, new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPre.save(MoreActivity.this, SharedPre.power_saving_mode, Type[which]);
                dialog.dismiss();
            }
        });
        builder.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case 1:
                // Only a successful result that carries data updates the password; cancelled or
                // empty results change nothing.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String pwd = data.getStringExtra("pwd");
                        USERPWD = pwd;
                        SharedPre.save(this, SharedPre.user_pwd, pwd);
                        // Tells registered receivers that the stored credentials have changed.
                        sendBroadcast(new Intent("android.egean.recevier.data"));
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The database adapter is closed before super.onDestroy so the connection does not outlive
        // the activity.
        if (dataBaseAdapter != null) {
            dataBaseAdapter.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Only the first back press (repeat count 0) is consumed, finishing with the right-slide
        // animation. Every other key returns false and is left unhandled here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            flag = true;
        }
        return flag;
    }
}
