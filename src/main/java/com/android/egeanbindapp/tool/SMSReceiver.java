/*
 * Receives this app's service-start broadcast and boot completion, and (re)arms a repeating
 * wake-up alarm that starts ReceiverService. It restarts that service when connectivity returns
 * and stops it on a custom action. The PendingIntent is static, so a later broadcast or
 * ReceiverService.onDestroy can cancel it.
 */
package com.android.egeanbindapp.tool;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;

public class SMSReceiver extends BroadcastReceiver {
    private Context context;
    public static final String ACTION = "android.intent.action.oppsmsreceiver";
    public final static int ALARM_SERVICE_TAG = 111;
    public static PendingIntent mAlarmSender;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if (ACTION.equals(intent.getAction())
                || Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Common.systemPrint("接收广播，检查消息在线状态");
            // The first alarm fires at once; repeats follow every 60 × 8 × 1000 = 480000 ms, that
            // is eight minutes, and wake the device.
            long firstTime = SystemClock.elapsedRealtime();
            // Cancels the previous alarm before replacing it, so only one repeating alarm stays
            // armed.
            if (mAlarmSender != null) {
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                am.cancel(mAlarmSender);
            }
            mAlarmSender = PendingIntent.getService(context, 0,
                    new Intent(context, ReceiverService.class), ALARM_SERVICE_TAG);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    firstTime, 60 * 8 * 1000, mAlarmSender);
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            if (!ReceiveMessage.isNetworkConnected(context)) {
                Common.systemPrint("网络切换,网络已断开....");
            } else {
                Common.systemPrint("网络切换,网络已连上....");
                context.startService(new Intent(context, ReceiverService.class));
            }
        } else if ("android.intent.action.BOOT_COMPLETEDS".equals(intent.getAction())) {
            Common.systemPrint("---------------....");
            context.stopService(new Intent(context, ReceiverService.class));
        }
    }

    public void sendBroadCast(String msg) {
        Intent msg_intent = new Intent("message.openfire.conn.collection");
        Bundle mBundle = new Bundle();
        mBundle.putString("MSG", msg);
        msg_intent.putExtras(mBundle);
        context.sendBroadcast(msg_intent);
    }

}
