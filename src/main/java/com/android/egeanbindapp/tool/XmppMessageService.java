/*
 * Delivers one message to one receiver. When the network is up, push credentials are loaded once
 * from manifest metadata into Common. A new thread then asks WebService for the receiver's status,
 * as text of the form "status,clientId". If the status is Online and a client id is present, a
 * signed request goes out through GetuiSdkHttpPost; otherwise the message goes through
 * WebService.OffLineMes. Outcomes are recorded through DataBaseAdapter, and a broadcast with
 * action android.egean.recevier.sudata notifies listeners. sendMsgToSingleUser sets status codes
 * (0 after a push, 2 otherwise); sendSetMsgToSingleUser deletes the record instead.
 */
package com.android.egeanbindapp.tool;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.android.egeanbindapp.database.DataBaseAdapter;
import com.android.egeanbindapp.util.DateUtil;

import java.util.HashMap;
import java.util.Map;

public class XmppMessageService {

	public static final String SERVER = "@chat.example";

	/** 登录成功 **/
	public static final int LOGIN_SUCCESS = 0;
	/** 登录失败 **/
	public static final int LOGIN_FAIL = 1;
	public static final int SEND_SUCCESS = 0;
	public static final int SEND_FAILED = 1;
	/**
	 * This value is shared by every call. On the connected path, sendMsgToSingleUser returns what
	 * it holds when start() returns, which the worker thread may not have written yet.
	 */
	static String UserStatus = null;
	public static boolean IsLog = false;

