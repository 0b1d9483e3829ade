// Stand-in for the Baidu map SDK: the map's gesture switches. The stand-in map has no scroll or
// zoom gestures, so the switches are only kept.
package com.baidu.mapapi.map;

public class UiSettings {

	boolean scrollGestures = true;
	boolean zoomGestures = true;

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGestures = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGestures = enabled;
	}
}
