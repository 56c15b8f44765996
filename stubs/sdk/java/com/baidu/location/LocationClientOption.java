// Stand-in for the Baidu location SDK (LocSDK): the options of a LocationClient. Not the vendor's code.
package com.baidu.location;

public class LocationClientOption {
	boolean needAddress;

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
