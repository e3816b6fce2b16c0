/*
 * Holds the constant names used as keys when reading bus ticket response bodies.
 */
package com.zalneno.smartcity.zjg.my12345.common.contants;

public class ResponseBodyKey {
	public static enum BUS_KEY {
		passengerList;
	}
}