	/**
	 * 发送消息给单个用户
	 */
	public static String sendMsgToSingleUser(final String receiver,
											 final String messages, final DataBaseAdapter dataBaseAdapter,
											 final Context context, final int fileid) {
		// 判断网络是否连接
		UserStatus = null;
		if (ReceiveMessage.isNetworkConnected(context)) {
			// Credentials are read only while Common.appkey is null; once it is set, later calls
			// skip this block.
			if (Common.appkey == null) {
				String packageName = context.getApplicationContext()
						.getPackageName();
				ApplicationInfo appInfo;
				try {
					appInfo = context.getPackageManager()
							.getApplicationInfo(packageName,
									PackageManager.GET_META_DATA);
					if (appInfo.metaData != null) {
						Common.appid = appInfo.metaData.getString("PUSH_APPID");
						Common.appsecret = appInfo.metaData
								.getString("PUSH_APPSECRET");
						// PUSH_APPKEY is read with get() and toString(), so a value the manifest
						// stores as a number is still picked up.
						Common.appkey = appInfo.metaData.get("PUSH_APPKEY") != null ? appInfo.metaData
								.get("PUSH_APPKEY").toString() : null;
					}
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
			}
			new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					// 获取对方状态
					try {
						String values = new WebService(context).getUserStatus(receiver);
						String[] _str = null;
						String cId = null;
						if (values != null) {
							// For example, "Online,abc" gives the status Online and client id abc.
							// "Online" alone leaves cId null and sends the message down the
							// offline branch.
							_str = values.split(",");
							UserStatus = _str[0];
							if (_str.length > 1) {
								cId = _str[1];
							}
						}
						if (UserStatus != null && UserStatus.equals("Online")
								&& cId != null) {
							Map<String,Object> param = new HashMap<String, Object>();
							
							param.put("action", "pushmessage");
							param.put("appkey", Common.appkey);
							param.put("appid", Common.appid);
							param.put("data",messages);
							param.put("time", DateUtil.getCurrentTime());
							param.put("clientid", cId);
							param.put("expire", 3600);
							// The signature is computed after every other entry is put, so an
							// entry added after this line would not be covered by it.
							param.put("sign", GetuiSdkHttpPost.makeSign(Common.MASTERSECRET, param));
					
							GetuiSdkHttpPost.httpPost(param, 0, fileid, context);
							// Status 0 is written as soon as httpPost returns; no result from the
							// post is checked here.
							dataBaseAdapter.updateMsgIsSendComplete(fileid,
									0);
							Intent intent = new Intent(
									"android.egean.recevier.sudata");
							context.sendBroadcast(intent);
						} else {
							if(Common.PROJECT_SN == null){
								// Falls back to the stored key PROJECT_SN, which is not one of
								// SharedPre's constants.
								Common.PROJECT_SN = SharedPre.get(context,"PROJECT_SN");
							}
							// 调用离线接口
							String value = new WebService(context).OffLineMes(
									SharedPre.get(context,
											SharedPre.user_account), receiver,
											Common.PROJECT_SN,
									messages);

							// Any reply other than "0", including null, marks the record 2 and
							// broadcasts; a reply of "0" leaves the record as it was and sends no
							// broadcast.
							if (value==null||(value!=null&&!value.equals("0"))){
								dataBaseAdapter.updateMsgIsSendComplete(fileid,
										2);
								Intent intent = new Intent(
										"android.egean.recevier.sudata");
								context.sendBroadcast(intent);
							}
						}
						// The adapter is closed only when no exception was thrown above, so
						// callers should not reuse it after this call.
						if (dataBaseAdapter != null) {
							dataBaseAdapter.close();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					// nothing above leaves work on this thread's looper: quit it, so loop() returns and the
					// thread ends
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		} else {
			// With no network, the caller's thread sleeps for two seconds, marks the record 2 and
			// returns "Offline". Any exception here is swallowed.
			UserStatus = "Offline";
			try {
				Thread.sleep(2000);

				dataBaseAdapter.updateMsgIsSendComplete(fileid, 2);

				Intent intent = new Intent("android.egean.recevier.sudata");
				context.sendBroadcast(intent);
			} catch (Exception e) {
			}
		}
		return UserStatus;
	}
	/**
	 * Unlike sendMsgToSingleUser, this returns nothing and does nothing at all when the network is
	 * down.
	 */
	public static void sendSetMsgToSingleUser(final String receiver,final String messages,
			final DataBaseAdapter dataBaseAdapter,final Context context,final int fileid) {
		// 判断网络是否连接
		if(ReceiveMessage.isNetworkConnected(context)){
			if(Common.appkey == null)
			{
				String packageName = context.getApplicationContext().getPackageName();
				ApplicationInfo appInfo;
				try {
					appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
					if (appInfo.metaData != null) {
						Common.appid = appInfo.metaData.getString("PUSH_APPID");
						Common.appsecret = appInfo.metaData.getString("PUSH_APPSECRET");
						Common.appkey = appInfo.metaData.get("PUSH_APPKEY") != null ? appInfo.metaData.get("PUSH_APPKEY").toString() : null;
					}
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
			}
			new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					// 获取对方状态
					try {
						String values = new WebService(context).getUserStatus(receiver);
						String[] _str = null;
						String cId = null;
						// This local variable shadows the static field, so this method never
						// changes the shared status.
						String UserStatus = null;
						if(values!=null){
							_str = values.split(",");
							UserStatus = _str[0];
							if(_str.length>1){
								cId = _str[1];
							}
						}
						if(UserStatus!=null&&UserStatus.equals("Online")&&cId!=null){
							Map<String,Object> param = new HashMap<String, Object>();
							
							param.put("action", "pushmessage");
							param.put("appkey", Common.appkey);
							param.put("appid", Common.appid);
							param.put("data",messages);
							param.put("time", DateUtil.getCurrentTime());
							param.put("clientid", cId);
							param.put("expire", 3600);
							param.put("sign", GetuiSdkHttpPost.makeSign(Common.MASTERSECRET, param));
					
							// The second argument is 1 here, against 0 in sendMsgToSingleUser; the
							// record is deleted once the post returns.
							GetuiSdkHttpPost.httpPost(param, 1, fileid, context);
							dataBaseAdapter.deleteSetMessageById(fileid);
							Intent intent = new Intent("android.egean.recevier.sudata");
							context.sendBroadcast(intent);
						}else{
							if(Common.PROJECT_SN == null)
								Common.PROJECT_SN = SharedPre.get(context,"PROJECT_SN");
							// 调用离线接口
							String value = new WebService(context).OffLineMes(
									SharedPre.get(context,SharedPre.user_account), receiver, 
									Common.PROJECT_SN, messages);
							// Only a reply of "0" deletes the record and broadcasts; any other
							// reply leaves the record in the database. Unlike the other method,
							// this method never closes the adapter.
							if(value!=null&&value.equals("0")){
								dataBaseAdapter.deleteSetMessageById(fileid);
								Intent intent = new Intent("android.egean.recevier.sudata");
								context.sendBroadcast(intent);
							}
						}
						
					} catch (Exception e) {
					}
					// nothing above leaves work on this thread's looper: quit it, so loop() returns and the
					// thread ends
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
	}
}
