// Stand-in for the Baidu map SDK (search): the answer to a point-to-address search.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	private final LatLng location;
	private final String address;

	ReverseGeoCodeResult(LatLng location, String address) {
		this.location = location;
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public LatLng getLocation() {
		return location;
	}
}
