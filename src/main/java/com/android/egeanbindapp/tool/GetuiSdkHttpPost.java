package com.android.egeanbindapp.tool;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.android.egeanbindapp.database.DataBaseAdapter;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class GetuiSdkHttpPost {

	/**
	 * 签名: md5(masterSecret + 按参数名排序后的 参数名+参数值 (不含 sign)) 的 32 位小写十六进制
	 */
	public static String makeSign(String masterSecret, Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		sb.append(masterSecret);
		Map<String, Object> sorted = new TreeMap<String, Object>(params);
		for (Map.Entry<String, Object> entry : sorted.entrySet()) {
			if ("sign".equals(entry.getKey())) {
				continue;
			}
			sb.append(entry.getKey()).append(String.valueOf(entry.getValue()));
		}
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 推送: 以 JSON 提交 params, 服务返回 {"result":"ok"} 为成功。
	 * 失败时 kind 0 的消息标为发送失败 (isSenderComplete 2) 并通知界面刷新,
	 * kind 1 的消息留在表中等待重发; 然后抛出 IOException, 调用处不再按成功处理。
	 */
	public static void httpPost(Map<String, Object> params, int kind, int fileid, Context context)
			throws IOException {
		String result = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(getPushService(context)).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			byte[] body = new JSONObject(params).toString().getBytes("UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) != -1) {
					reply.write(buf, 0, len);
				}
				in.close();
				result = new JSONObject(reply.toString("UTF-8")).optString("result");
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Common.systemPrint("push result:" + result);
		if (!"ok".equals(result)) {
			if (kind == 0) {
				new DataBaseAdapter(context).updateMsgIsSendComplete(fileid, 2);
				context.sendBroadcast(new Intent("android.egean.recevier.sudata"));
			}
			throw new IOException("push failed: " + result);
		}
	}

	/** 推送服务地址: 清单 meta-data PUSH_SERVICE */
	private static String getPushService(Context context) throws PackageManager.NameNotFoundException {
		ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
				context.getPackageName(), PackageManager.GET_META_DATA);
		return appInfo.metaData.getString("PUSH_SERVICE");
	}
}
