package com.zalneno.smartcity.zjg.my12345.common;

import java.util.ArrayList;
import java.util.List;

public class CommonVar {
	//汽车票已选乘车人
	public static List busPassengerSelectedList = new ArrayList();
}
