// Stand-in of Baidu's location SDK (a device location service that can't be had here): one fix, its
// position in the coordinate type asked for and, when asked for, its address.
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String district;
	private final String street;
	private final String streetNumber;

	BDLocation(double latitude, double longitude, String district, String street, String streetNumber) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.district = district;
		this.street = street;
		this.streetNumber = streetNumber;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}
}
