package com.zalneno.smartcity.zjg.my12345.common;

import com.zalneno.smartcity.zjg.my12345.appointment.po.Patient;

import java.util.ArrayList;
import java.util.List;

public class CommonVar {
	//汽车票已选乘车人
	public static List busPassengerSelectedList = new ArrayList();
	//预约挂号已选就诊人
	public static List<Patient> selectedPatientList = new ArrayList<Patient>();
}
