// Stand-in for the Baidu map SDK: converts between points on the map and pixels of the map view.
// The stand-in map uses a Mercator projection with 2^(18 - zoom) Mercator metres per pixel and the
// map status centre at the middle of the view.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

	private static final double R = 6378137.0;

	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	/**
	 * This is plain spherical Mercator on the degrees as given. Baidu's projection works on its
	 * own BD-09 coordinates, so pixel places differ from those on the real map.
	 */
	public Point toScreenLocation(LatLng ll) {
		double mpp = metresPerPixel();
		double px = map.view.getWidth() / 2.0 + (x(ll.longitude) - x(map.center.longitude)) / mpp;
		double py = map.view.getHeight() / 2.0 - (y(ll.latitude) - y(map.center.latitude)) / mpp;
		return new Point((int) Math.round(px), (int) Math.round(py));
	}

	public LatLng fromScreenLocation(Point p) {
		double mpp = metresPerPixel();
		double x = x(map.center.longitude) + (p.x - map.view.getWidth() / 2.0) * mpp;
		double y = y(map.center.latitude) - (p.y - map.view.getHeight() / 2.0) * mpp;
		double lat = Math.toDegrees(2 * Math.atan(Math.exp(y / R)) - Math.PI / 2);
		double lon = Math.toDegrees(x / R);
		return new LatLng(lat, lon);
	}

	/** Pixels covered by a distance in metres on the ground at the given latitude. */
	float metresToPixels(double metres, double latitude) {
		return (float) (metres / Math.cos(Math.toRadians(latitude)) / metresPerPixel());
	}

	private double metresPerPixel() {
		return Math.pow(2, 18 - map.zoom);
	}

	private static double x(double longitude) {
		return R * Math.toRadians(longitude);
	}

	private static double y(double latitude) {
		return R * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
	}
}
