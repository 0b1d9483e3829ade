// Stand-in for the Baidu map SDK: something drawn on the map (a Marker, or a circle).
package com.baidu.mapapi.map;

public class Overlay {

	/** Set when a CircleOptions made this overlay. */
	CircleOptions circle;
}
