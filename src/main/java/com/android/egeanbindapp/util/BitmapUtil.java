package com.android.egeanbindapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按显示大小取样读图
 */
public class BitmapUtil {

	public static Bitmap ReadBitmapById(Context context, int resId, int w, int h) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, opt);
		opt.inSampleSize = FileUtil.sampleSize(opt, w, h);
		opt.inJustDecodeBounds = false;
		try {
			return BitmapFactory.decodeResource(context.getResources(), resId, opt);
		} catch (Exception e) {
			return null;
		}
	}

	public static Bitmap ReadBitmapById(Context context, String path, int w, int h) {
		return FileUtil.readBitmapAutoSizes(path, w, h);
	}
}
