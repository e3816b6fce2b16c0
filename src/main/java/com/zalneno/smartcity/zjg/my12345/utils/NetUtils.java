/*
 * Reports whether the device has a connected active network, and answers false for a null context,
 * a missing manager or no network.
 */
package com.zalneno.smartcity.zjg.my12345.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {
	/**
	 * 当前是否有可用网络。
	 */
	public static boolean checkNet(Context context) {
		if (context == null) {
			return false;
		}
		try {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager != null) {
				NetworkInfo info = manager.getActiveNetworkInfo();
				return info != null && info.isConnected();
			}
		} catch (SecurityException e) {
			// A missing network-state permission raises SecurityException, which is logged and
			// treated as being offline.
			e.printStackTrace();
		}
		return false;
	}
}
