// Stand-in for the Baidu location SDK: one position fix. The stand-in has no address database: the
// address text is the coordinates ("<latitude>,<longitude>", four decimals), given only when the
// option's address type is "all"; the province is not known (null).
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String addrStr;

	BDLocation(double latitude, double longitude, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return null;
	}
}
