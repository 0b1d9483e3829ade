// Stand-in for the Baidu map SDK (search): the geocoding service. There is no address database
// here: a reverse geocode answers with the coordinates themselves as the address text
// ("<latitude>,<longitude>", four decimals, e.g. "31.2304,121.4737"). Like the SDK it answers
// later, on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class GeoCoder {

	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng ll = option.location;
		if (ll == null) {
			return false;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(ll, String.format(Locale.US,
							"%.4f,%.4f", ll.latitude, ll.longitude)));
				}
			}
		});
		return true;
	}

	/** Releases the geocoder: no answer reaches its listener any more. */
	public void destroy() {
		listener = null;
	}
}
