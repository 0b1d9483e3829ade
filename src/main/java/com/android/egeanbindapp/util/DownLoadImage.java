package com.android.egeanbindapp.util;

import java.io.File;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;

/**
 * 下载聊天网页里的图片到 FileUtil.getDirectoryImg()，得到能解码的图片后给 handler 发 what=8 刷新
 * （解不出的图不发，免得刷新后又来下载）
 */
public class DownLoadImage extends AsyncTask<String, Void, Boolean> {

	private Handler mHandler;

	public DownLoadImage(Handler handler, Context context) {
		mHandler = handler;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		String url = params[0];
		File file = new File(FileUtil.getDirectoryImg() + url.substring(url.lastIndexOf("/") + 1));
		try {
			if (!FileUtil.download(url, file)) {
				return false;
			}
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
			return opt.outWidth > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		if (ok && mHandler != null) {
			mHandler.sendEmptyMessage(8);
		}
	}
}
