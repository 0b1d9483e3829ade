package com.android.egeanbindapp.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;

public class PushReceiver extends BroadcastReceiver {

	/** 透传消息 */
	private static final int GET_MSG_DATA = 10001;
	/** ClientID */
	private static final int GET_CLIENTID = 10002;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		switch (bundle.getInt("action")) {
		case GET_CLIENTID:
			String cid = bundle.getString("clientid");
			Common.systemPrint("ClientID:" + cid);
			if (cid != null) {
				Common.ClientID = cid;
				SharedPre.save(context, "ClientID", cid);
			}
			break;
		case GET_MSG_DATA:
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				String data;
				try {
					data = new String(payload, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					data = new String(payload);
				}
				Common.systemPrint("payload:" + data);
				Intent service = new Intent(context, ReceiverService.class);
				service.putExtra("serviceType", "sendfiles");
				service.putExtra("context", data);
				context.startService(service);
			}
			break;
		default:
			break;
		}
	}
}
