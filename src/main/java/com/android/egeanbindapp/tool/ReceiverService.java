/*
 * Background service that keeps the signed-in account's push messaging running. onCreate loads
 * push credentials and starts a looper worker thread. Each onStart then does one of three things:
 * opens MessageActivity, passes received text to ReceiveMessage on the shared thread pool, or,
 * when the network is up and the stored status says signed in, posts a start-up or online-check
 * job to the worker. If the worker's online check gets a reply starting with "false", it marks the
 * account signed out and restarts this service with serviceType "setMessage". Account fields, the
 * database adapter and the context are static, so the static helpers below work only after
 * onCreate has run.
 */
package com.android.egeanbindapp.tool;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.android.egeanbindapp.MessageActivity;
import com.android.egeanbindapp.database.DataBaseAdapter;
import com.android.egeanbindapp.database.FriendsBean;
import com.android.egeanbindapp.database.MessageBean;
import com.android.egeanbindapp.database.SetMessageBean;
import com.android.egeanbindapp.img.ThreadPool;
import com.igexin.sdk.PushManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReceiverService extends Service {
    public static final String SERVICE_BROADCAST = "com.360ih.sendmsg";
    public static final String SERVICE_TYPE_KEY = "TYPE";
    public static final String SERVICE_TYPE_CONTENT_KEY = "SendHealthMsgContent";
    public static final String SERVICE_TYPE_VALUE_SENDMSG = "SendHealthMsg";
    public static final String SERVICE_TYPE_UUID = "uuid";
    /**
     * Built in onCreate; the "sendfiles" branch of onStart uses it from a pool thread, not the
     * main thread.
     */
    private static ReceiveMessage receiveMessage;
    public static final String STATUS_ONLINE_OTHER = "1";
    public static final String STATUS_ONLINE = "2";
    public static final String STATUS_offLINE = "3";
    public static final String STATUS_NET_ERROR = "4";
    public static final String STATUS_LOGING = "5";
    public static final String STATUS_DATA = "6";
    public static final String STATUS_NOUSER = "0";  //无用户
    protected static final String baseUrl = "http://203.0.113.10:9090/plugins/broadcast/messageService/messageservice";
    protected static final String TAG = "ReceiverService";
    int type = 0;
    /**
     * onStart sets name, mobile and pwd from preferences, and the worker's start-up and
     * online-check jobs read them; being static, every instance and the worker thread share the
     * last values set.
     */
    public static String mobile;
    public static String pwd;
    public static String username;
    public static String userpn;
    public static String uName;
    public static String uPwd;
    public static String name;
    private WebService webservice;
    public static final Short IS_ONLINE = (short) 0;
    public static final Short IS_OFFLINE = (short) 1;
    public static final Short IS_ERROR = (short) 2;
    private boolean isLogining = false;
    private boolean isLogin = true;
    boolean isThread = true;
    boolean isAlibel = true;
    int count = 0;
    public static String vle = "1";
    List<Notification> listnotfication;
    private String pn;
    /**
     * Set in onCreate. sendBroadCast and MsgPay dereference it, so they need the service to have
     * been created first.
     */
    private static Context context;
    /**
     * Opened in onCreate and closed in onDestroy; the worker's resend job (message 3) queries and
     * deletes rows through it.
     */
    static DataBaseAdapter dataBaseUtil;
    static List<String> list = new ArrayList<String>();
    public static boolean isNotWork = true;
    public static boolean isUpload = false;
    private uploadThread uploadThread_2;
    public static boolean isPost = true;
    public static boolean upload_status = false;
    public static int upload_count = 0;
    public static int upload_counts = 0;
    static String filesName = "";


    @Override
    public void onCreate() {
        super.onCreate();
        Common.systemPrint("---------- ReceiverService  onCreate------------");
        // Sends the action SMSReceiver listens for, so every service creation re-arms its
        // repeating alarm.
        Intent intent = new Intent("android.intent.action.oppsmsreceiver");
        sendBroadcast(intent);
        listnotfication = new ArrayList<Notification>();
        webservice = new WebService(this);
        context = this;
        // Must come after context is assigned, because ClientID reads preferences through the
        // static context.
        ClientID();
        upload_count = 0;
        dataBaseUtil = new DataBaseAdapter(this);

        receiveMessage = new ReceiveMessage(this);
        uploadThread_2 = new uploadThread();
        uploadThread_2.start();
        // onStart hands its work to the worker's handler: wait until the worker has made it
        while (uploadThread_2.mHandler == null) {
            Thread.yield();
        }
    }

    @Override
    public void onStart(final Intent intent, int startId) {
        super.onStart(intent, startId);
        Common.systemPrint("----------ReceiverService onStart------------");
        // "setMessage" comes from the worker after the server reports the account offline.
        // stopSelf only requests the stop, and the activity still opens with isType "0" and the
        // last mobile and pwd. By then user_status is "false", so onDestroy keeps the preferences.
        if (intent != null
                && intent.getStringExtra("serviceType") != null
                && intent.getStringExtra("serviceType").equals("setMessage")) {
            stopSelf();
            Intent intent_bpdata = new Intent(ReceiverService.this, MessageActivity.class);
            intent_bpdata.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent_bpdata.putExtra("isType", "0");
            intent_bpdata.putExtra("name", mobile);
            intent_bpdata.putExtra("pwd", pwd);
            startActivity(intent_bpdata);
        } else if (intent != null
                && intent.getStringExtra("serviceType") != null
                && intent.getStringExtra("serviceType").equals("sendfiles")) {
            // Runs on the pool so message handling stays off the main thread: a payload starting
            // with '[' goes to addlxMessage, and anything else, including null, goes to
            // initialize.
            ThreadPool.executorService.submit(new Runnable() {

                @Override
                public void run() {
                    String _str = intent.getStringExtra("context");
                    if (_str != null && _str.startsWith("[")) {
                        receiveMessage.addlxMessage(_str);
                    } else {
                        receiveMessage.initialize(_str);
                    }
                }
            });
        } else {
            // Default branch. The alarm intent from SMSReceiver carries no extras, so every alarm
            // tick lands here.
            String status = SharedPre.get(this,
                    SharedPre.user_status);
            String names = SharedPre.get(this, SharedPre.user_account);
            String mobiles = SharedPre.get(this, SharedPre.MOBILE);
            String pwds = SharedPre.get(this, SharedPre.user_pwd);
            String isStart = SharedPre.get(this, SharedPre.isStart);
            // The wake lock covers only the decision and the posting below; the worker's network
            // calls run after it is released.
            WakeLocker.acquire(this);
            if (webservice.isNetworkConnected(this)) {
                isNotWork = true;
                // the phone sign-in keeps no password: the account alone starts the service's work
                if (status != null && status.equals("true") && names != null) {
                    name = names;
                    mobile = mobiles;
                    pwd = pwds;
                    // isStart "true" means start-up already ran, so only an online check (message
                    // 4) is posted. Otherwise start-up (message 2) runs. Example: the first alarm
                    // after sign-in, with isStart unset, posts 2, and later alarms post 4.
                    if (isStart != null && isStart.equals("true")) {
                        SharedPre.save(context, "isRuning", "false");
                        Common.systemPrint("已连接，已登陆");
                        try {
                            uploadThread_2.mHandler.sendEmptyMessage(4);

                        } catch (Exception e) {
                        }
                    } else {
                        SharedPre.save(this, SharedPre.isStart, "true");
                        uploadThread_2.mHandler.sendEmptyMessage(2);
                    }
                }
            } else {
                isNotWork = false;
                Common.systemPrint("----------网络连接失败------------");
            }
            WakeLocker.release();
        }
    }

    /**
     * Acts only while no ClientID is stored. It copies the push app id, secret and key from
     * manifest meta-data into Common, starts the push SDK, then copies the stored ClientID into
     * Common. Once an id is stored, this method leaves Common.ClientID untouched.
     */
    private void ClientID() {
        if (SharedPre.get(context, "ClientID") == null) {
            String packageName = getApplicationContext().getPackageName();
            ApplicationInfo appInfo;
            try {
                appInfo = getPackageManager()
                        .getApplicationInfo(packageName,
                                PackageManager.GET_META_DATA);
                if (appInfo.metaData != null) {
                    Common.appid = appInfo.metaData.getString("PUSH_APPID");
                    Common.appsecret = appInfo.metaData
                            .getString("PUSH_APPSECRET");
                    // get().toString() rather than getString, so a key the manifest parsed as a
                    // number still becomes a string.
                    Common.appkey = appInfo.metaData.get("PUSH_APPKEY") != null ? appInfo.metaData
                            .get("PUSH_APPKEY").toString() : null;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            PushManager.getInstance().initialize(context);
            Common.ClientID = SharedPre.get(context, "ClientID");
        }

    }

    // Looper thread handling start-up (2), resending stored messages (3) and online checks (4)
    class uploadThread extends Thread {
        /**
         * volatile so the spin loop in onCreate sees this thread's write to it.
         */
        public volatile Handler mHandler;

        public void run() {
            Looper.prepare();
            isPost = true;
            // Created after Looper.prepare, so it is bound to this thread's looper: jobs run one
            // at a time, in the order they were posted.
            mHandler = new Handler() {
                public void handleMessage(Message msg) {
                    if (msg.what == 2) {
                        SharedPre.save(context, SharedPre.isStart, "true");
                        // Start-up: marks the service started, then asks the server for offline
                        // pushes for this account and PROJECT_SN.
                        webservice.SelectPushOffLine(name, SharedPre.get(context, "PROJECT_SN"));
                    } else if (msg.what == 3) {
                        try {
                            // Resends each stored pending message whose receiver is still in the
                            // friends table. A row for an unknown receiver is deleted, with one
                            // msgdata broadcast per deleted row. Any exception ends the loop
                            // silently, and the remaining rows stay stored.
                            SetMessageBean[] setMessageBeans = dataBaseUtil.querySetMessageAll();
                            if (setMessageBeans != null && setMessageBeans.length > 0) {
                                for (int i = 0; i < setMessageBeans.length;
                                     i++) {
                                    FriendsBean friendsBean = dataBaseUtil.queryFriendAccount(setMessageBeans[i].receiver);
                                    if (friendsBean != null) {
                                        XmppMessageService.sendSetMsgToSingleUser(setMessageBeans[i].receiver, setMessageBeans[i].center, dataBaseUtil, context, setMessageBeans[i].id);
                                    } else {
                                        dataBaseUtil.deleteSetMessageById(setMessageBeans[i].id);
                                        sendBroadcast(new Intent("android.egean.recevier.msgdata"));
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    } else if (msg.what == 4) {
                        try {
                            String tickets = "YOUR_SERVICE_KEY";
                            // With no ClientID stored, the online check is skipped entirely and
                            // the state is left as it was.
                            if (SharedPre.get(context, "ClientID") != null) {
                                String _str = webservice.IsOnline(name, pwd,
                                        SharedPre.get(context, "ClientID"), SharedPre.get(context, "PROJECT_SN"), tickets);
                                Common.systemPrint("_str=" + _str);
                                if (_str != null) {
                                    // Only the reply prefix matters: "false…" signs the account
                                    // out, "true…" confirms it and fetches offline pushes, and any
                                    // other reply or null changes nothing. upload_counts counts
                                    // the sign-outs.
                                    if (_str.startsWith("false")) {
                                        upload_counts++;
                                        SharedPre.save(ReceiverService.this,
                                                SharedPre.user_status, "false");
                                        SharedPre.save(context, SharedPre.isStart, "false");
                                        Intent intent_bpdata = new Intent(ReceiverService.this, ReceiverService.class);
                                        intent_bpdata.putExtra("serviceType", "setMessage");
                                        // Re-enters onStart with "setMessage", which stops this
                                        // service and opens MessageActivity.
                                        startService(intent_bpdata);
                                    } else if (_str.startsWith("true")) {
                                        SharedPre.save(ReceiverService.this,
                                                SharedPre.user_status, "true");
                                        webservice.SelectPushOffLine(name, SharedPre.get(context, "PROJECT_SN"));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            Looper.loop();
        }

    }

    @Override
    public void onDestroy() {
        // Clears every preference only while still signed in. After a server "false" the status is
        // "false", so the stored data survives the stop.
        if (SharedPre.get(context, SharedPre.user_status) != null && SharedPre.get(context, SharedPre.user_status).equals("true")) {
            SharedPre.clear(this);
        }
        // Cancelling the PendingIntent stops the repeating alarm from starting the service again;
        // nulling it makes the next SMSReceiver broadcast build a new one.
        if (SMSReceiver.mAlarmSender != null) {
            SMSReceiver.mAlarmSender.cancel();
            SMSReceiver.mAlarmSender = null;
        }

        if (dataBaseUtil != null) {
            dataBaseUtil.close();
        }
        try {
            uploadThread_2.mHandler.removeCallbacks(uploadThread_2);
            // Quitting the looper ends the worker thread and drops jobs not yet run; failures here
            // are swallowed so that destruction continues.
            uploadThread_2.mHandler.getLooper().quit();
        } catch (Exception e) {
        }
        isPost = false;
        if (ReceiveMessage.notificationManager != null) {
            ReceiveMessage.notificationManager.cancelAll();
        }
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Start-only service: null means it cannot be bound.
        return null;
    }

    /**
     * 获得文件类型：1图片,2视频,3音频,13文本,其他110
     *
     * @param pic
     * @return
     */
    public static int getFileType(String pic) {
        // Case-sensitive suffix test on a non-null name. "a.jpg" gives 1, "a.JPG" gives 110, and
        // "a.mp4.txt" gives 13.
        int message_type;
        if (pic.endsWith(".jpeg") || pic.endsWith(".jpg")
                || pic.endsWith(".png") || pic.endsWith(".egeanjpg")) {
            message_type = 1;
        } else if (pic.endsWith(".3gp") || pic.endsWith(".mp4") || pic.endsWith(".egeanmp4")) {
            message_type = 2;
        } else if (pic.endsWith(".amr") || pic.endsWith(".wav") || pic.endsWith(".egeanaac") || pic.endsWith(".aac")) {
            message_type = 3;
        } else if (pic.endsWith(".txt")) {
            message_type = 13;
        } else {
            message_type = 110;
        }
        return message_type;
    }

    /**
     * Wraps msg under the "MSG" extra; it throws if called before any instance has set context.
     */
    public static void sendBroadCast(String msg) {
        Intent msg_intent = new Intent("message.openfire.conn.collection");
        Bundle mBundle = new Bundle();
        mBundle.putString("MSG", msg);
        msg_intent.putExtras(mBundle);
        context.sendBroadcast(msg_intent);
    }

    /**
     * Sends the wdata broadcast, then plays the default notification sound on a new player each
     * call. The player is released when playback completes or when setup fails; any other
     * exception is only printed.
     */
    public static void MsgPay() {
        try {
            context.sendBroadcast(new Intent("android.egean.recevier.wdata"));
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer arg0) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                            }
                            mediaPlayer.release();
                        }
                    });
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.setDataSource(context, uri);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                mediaPlayer.release();
            } catch (SecurityException e) {
                e.printStackTrace();
                mediaPlayer.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mediaPlayer.release();
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.release();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void sendFile(final MessageBean messageBean) {
    }

}
