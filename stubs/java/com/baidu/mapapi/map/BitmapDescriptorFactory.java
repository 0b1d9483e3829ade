// Stand-in for the Baidu map SDK: makes marker and info-window images from a drawable resource
// (read through the context given to SDKInitializer) or by drawing a view.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.View.MeasureSpec;

import com.baidu.mapapi.SDKInitializer;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resId) {
		Bitmap bitmap = null;
		if (SDKInitializer.getContext() != null) {
			bitmap = BitmapFactory.decodeResource(SDKInitializer.getContext().getResources(), resId);
		}
		return new BitmapDescriptor(bitmap);
	}

	public static BitmapDescriptor fromView(View view) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		int w = view.getMeasuredWidth();
		int h = view.getMeasuredHeight();
		if (w <= 0 || h <= 0) {
			return new BitmapDescriptor(null);
		}
		view.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return new BitmapDescriptor(bitmap);
	}
}
