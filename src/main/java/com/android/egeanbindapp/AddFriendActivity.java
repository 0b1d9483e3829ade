/*
 * Lets the signed-in user look up other users by account text or by scanning a device code, send
 * them a friend request, and bind a scanned device to the account. Each user action checks its
 * input and the network, shows a wait dialog and starts a MyThread whose index picks one blocking
 * web-service call. The worker fills the shared listdata or fields such as followpn, then posts a
 * numeric code to mHandler. On the main thread, mHandler cancels the dialog and shows a toast,
 * redraws the list, opens a popup, sends the request message or finishes. Fields such as Imei,
 * followpn, ponsit, addMsg and mark carry state from one step to the next, so each step depends on
 * an earlier one having set them.
 */
package com.android.egeanbindapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.egeanbindapp.adapter.AddFriendAdapter;
import com.android.egeanbindapp.database.DataBaseAdapter;
import com.android.egeanbindapp.database.FriendsBean;
import com.android.egeanbindapp.database.SetMessageBean;
import com.android.egeanbindapp.tool.ChangeAddress;
import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.tool.LoadingDialog;
import com.android.egeanbindapp.tool.ReceiveMessage;
import com.android.egeanbindapp.tool.SendMessage;
import com.android.egeanbindapp.tool.SharedPre;
import com.android.egeanbindapp.tool.WebService;
import com.android.egeanbindapp.tool.XmppMessageService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most fields are shared between the main thread and MyThread workers. The only hand-off back to
 * the UI is a Message posted to mHandler.
 */
@SuppressLint("HandlerLeak")
public class AddFriendActivity extends BaseActivity implements OnClickListener {

