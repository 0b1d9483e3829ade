package com.android.egeanbindapp.tool;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.android.egeanbindapp.FlashActivity;
import com.android.egeanbindapp.R;

public class CreateLauncher {

	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String LAUNCHER_FAVORITES = "content://com.android.launcher2.settings/favorites?notify=true";

	/** 创建桌面快捷方式 */
	public CreateLauncher(Context context) {
		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		// 不允许重复创建
		shortcut.putExtra("duplicate", false);
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClass(context, FlashActivity.class);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
		context.sendBroadcast(shortcut);
	}

	/** 桌面是否已有本应用的快捷方式 (查询桌面的收藏表) */
	public static boolean hasShortcut(Context context) {
		boolean isInstallShortcut = false;
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(Uri.parse(LAUNCHER_FAVORITES), new String[] { "title" },
					"title=?", new String[] { context.getString(R.string.app_name) }, null);
			if (cursor != null && cursor.getCount() > 0) {
				isInstallShortcut = true;
			}
		} catch (Exception e) {
			// 桌面不开放查询 (无权限或不存在) 时视为没有
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isInstallShortcut;
	}
}
