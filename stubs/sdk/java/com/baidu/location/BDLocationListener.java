// Stand-in for the Baidu location SDK (LocSDK): the listener a LocationClient reports fixes to. Not the vendor's code.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
