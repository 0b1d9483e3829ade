// Stand-in for the Baidu location SDK: how a LocationClient locates. The stand-in uses openGps
// (whether the GPS provider is asked) and the address type ("all" gives an address text); it reports
// coordinates as the host gives them (no bd09ll conversion) and one fix per start or request.
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	String addrType;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setScanSpan(int scanSpan) {
	}
}
