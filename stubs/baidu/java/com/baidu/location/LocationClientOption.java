// Stand-in of Baidu's location SDK (a device location service that can't be had here): what a fix is to hold.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	boolean openGps;
	String coorType;
	boolean needAddress;

	/**
	 * Ignored here; Baidu's SDK chooses its location sources by this mode.
	 */
	public void setLocationMode(LocationMode mode) {
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setProdName(String prodName) {
	}
}