    /**
     * Text taken from the last accepted scan, a 12-character value starting with "55". SweepImei
     * and the bind call read it, including the retry started from dataDialog.
     */
    private String Imei;
    private EditText mInputEdText;
    private Button mSelectBtn;
    /**
     * Search text captured by getData and read by the index 0 worker.
     */
    private String mUser;
    /**
     * The signed-in user's pn, loaded once in onCreate. It is the sender in every web call, and
     * rows carrying this same pn are kept out of listdata.
     */
    private String pn;
    private ListView personList;
    private PopupWindow popupWindow;
    /**
     * Rows shown in personList, each a map with the keys pn, name, account, number, photo,
     * photopath, type and staus. A new empty list is put in place before each search, scan or
     * bind, and the workers append to it.
     */
    List<Map<String, Object>> listdata;
    private AddFriendAdapter adapter;
    WebService webService;
    DataBaseAdapter dataBaseAdapter;
    FriendsBean[] friendsBeans;
    /**
     * Index into listdata of the row being acted on. Case 10 sets it, and the send methods and
     * case 12 read it. It starts at 0.
     */
    private int ponsit = 0;
    /**
     * Wait dialog from the last started action. The handler cancels it on every message it
     * receives.
     */
    LoadingDialog dialog;
    private boolean isNofiy = true;
    /**
     * Text typed into the request popup, sent as the message content. It is reset to "" before a
     * scan lookup or a bind.
     */
    private String addMsg;
    /**
     * pn of the user to add. Case 10 sets it from the row, and SweepImei sets it from the service
     * reply. AddCustomer reads it, and sendAddMessage stores it on the new contact.
     */
    private String followpn;
    private String id;
    /**
     * Bind mode passed to LinkCustomerForBind. It is 0 on a first attempt and is set to 1 once the
     * user confirms replacing a device. Nothing shown sets it back to 0.
     */
    private int mark = 0;
    /**
     * Confirmation dialog for replacing an already bound device. It is built once in onCreate and
     * shown by case 23 while mark is 0.
     */
    private Dialog dataDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even though the search field is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.addfriend_layout);
        // pn must be loaded before any worker starts, because every web call and the own-entry
        // filter read it.
        pn = SharedPre.get(this, SharedPre.user_pn);
        webService = new WebService(this);
        dataBaseAdapter = new DataBaseAdapter(this);
        ImageView title_bar_left = (ImageView) findViewById(R.id.title_bar_left);
        title_bar_left.setVisibility(View.VISIBLE);
        title_bar_left.setOnClickListener(this);
        ImageView logoimg = (ImageView) findViewById(R.id.logoimg);
        Common.setLogImg(logoimg);
        ImageView title_bar_right = (ImageView) findViewById(R.id.title_bar_right);
        title_bar_right.setVisibility(View.GONE);
        TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
        titleTxt.setText("扫一扫");
        Button button_send = (Button) findViewById(R.id.button_send);
        button_send.setVisibility(View.GONE);
        button_send.setText("扫一扫");
        button_send.setOnClickListener(this);


        // Both layouts open the same scanner. The request code (1 or 2) decides in
        // onActivityResult whether the scanned device is looked up or bound.
        RelativeLayout addlayout = (RelativeLayout) findViewById(R.id.addlayout);
        addlayout.setOnClickListener(this);
        RelativeLayout divcelayout = (RelativeLayout) findViewById(R.id.divcelayout);
        divcelayout.setOnClickListener(this);
        TextView backTxt = (TextView) findViewById(R.id.backTxt);
        backTxt.setText(R.string.app_name);
        backTxt.setVisibility(View.VISIBLE);
        backTxt.setOnClickListener(this);

        mInputEdText = (EditText) findViewById(R.id.seletext);
        mSelectBtn = (Button) findViewById(R.id.selectbtn);
        personList = (ListView) findViewById(R.id.listView);
        // The search button runs getData, which does the input checks before any network work.
        mSelectBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        // The replace-device dialog is built once here and reused. Its OK button repeats the bind
        // with mark set to 1.
        dataDialog = new Dialog(this, R.style.dialog);
        dataDialog.setContentView(R.layout.active_dialog);
        dataDialog.setCancelable(true);
        Button cancel_btn = (Button) dataDialog
                .findViewById(R.id.button_cancel);
        Button ok_btn = (Button) dataDialog.findViewById(R.id.button_ok);
        cancel_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dataDialog.dismiss();
            }
        });
        ok_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mark is set before the thread starts, so the worker sends 1 and a reply of "11"
                // then produces a toast instead of showing this dialog again.
                mark = 1;
                boolean flag_ = webService.isNetworkConnected(AddFriendActivity.this);
                if (flag_) {
                    listdata = new ArrayList<Map<String, Object>>();
                    addMsg = "";
                    isNofiy = false;
                    dialog = Common.showWaitDialog(context,
                            context.getResources().getString(R.string.wait));
                    // The retry reuses the Imei kept from the scan that produced code 23. No new
                    // scan is done.
                    MyThread thread = new MyThread(3);
                    thread.start();
                } else {
                    Message message = new Message();
                    message.what = 2;
                    mHandler.sendMessage(message);
                }
                // The dialog is dismissed whether or not the retry started.
                dataDialog.dismiss();
            }
        });
        if (dataDialog.isShowing()) {
            dataDialog.dismiss();
        }
    }

    /**
     * Checks the search text and starts the index 0 worker. For example, "" shows
     * select_account_error, "abc12" (5 characters) shows select_accounts_errors, and "abc123"
     * starts the search.
     */
    private void getData() {
        isNofiy = true;
        mUser = mInputEdText.getText().toString();
        if (mUser.length() == 0) {
            Toast.makeText(this, getResources().getString(R.string.select_account_error), Toast.LENGTH_SHORT).show();
        } else if (mUser.length() < 6) {
            Toast.makeText(this, getResources().getString(R.string.select_accounts_errors), Toast.LENGTH_SHORT).show();
        } else {
            // A fresh list keeps rows from an earlier search out of this one.
            listdata = new ArrayList<Map<String, Object>>();
            boolean flag = webService.isNetworkConnected(this);
            if (flag) {
                dialog = Common.showWaitDialog(context,
                        context.getResources().getString(R.string.wait));
                MyThread thread = new MyThread(0);
                thread.start();
            } else {
                // When offline, code 2 goes through the handler so the network toast uses the same
                // path as the worker results.
                Message message = new Message();
                message.what = 2;
                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * Created on the main thread, so handleMessage runs on it and can touch views. Codes 0 and 12
     * redraw the list; 4 and 8 send the request message; 10 opens the request popup; 14 to 16 show
     * a toast and close the screen; 23 asks about replacing the device; the rest only show a
     * toast.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (dialog != null) {
                Common.cancelWaitDialog(context, dialog);
            }
            switch (msg.what) {
                // Also reached whenever a worker leaves what at its default 0 because the reply
                // matched no branch. With the empty list a bind starts with, the list is simply
                // hidden.
                case 0:
                    if (listdata.size() > 0) {
                        personList.setVisibility(View.VISIBLE);
                        setAdapter(listdata);
                    } else {
                        personList.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    Toast.makeText(AddFriendActivity.this, R.string.user_npError, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(AddFriendActivity.this, R.string.network_exception, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(AddFriendActivity.this, R.string.oracle_no_data, Toast.LENGTH_SHORT).show();
                    break;
                // Code 4 comes from an AddCustomer reply of "3" and sends the message without
                // storing a local contact. Code 8, from a reply of "0", also stores the contact.
                case 4:
                    sendAddMessages();
                    break;
                case 5:
                    Toast.makeText(AddFriendActivity.this, R.string.user_noErrors, Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    Toast.makeText(AddFriendActivity.this, R.string.user_fnoErrors, Toast.LENGTH_SHORT).show();
                    break;
                case 8:
                    sendAddMessage();
                    break;
                case 9:
                    Toast.makeText(AddFriendActivity.this, R.string.oracle_message, Toast.LENGTH_SHORT).show();
                    break;
                // Expects a data Bundle with "pn" and "position". These fix followpn and ponsit
                // before the popup's OK runs the add call.
                case 10:
                    followpn = msg.getData().getString("pn");
                    ponsit = msg.getData().getInt("position");
                    openListPopupwins();
                    break;
                case 11:
                    Toast.makeText(AddFriendActivity.this, "设备编号错误！", Toast.LENGTH_SHORT).show();
                    break;
                // Redraws the list, then sends the request only if the selected row's staus is not
                // 1. Scanned rows get 1 in SweepImei.
                case 12:
                    if (listdata.size() > 0) {
                        personList.setVisibility(View.VISIBLE);
                        setAdapter(listdata);
                        int status = (Integer) listdata.get(ponsit).get("staus");
                        if (status != 1) {
                            sendAddMessage();
                        }
                    } else {
                        personList.setVisibility(View.GONE);
                    }
                    break;
                case 13:
                    Toast.makeText(AddFriendActivity.this, R.string.send_no_data, Toast.LENGTH_SHORT).show();
                    break;
                // Codes 14, 15 and 16 end a scan or bind: each shows its toast, then closes the
                // activity with the slide-right animation.
                case 14:
                    Toast.makeText(AddFriendActivity.this, R.string.send_no_ok, Toast.LENGTH_SHORT).show();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    finish();
                    break;
                case 15:
                    Toast.makeText(AddFriendActivity.this, "已为好友", Toast.LENGTH_SHORT).show();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    finish();
                    break;
                case 16:
                    Toast.makeText(AddFriendActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    finish();
                    break;
                case 17:
                    Toast.makeText(AddFriendActivity.this, R.string.sn_dataError, Toast.LENGTH_SHORT).show();
                    break;
                case 18:
                    Toast.makeText(AddFriendActivity.this, "账号与手环不属于同一项目", Toast.LENGTH_SHORT).show();
                    break;
                case 19:
                    Toast.makeText(AddFriendActivity.this, "该手环已被其他用户绑定", Toast.LENGTH_SHORT).show();
                    break;
                case 20:
                    Toast.makeText(AddFriendActivity.this, "该手环已被停用", Toast.LENGTH_SHORT).show();
                    break;
                case 21:
                    Toast.makeText(AddFriendActivity.this, "绑定失败,请重新绑定", Toast.LENGTH_SHORT).show();
                    break;
                case 22:
                    Toast.makeText(AddFriendActivity.this, "该手环已被锁定", Toast.LENGTH_SHORT).show();
                    break;
                // A reply of "11" asks first when mark is 0. After the user confirms, mark is 1
                // and the same reply shows the replaced-device toast.
                case 23:
                    if (mark == 0) {
                        dataDialog.show();
                    } else {
                        Toast.makeText(AddFriendActivity.this, "更换手环绑定成功", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sends a type-35 message to the selected row's account and saves that account as a local
     * contact with status 2. It stores the message as a set-message row with status 0, sends it
     * over XMPP, marks the list row as 2 and shows the success popup. It relies on ponsit,
     * followpn, addMsg and adapter already being set.
     */
    private void sendAddMessage() {
        String messageId = Common.getGUID();
        String date = WebService.getCurrentTimes();
        String receiver = (String) listdata.get(ponsit).get("account");
        String cString = SendMessage.objectToJson(pn, addMsg, 35, receiver, messageId,
                date,
                SharedPre.get(AddFriendActivity.this,
                        SharedPre.user_account));
        FriendsBean friendsBean = new FriendsBean();
        friendsBean.setPn(followpn);
        friendsBean.setSn("");
        friendsBean.setCustno("");
        friendsBean.setAccount((String) listdata.get(ponsit).get("account"));
        friendsBean.setName((String) listdata.get(ponsit).get("name"));
        friendsBean.setPhotoPath((String) listdata.get(ponsit).get("photopath"));
        friendsBean.setBirth("");
        friendsBean.setAddress("");
        friendsBean.setContermStatus(2);
        // The contact is stored with status 2, the same value the list row gets below. A later
        // search of this pn therefore shows staus 2.
        dataBaseAdapter.insertContact(friendsBean);
        // 插入数据库
        SetMessageBean setMessageBean = new SetMessageBean();
        setMessageBean.setMessageId(messageId);
        setMessageBean.setCenter(cString);
        setMessageBean.setReceiver(receiver);
        setMessageBean.setStatus(0);
        setMessageBean.setRemark("");
        // The id returned by the insert, narrowed to int, is passed with the adapter to the XMPP
        // send.
        long fag = dataBaseAdapter.insertSetMessage(setMessageBean);
        int fileid = (int) fag;
        // The network check only warns. The send call below is made either way, and the message
        // row stays stored.
        boolean flag = ReceiveMessage.isNetworkConnected(context);
        if (!flag) {
            Toast.makeText(context, R.string.network_exception,
                    Toast.LENGTH_SHORT).show();
        }
        XmppMessageService.sendSetMsgToSingleUser(
                receiver, cString,
                dataBaseAdapter, context, fileid);

        // Updating the map in place and notifying the adapter changes just this row, without
        // rebuilding the list.
        listdata.get(ponsit).put("staus", 2);
        adapter.notifyDataSetChanged();
        openListPopupwin();
    }

    /**
     * Same as sendAddMessage except that no local contact is written. Only the message row is
     * stored, sent and marked, and the success popup is shown.
     */
    private void sendAddMessages() {
        String messageId = Common.getGUID();
        String date = WebService.getCurrentTimes();
        String receiver = (String) listdata.get(ponsit).get("account");
        String cString = SendMessage.objectToJson(pn, addMsg, 35, receiver, messageId,
                date,
                SharedPre.get(AddFriendActivity.this,
                        SharedPre.user_account));

        // 插入数据库
        SetMessageBean setMessageBean = new SetMessageBean();
        setMessageBean.setMessageId(messageId);
        setMessageBean.setCenter(cString);
        setMessageBean.setReceiver(receiver);
        setMessageBean.setStatus(0);
        setMessageBean.setRemark("");
        long fag = dataBaseAdapter
                .insertSetMessage(setMessageBean);
        int fileid = (int) fag;

        boolean flag = ReceiveMessage.isNetworkConnected(context);
        if (!flag) {
            Toast.makeText(context, R.string.network_exception,
                    Toast.LENGTH_SHORT).show();
        }
        XmppMessageService.sendSetMsgToSingleUser(
                receiver, cString,
                dataBaseAdapter, context, fileid);
        listdata.get(ponsit).put("staus", 2);
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
        openListPopupwin();
    }

    /**
     * Runs on the index 2 worker. It asks the service about the scanned device and turns the reply
     * into one handler code. A comma-separated reply adds the found user as a row and syncs that
     * user from the friend list into the local database.
     */
    private void SweepImei() {
        Message message = new Message();
        try {
            String value = webService.SweepImei(pn, Imei, SERVICE_TICKETS);
            // A null reply gives code 3. "-1" and "1" both give 5, "2" gives 7, "3" gives 15, and
            // "9" or any reply starting with "error" gives 9.
            if (value != null) {
                if (value.equals("-1")) {
                    message.what = 5;
                } else if (value.equals("1")) {
                    message.what = 5;
                } else if (value.equals("2")) {
                    message.what = 7;
                } else if (value.equals("3")) {
                    message.what = 15;
                } else if (value.equals("9")) {
                    message.what = 9;
                } else if (value.startsWith("error")) {
                    message.what = 9;
                } else if (value.equals("100")) {
                    // On "100" the ticket is replaced and the whole call repeats. The repeated
                    // call posts its own message, so this call posts none.
                    SERVICE_TICKETS = "YOUR_SERVICE_TICKET";
                    SweepImei();
                    return;
                } else if (value.length() > 4) {
                    String[] _str = value.split(",");
                    followpn = _str[0];
                    Map<String, Object> cv = new HashMap<String, Object>();
                    cv.put("pn", _str[0]);
                    cv.put("name", "");
                    cv.put("account", _str[1]);
                    cv.put("number", "");
                    cv.put("photo", "");
                    cv.put("photopath", "");
                    cv.put("type", "SOU搜SUO索");
                    cv.put("staus", 1);
                    // Scanning a device that belongs to the user's own pn adds no row, but the
                    // friend sync and code 14 still follow.
                    if (!pn.equals(_str[0])) {
                        listdata.add(cv);
                    }
                    // This second call is made on the same worker. The sentinel replies "0", "100"
                    // and "error" are skipped, and anything else is parsed as a JSON array.
                    String vule = webService.GetFriend(pn);
                    if (!vule.equals("0") && !vule.equals("100")
                            && !vule.equals("error")) {
                        JSONArray jsonArray = new JSONArray(vule);
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                            String fpn = jsonObject.getString("FOLLOW_PN");
                            // Only the entry whose FOLLOW_PN matches the scanned pn is written
                            // locally, with its FOLLOW_STATUS as the contact status.
                            if (fpn.equals(followpn)) {
                                int status = jsonObject.getInt("FOLLOW_STATUS");
                                addFrind(jsonObject, status, fpn);
                            }
                        }
                    }
                    // Code 14 is sent after a successful lookup even when no matching friend entry
                    // was found. The screen then closes.
                    message.what = 14;
                }
            } else {
                message.what = 3;
            }
        } catch (Exception e) {
            // Any exception, including a JSON parse failure or a missing field, becomes the
            // generic code 9.
            message.what = 9;
        }
        mHandler.sendMessage(message);
    }

    /**
     * Upserts one friend entry by pn: if a local contact has this pn it is updated by id,
     * otherwise it is inserted. The parameter pn hides the field of the same name. Any missing
     * JSON key throws before the database is touched, and the catch drops the entry without any
     * message.
     */
    private void addFrind(JSONObject jsonObject, int status, String pn) {
        try {
            FriendsBean friendsBean = new FriendsBean();
            friendsBean.setContermStatus(status);
            friendsBean.setPn(pn);
            friendsBean.setSn(jsonObject.getString("SN"));
            friendsBean.setCustno("");
            friendsBean.setAccount(jsonObject.getString("CUSTEMER_ACCOUNT"));
            friendsBean.setName(jsonObject.getString("CUSTOMER_NAME"));
            friendsBean.setPhotoPath(jsonObject.getString("PICTURE_NAME"));
            friendsBean.setBirth("");
            friendsBean.setMobile(jsonObject.getString("MOBILE"));
            friendsBean.setGendere(jsonObject.getString("SEX"));
            friendsBean.setAddress(jsonObject.getString("ADDRESS"));
            FriendsBean fBean = dataBaseAdapter.queryFriendPn(pn);
            if (fBean != null) {
                dataBaseAdapter.updateByFriend(fBean.id, friendsBean);
            } else {
                if (fBean == null) {
                    dataBaseAdapter.insertContact(friendsBean);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * 启动加载的线程
     */
    class MyThread extends Thread {
        /**
         * Chooses the call run by run(): 0 searches by account, 1 sends the add request, 2 looks
         * up the scanned device through SweepImei, and 3 binds the scanned device. Other values do
         * nothing and post no message.
         */
        int index = 0;

        public MyThread(int count) {
            index = count;
        }

        /**
         * Each branch posts exactly one message to mHandler. Branch 2 leaves the posting to
         * SweepImei.
         */
        public void run() {
            super.run();
            Message message = new Message();
            if (index == 0) {
                // Search reply: null or "error" gives code 3 and "0" gives code 1. Anything else
                // is parsed as a JSON array of users, one row each, followed by code 0.
                String vuleString = webService.SelectUser(mUser, SERVICE_TICKETS);
                if (vuleString != null) {
                    if (vuleString.equals("0")) {
                        message.what = 1;
                    } else if (vuleString.equals("error")) {
                        message.what = 3;
                    } else {
                        try {
                            JSONArray jsonArray = new JSONArray(vuleString);
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonObject = jsonArray
                                        .getJSONObject(j);
                                Map<String, Object> cv = new HashMap<String, Object>();
                                cv.put("pn", jsonObject.getString("PN"));
                                cv.put("name",
                                        jsonObject.getString("CUSTOMER_NAME"));
                                cv.put("account",
                                        jsonObject.getString("CUSTEMER_ACCOUNT"));
                                cv.put("number", jsonObject.getString("MOBILE"));
                                // The photo path points into the local avatar folder as
                                // <folder><PN>/<PICTURE_NAME>.jpg. Only the path is built here; no
                                // file is fetched.
                                String localAvatarPath = ChangeAddress
                                        .getcollectionheadAddress(AddFriendActivity.this)
                                        + jsonObject.getString("PN")
                                        + "/"
                                        + jsonObject.getString("PICTURE_NAME")
                                        + ".jpg";
                                cv.put("photo", localAvatarPath);
                                cv.put("photopath",
                                        jsonObject.getString("PICTURE_NAME"));
                                cv.put("type", "SOU搜SUO索");
                                // A user already stored locally keeps their stored contermStatus
                                // as staus, and others get 0, so the list can show existing
                                // relations.
                                FriendsBean friendsBean = dataBaseAdapter
                                        .queryFriendPn(jsonObject
                                                .getString("PN"));
                                if (friendsBean != null) {
                                    Common.systemPrint("friendsBean.contermStatus="
                                            + friendsBean.contermStatus);
                                    cv.put("staus",
                                            Integer.valueOf(friendsBean.contermStatus));
                                } else {
                                    cv.put("staus", 0);
                                }
                                // Each row waits 100 ms, so a 20-user reply adds about 2 seconds
                                // before the handler sees code 0.
                                Thread.sleep(100);
                                if (!pn.equals(jsonObject.getString("PN"))) {
                                    listdata.add(cv);
                                }
                            }
                        } catch (Exception e) {
                            message.what = 3;
                        }
                    }
                } else {
                    message.what = 3;
                }
                mHandler.sendMessage(message);
            } else if (index == 1) {
                // Add reply: "1" gives 5, "2" gives 7, "3" gives 4 (send without saving a
                // contact), "9" gives 9, and "0" gives 8 (save contact and send). null gives 3.
                // Any other value keeps code 0.
                String values = webService.AddCustomer(pn, followpn, SERVICE_TICKETS);
                if (values != null) {
                    if (values.equals("1")) {
                        message.what = 5;
                    } else if (values.equals("2")) {
                        message.what = 7;
                    } else if (values.equals("3")) {
                        message.what = 4;
                    } else if (values.equals("9")) {
                        message.what = 9;
                    } else if (values.equals("0")) {
                        message.what = 8;
                    }
                } else {
                    message.what = 3;
                }
                mHandler.sendMessage(message);
            } else if (index == 2) {
                SweepImei();
            } else if (index == 3) {
                // mark is read when the call is made, so it must be set before the thread starts,
                // as the dialog's OK button does.
                String value = webService.LinkCustomerForBind(pn, Imei, mark, SERVICE_TICKETS);
                if (value != null) {
                    if (value.equals("0")) {
                        message.what = 16;
                    } else if (value.equals("1")) {
                        //手环不存在
                        message.what = 17;
                    } else if (value.equals("6")) {
                        //项目不一致
                        message.what = 18;
                    } else if (value.equals("7")) {
                        //该手环已被其他用户绑定
                        message.what = 19;
                    } else if (value.equals("8")) {
                        //该手环已被停用
                        message.what = 20;
                    } else if (value.equals("9")) {
                        //接口异常
                        message.what = 9;
                    } else if (value.equals("10")) {
                        //该手环已被锁定
                        message.what = 22;
                    } else if (value.equals("11")) {
                        //手环已捆绑，是否更换手环
                        message.what = 23;
                    }
                } else {
                    // A null reply is reported as a failed bind (21), not as a network or data
                    // error.
                    message.what = 21;
                }
                mHandler.sendMessage(message);
            }
        }
    }

    // set adapter
    private void setAdapter(List<Map<String, Object>> list) {
        // A new adapter is made on each redraw and given mHandler, so the rows can post codes such
        // as 10 back to this activity.
        adapter = new AddFriendAdapter(AddFriendActivity.this, list, mHandler);
        personList.setAdapter(adapter);
    }

    @SuppressLint("NewApi")
    private void openListPopupwin() {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup menuView = (ViewGroup) mLayoutInflater.inflate(
                R.layout.success_detail, null, true);
        popupWindow = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.showAtLocation((View) findViewById(R.id.all), Gravity.CENTER, 0, 0);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    @SuppressLint("NewApi")
    private void openListPopupwins() {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup menuView = (ViewGroup) mLayoutInflater.inflate(
                R.layout.addfriend_msg_layout, null, true);
        final EditText msgTxt = (EditText) menuView.findViewById(R.id.inputtext);
        Button okbtn = (Button) menuView.findViewById(R.id.okBtn);
        Button nobtn = (Button) menuView.findViewById(R.id.noBtn);

        okbtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The text is read before the popup is dismissed, while its views still hold the
                // typed content.
                addMsg = msgTxt.getText().toString();
                popupWindow.dismiss();
                boolean flag = webService.isNetworkConnected(AddFriendActivity.this);
                if (flag) {
                    dialog = Common.showWaitDialog(context,
                            context.getResources().getString(R.string.wait));
                    // The add call sends followpn. The handler's follow-up (code 4 or 8) then uses
                    // ponsit and addMsg, which are set by this point.
                    MyThread thread = new MyThread(1);
                    thread.start();
                } else {
                    Message message = new Message();
                    message.what = 2;
                    mHandler.sendMessage(message);
                }
            }
        });
        nobtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
            }
        });
        // The popupWindow field is replaced here. Both button listeners dismiss whatever popup
        // that field holds when they run.
        popupWindow = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.showAtLocation((View) findViewById(R.id.all), Gravity.CENTER, 0, 0);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addlayout:
                Intent intent = new Intent();
                intent.setClass(AddFriendActivity.this,
                        CaptureActivity.class);
                // CLEAR_TOP keeps repeated scans from stacking several scanner screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("name", "扫一扫");
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.divcelayout:
                Intent intents = new Intent();
                intents.setClass(AddFriendActivity.this,
                        CaptureActivity.class);
                intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intents.putExtra("name", "扫一扫");
                startActivityForResult(intents, 2);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.title_bar_left:
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;
            case R.id.backTxt:
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    // Only codes that begin with the configured address are accepted. Spaces are
                    // removed first, and Imei is the text between the first and second "=" (none
                    // there, as in the bare address, is a QR error).
                    if (result != null && result.startsWith(ChangeAddress.getShUrlAddress(this))) {
                        result = result.replace(" ", "");
                        Common.systemPrint("---result===" + result);
                        String[] parts = result.split("=");
                        Imei = parts.length > 1 ? parts[1] : null;
                        if (Imei != null) {
                            Imei = Imei.trim();
                            // For example, "551234567890" (12 characters, starts with "55") is
                            // accepted, while "55123" or "661234567890" shows the QR error toast.
                            if (Imei.length() == 12 && Imei.startsWith("55")) {
                                boolean flag = webService
                                        .isNetworkConnected(AddFriendActivity.this);
                                if (flag) {
                                    listdata = new ArrayList<Map<String, Object>>();
                                    addMsg = "";
                                    isNofiy = false;
                                    dialog = Common
                                            .showWaitDialog(
                                                    context,
                                                    context.getResources()
                                                            .getString(
                                                                    R.string.wait));
                                    // Request 1 (addlayout) looks the device up; request 2
                                    // (divcelayout) runs the bind (MyThread index 3).
                                    MyThread thread = new MyThread(2);
                                    thread.start();
                                } else {
                                    Message message = new Message();
                                    message.what = 2;
                                    mHandler.sendMessage(message);
                                }
                            } else {
                                Toast.makeText(this, "二维码错误", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "二维码错误", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "扫码错误", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Request code 2 repeats the checks of request code 1.
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    if (result != null && result.startsWith(ChangeAddress.getShUrlAddress(this))) {
                        result = result.replace(" ", "");
                        Common.systemPrint("---result===" + result);
                        String[] parts = result.split("=");
                        Imei = parts.length > 1 ? parts[1] : null;
                        if (Imei != null) {
                            Imei = Imei.trim();
                            if (Imei.length() == 12 && Imei.startsWith("55")) {
                                boolean flag = webService
                                        .isNetworkConnected(AddFriendActivity.this);
                                if (flag) {
                                    listdata = new ArrayList<Map<String, Object>>();
                                    addMsg = "";
                                    isNofiy = false;
                                    dialog = Common
                                            .showWaitDialog(
                                                    context,
                                                    context.getResources()
                                                            .getString(
                                                                    R.string.wait));
                                    // The bind uses the current mark, which is 0 unless a replace
                                    // was already confirmed while this activity was open.
                                    MyThread thread = new MyThread(3);
                                    thread.start();
                                } else {
                                    Message message = new Message();
                                    message.what = 2;
                                    mHandler.sendMessage(message);
                                }
                            } else {
                                Toast.makeText(this, "二维码错误", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "二维码错误", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "扫码错误", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (dataBaseAdapter != null) {
            dataBaseAdapter.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                flag = true;
            }
        }
        return flag;
    }
}
