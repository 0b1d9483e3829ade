package com.android.autoUpdate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.android.egeanbindapp.BaseActivity;
import com.android.egeanbindapp.R;
import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.tool.WebService;
import com.android.egeanbindapp.util.FileUtil;

import org.json.JSONObject;

import java.io.File;

public class AutoUpdate {

	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());
	private String apkUrl;

	public AutoUpdate(Context context) {
		this.context = context;
		checkUpdate();
	}

	/** 检查版本 (在调用者的线程上) */
	private void checkUpdate() {
		try {
			String value = new WebService(context).CustomerSwConfig(BaseActivity.SERVICE_TICKETS);
			Common.systemPrint("update:" + value);
			if (value == null || !value.startsWith("{")) {
				return;
			}
			JSONObject json = new JSONObject(value);
			int versionCode = json.getInt("VersionCode");
			int currentCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			if (versionCode > currentCode) {
				apkUrl = json.getString("ApkUrl");
				handler.post(new Runnable() {
					public void run() {
						showUpdateDialog();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showUpdateDialog() {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialg_update);
		dialog.findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				Toast.makeText(context, R.string.download_new_software, Toast.LENGTH_SHORT).show();
				new Thread(new Runnable() {
					public void run() {
						downloadAndInstall();
					}
				}).start();
			}
		});
		dialog.findViewById(R.id.noupdate).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** 下载安装包并交给安装程序 (下载在工作线程上) */
	private void downloadAndInstall() {
		try {
			String name = apkUrl.substring(apkUrl.lastIndexOf('/') + 1);
			final File file = new File(context.getExternalFilesDir(null), name);
			if (!FileUtil.download(apkUrl, file)) {
				return;
			}
			handler.post(new Runnable() {
				public void run() {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
