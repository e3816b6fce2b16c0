/*
 * Reads the application's manifest meta-data through PackageManager and returns the channel entry
 * as text.
 */
package com.zalneno.smartcity.zjg.my12345.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelUtil {
	private static final String CHANNEL_KEY = "UMENG_CHANNEL";

	/**
	 * 渠道名：AndroidManifest中application的meta-data UMENG_CHANNEL，没有时返回""。
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				// The entry is read as an Object because a manifest value may be a number as well
				// as a string; toString handles both.
				Object channel = info.metaData.get(CHANNEL_KEY);
				if (channel != null) {
					return channel.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package is only logged, and the method then returns "".
			e.printStackTrace();
		}
		return "";
	}
}
