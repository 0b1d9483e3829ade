// Stand-in for the Baidu location SDK: LocationClient. The position is the host's: the last known
// location of android.location.LocationManager (GPS provider when the option opens GPS, else or then
// the network provider). start() and requestLocation() each report one fix to the registered
// listeners, later on the main thread, unless the client is stopped first; with no known position
// the listeners get null.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private boolean pending;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (!started) {
			started = true;
			report();
		}
	}

	public void stop() {
		started = false;
	}

	/** 0: a fix will be reported; 1: the client is not started; 6: a fix is already on its way. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		// The stub returns 6 only while an earlier fix is still queued, and it never returns 2.
		// Baidu's SDK returns 6 when requests come too close together in time, and 2 when no
		// listener is registered.
		if (pending) {
			return 6;
		}
		report();
		return 0;
	}

	private void report() {
		pending = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				pending = false;
				if (!started) {
					return;
				}
				BDLocation fix = locate();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(fix);
				}
			}
		});
	}

	private BDLocation locate() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location loc = null;
		if (option.openGps) {
			loc = lastKnown(lm, LocationManager.GPS_PROVIDER);
		}
		if (loc == null) {
			loc = lastKnown(lm, LocationManager.NETWORK_PROVIDER);
		}
		if (loc == null) {
			// With no known position this stub hands the listeners null, whereas Baidu's SDK hands
			// them a BDLocation whose location type reports the failure.
			return null;
		}
		String addr = "all".equals(option.addrType)
				? String.format(Locale.US, "%.4f,%.4f", loc.getLatitude(), loc.getLongitude()) : null;
		return new BDLocation(loc.getLatitude(), loc.getLongitude(), addr);
	}

	private static Location lastKnown(LocationManager lm, String provider) {
		try {
			return lm.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			// no location permission
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			// no such provider on this device
			e.printStackTrace();
		}
		return null;
	}
}
