package com.zalneno.smartcity.zjg.my12345.ui.activity.callcar.util;

/**
 * 该类为叫车模块常用数据类，用于多个类之间共享数据
 */
public class CallCarConstant {
	
	/**
	 * 历史记录日期上限
	 */
	public final static int historyRecordDays = 10;
	
	/**
	 * 历史记录条数上限
	 */
	public final static int historyRecordNum = 20;
	
	//共享变量------------------------------------------
	/**
	 * 用户id
	 */
	public static String userId = "333333";
	
	/**
	 * 用户密码
	 */
	public static String password = "YOUR_PASSWORD";
	
	/**
	 * 用户名
	 */
	public static String username = "";
	
	/**
	 * 用户手机号码
	 */
	public static String userPhone = "";
	
	/**预约叫车时长*/
	public static int callCarTime = 320;
	
	/**抢单定位定位请求时间间隔*/
	public static int callCarLocationChangeRequest = 30;
	
	/**
	 * 页面回调：发送订单并保存订单的返回结果
	 */
	public final static int RESPONSE_CODE_SEND_ORDER = 110;
	
	/**
	 * 页面回调：起始位置返回
	 */
	public final static int RESPONSE_CODE_START_ADDRESS_BACK = 111;
	
	/**
	 * 页面回调：终点位置返回
	 */
	public final static int RESPONSE_CODE_END_ADDRESS_BACK = 112;
}
