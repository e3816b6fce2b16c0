// Stand-in for Umeng's analytics SDK (com.umeng.analytics), an outside statistics service that is not
// rebuilt here: it only keeps the channel the app hands it; nothing is sent anywhere.
package com.umeng.analytics;

public class AnalyticsConfig {
	private static String channel;

	public static void setChannel(String channel) {
		AnalyticsConfig.channel = channel;
	}
}
