// Stand-in for the Baidu map SDK: an outline (width in pixels, ARGB colour).
package com.baidu.mapapi.map;

public class Stroke {

	final int strokeWidth;
	final int color;

	public Stroke(int width, int color) {
		this.strokeWidth = width;
		this.color = color;
	}
}
