/*
 * Converts a GPS latitude/longitude pair into Baidu map coordinates using the Baidu SDK's
 * CoordinateConverter, and yields null if the conversion throws.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.callcar.util;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

/**
 * 百度地图相关工具类
 */
public class BaiduMapUtils {
	/**
	 * 将gps坐标转换为百度坐标，转换失败时返回null
	 */
	public static LatLng convertPointGpsToBaidu(double latitude, double longitude){
		LatLng targetPoint = null;
		try {
			CoordinateConverter converter = new CoordinateConverter();  
			LatLng oldPoint = new LatLng(latitude, longitude);  
			converter.coord(oldPoint);  
			converter.from(CoordinateConverter.CoordType.GPS);  
			targetPoint = converter.convert();  
		} catch (Exception e) {
			// Any exception is printed and swallowed, so targetPoint stays null and the caller
			// must check for it.
			e.printStackTrace();
		}
		return targetPoint;
	}
}
