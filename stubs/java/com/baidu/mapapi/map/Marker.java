// Stand-in for the Baidu map SDK: a marker on the map. The map shows it as an image view whose
// bottom centre stands on the marker's point; a tap on it goes to the OnMarkerClickListener.
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	final LatLng position;
	final BitmapDescriptor icon;
	final int zIndex;
	/** The view showing this marker while it is on a map. */
	View view;
	private Bundle extraInfo;

	Marker(LatLng position, BitmapDescriptor icon, int zIndex) {
		this.position = position;
		this.icon = icon;
		this.zIndex = zIndex;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}
}
