package com.android.egeanbindapp;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.egeanbindapp.tool.Common;

import java.util.ArrayList;
import java.util.List;

public class BMapAPIDemo extends Application {

	private static BMapAPIDemo instance;
	/** 当前打开的界面 */
	private List<Activity> activityList = new ArrayList<Activity>();

	public static BMapAPIDemo getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 清单 meta-data 中的设置
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				Common.andminUser = metaString(appInfo.metaData, "SERVICE_ACCOUNT");
				Common.MASTERSECRET = metaString(appInfo.metaData, "PUSH_MASTERSECRET");
				BaseActivity.SERVICE_TICKETS = metaString(appInfo.metaData, "SERVICE_TICKETS");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activityList.add(activity);
			}

			public void onActivityDestroyed(Activity activity) {
				activityList.remove(activity);
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	/** 关闭所有打开的界面, 进程继续运行 */
	public void exit() {
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	private static String metaString(Bundle metaData, String key) {
		// 数字形式的值 getString 取不到, 与调用处一样用 get().toString()
		return metaData.get(key) != null ? metaData.get(key).toString() : null;
	}
}
