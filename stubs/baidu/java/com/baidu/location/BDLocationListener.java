// Stand-in of Baidu's location SDK (a device location service that can't be had here): receives each fix on the main thread.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
