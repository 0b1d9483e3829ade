// Stand-in for the Baidu map SDK: an image for markers and info windows.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {

	/** null when the image could not be made. */
	final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
		}
	}
}
