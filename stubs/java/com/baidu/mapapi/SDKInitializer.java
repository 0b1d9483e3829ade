// Stand-in for the Baidu map SDK: SDKInitializer. Nothing to start; it only keeps the application
// context, from which BitmapDescriptorFactory.fromResource reads drawables.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context context;

	public static void initialize(Context appContext) {
		context = appContext.getApplicationContext();
	}

	/** The context given to initialize (null before it). */
	public static Context getContext() {
		return context;
	}
}
