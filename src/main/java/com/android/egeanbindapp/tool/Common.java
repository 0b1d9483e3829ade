package com.android.egeanbindapp.tool;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;

import java.util.UUID;

public class Common {

	/** 客服账号: 清单 meta-data SERVICE_ACCOUNT (BMapAPIDemo.onCreate 写入) */
	public static String andminUser;
	public static String PROJECT_SN;
	/** 推送 ClientID, 由 PushReceiver 写入 */
	public static String ClientID;
	public static String appid;
	public static String appkey;
	public static String appsecret;
	/** 推送签名密钥: 清单 meta-data PUSH_MASTERSECRET (BMapAPIDemo.onCreate 写入) */
	public static String MASTERSECRET;
	public static String userId;
	public static String welcomUrl;
	public static String UPDATEAPK_URL;
	public static String IMAGE_URL;
	public static String[] ARRAY_URL;
	public static Bitmap welcomImg;
	public static Bitmap logImg;
	public static int welcomTime;
	public static int upload_counts;
	public static int isStart;
	public static boolean isClose;

	public static void systemPrint(String msg) {
		System.out.println(msg);
	}

	public static void systemPrint(String tag, String msg) {
		System.out.println(tag + ":" + msg);
	}

	/** 显示等待框 */
	public static LoadingDialog showWaitDialog(Context context, String msg) {
		LoadingDialog dialog = new LoadingDialog(context, msg);
		dialog.show();
		return dialog;
	}

	/** 关闭等待框, dialog 可为 null */
	public static void cancelWaitDialog(Context context, LoadingDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public static void showToast(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	/** 标题栏 logo: 有下发的 logo 图时替换布局中的图 */
	public static void setLogImg(ImageView imageView) {
		if (logImg != null && imageView != null) {
			imageView.setImageBitmap(logImg);
		}
	}

	/** 36 位 GUID */
	public static String getGUID() {
		return UUID.randomUUID().toString();
	}

	/** 同 LoginAcitvity.ClientID(): 未保存 ClientID 时启动推送, 然后取保存的值 */
	public static void ClientID(Context context) {
		if (SharedPre.get(context, "ClientID") == null) {
			String packageName = context.getApplicationContext().getPackageName();
			ApplicationInfo appInfo;
			try {
				appInfo = context.getPackageManager().getApplicationInfo(packageName,
						PackageManager.GET_META_DATA);
				if (appInfo.metaData != null) {
					appid = appInfo.metaData.getString("PUSH_APPID");
					appsecret = appInfo.metaData.getString("PUSH_APPSECRET");
					appkey = appInfo.metaData.get("PUSH_APPKEY") != null ? appInfo.metaData.get("PUSH_APPKEY").toString() : null;
				}
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			// 注册 SDK 服务
			PushManager.getInstance().initialize(context);
		}

		if (SharedPre.get(context, "ClientID") != null) {
			ClientID = SharedPre.get(context, "ClientID");
		} else {
			ClientID = "";
		}
	}
}
