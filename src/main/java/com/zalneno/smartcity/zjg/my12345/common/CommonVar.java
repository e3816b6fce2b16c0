/*
 * Process-wide static lists of current selections that any screen can read or change; they keep
 * their contents until cleared or the process ends, and the bus list is raw, accepting any element
 * type.
 */
package com.zalneno.smartcity.zjg.my12345.common;

import com.zalneno.smartcity.zjg.my12345.appointment.po.Patient;

import java.util.ArrayList;
import java.util.List;

import com.zalneno.smartcity.zjg.my12345.ui.activity.homemarking.po.HmContacts;

public class CommonVar {
	//汽车票已选乘车人
	public static List busPassengerSelectedList = new ArrayList();
	//预约挂号已选就诊人
	public static List<Patient> selectedPatientList = new ArrayList<Patient>();
	//家政已选联系人
	public static List<HmContacts> selectedHmContactsList = new ArrayList<HmContacts>();
}
