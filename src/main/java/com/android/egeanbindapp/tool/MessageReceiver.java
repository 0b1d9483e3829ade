package com.android.egeanbindapp.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.android.egeanbindapp.LoginNewAcitvity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageReceiver extends BroadcastReceiver {

	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	/** 恰好 6 位的数字 */
	private static final Pattern CODE = Pattern.compile("(?<![0-9])[0-9]{6}(?![0-9])");

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!SMS_RECEIVED.equals(intent.getAction())) {
			return;
		}
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		Object[] pdus = (Object[]) bundle.get("pdus");
		if (pdus == null) {
			return;
		}
		String format = bundle.getString("format");
		StringBuilder body = new StringBuilder();
		for (Object pdu : pdus) {
			SmsMessage sms = format != null ? SmsMessage.createFromPdu((byte[]) pdu, format)
					: SmsMessage.createFromPdu((byte[]) pdu);
			if (sms != null && sms.getMessageBody() != null) {
				body.append(sms.getMessageBody());
			}
		}
		Common.systemPrint("短信内容:" + body);
		Matcher matcher = CODE.matcher(body);
		if (matcher.find() && LoginNewAcitvity.mEdTexYzm != null) {
			String yzm = matcher.group();
			LoginNewAcitvity.mEdTexYzm.setText(yzm);
			LoginNewAcitvity.mEdTexYzm.setSelection(yzm.length());
		}
	}
}
