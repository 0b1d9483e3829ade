package com.android.egeanbindapp.tool;

import android.content.Context;

import com.android.egeanbindapp.R;

import java.net.URI;

public class ChangeAddress {

	/**
	 * webservice 地址: [0] 主地址, [1] 重试地址。
	 * 偏好 user_service_address 有值时取代两者 ("地址" 或 "主地址,重试地址")。
	 */
	public static String[] getAddress(Context context) {
		String user = SharedPre.get(context, SharedPre.user_service_address);
		if (user != null && user.trim().length() > 0) {
			String[] parts = user.trim().split(",");
			String main = parts[0].trim();
			String backup = parts.length > 1 ? parts[1].trim() : main;
			return new String[] { main, backup };
		}
		return new String[] { context.getString(R.string.main_webservice),
				context.getString(R.string.backup_webservice) };
	}

	/** 异常上报 (AddException) 用的地址 */
	public static String[] getAddresss(Context context) {
		return getAddress(context);
	}

	/** 头像地址前缀, 以 "/" 结尾: 调用处再加 pn + "/" + 名称 + ".jpg" */
	public static String getcollectionheadAddress(Context context) {
		return getServerRoot(context) + "/head/";
	}

	/** 手环二维码内容的前缀, 手环号跟在 "=" 之后 */
	public static String getShUrlAddress(Context context) {
		return getServerRoot(context) + "/band?sn=";
	}

	/** 语音、图片文件的上传地址, 以 "name=" 结尾: 调用处再加文件名; 服务器回复下载地址 */
	public static String getUploadAddress(Context context) {
		return getServerRoot(context) + "/files/upload?name=";
	}

	/** 主地址的 "scheme://host:port" */
	private static String getServerRoot(Context context) {
		URI uri = URI.create(getAddress(context)[0]);
		return uri.getScheme() + "://" + uri.getRawAuthority();
	}
}
