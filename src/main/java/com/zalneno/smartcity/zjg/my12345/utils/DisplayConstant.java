/*
 * Two public mutable statics that any code may read or overwrite.
 */
package com.zalneno.smartcity.zjg.my12345.utils;

//屏幕尺寸（像素），启动时设置
public class DisplayConstant {
	public static int displayWidth;
	public static int displayHeight;
}
