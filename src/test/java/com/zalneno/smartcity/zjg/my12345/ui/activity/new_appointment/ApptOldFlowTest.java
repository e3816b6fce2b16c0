/*
 * Walks the older registration screens end to end. The path runs from the main screen through the
 * hospital and department pickers, then the doctor list and the doctor's schedule, then the time
 * pieces and the patient pick, and ends on confirm and result. nextStarted grabs each screen that
 * the previous one started, and returnResult hands each picker's choice back to main. The reg
 * number shown at the end is checked against the reservation the test server stored.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.new_appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.ui.activity.appointment.ApptConfirmActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.appointment.ApptDeptListActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.appointment.ApptDoctorDetailActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.appointment.ApptDoctorListActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.appointment.ApptHospitalListActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.appointment.ApptMainActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.appointment.ApptResultActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.appointment.ApptTimePieceListActivity;

import org.junit.Test;

/** The older flow, reached by intent: ApptMainActivity to ApptResultActivity. */
public class ApptOldFlowTest extends ApptTestCase {

	@Test
	public void hospitalDepartmentDoctorClinicPieceAndPatientEndOnTheResult() {
		login();
		ApptMainActivity main = start(ApptMainActivity.class);
		assertEquals("预约挂号", text(main, R.id.actionbar_title));
		// Registering before a department is chosen only toasts and starts nothing.
		click(main, R.id.appt_to_register_button);
		assertEquals("请先选择科室", toast());
		assertNull(shadowOf(main).getNextStartedActivity());

		click(main, R.id.choose_hospital);
		ApptHospitalListActivity hospitals = nextStarted(main, ApptHospitalListActivity.class);
		clickRow(hospitals, R.id.hospital_list, R.id.hospital_name, "张家港市中医医院");
		returnResult(main, hospitals);
		assertEquals("张家港市中医医院", text(main, R.id.hospital_name));

		click(main, R.id.choose_depertment);
		ApptDeptListActivity depts = nextStarted(main, ApptDeptListActivity.class);
		// Departments have two levels: the top department fills the sub-department list, and main
		// then shows the sub-department that was chosen.
		clickRow(depts, R.id.dept_lsit, R.id.dept_name, "内科");
		clickRow(depts, R.id.sub_dept_lsit, R.id.dept_name, "呼吸内科");
		returnResult(main, depts);
		assertEquals("呼吸内科", text(main, R.id.dept_name));

		click(main, R.id.appt_to_register_button);
		ApptDoctorListActivity doctors = nextStarted(main, ApptDoctorListActivity.class);
		assertEquals("呼吸内科", text(doctors, R.id.actionbar_title));
		clickRow(doctors, R.id.doctor_lsit, R.id.doctor_name, "吴敏");
		ApptDoctorDetailActivity detail = nextStarted(doctors, ApptDoctorDetailActivity.class);
		// Schedule rows carry more text after the date, so the first row whose text starts with
		// today+2 is picked rather than one that matches exactly.
		clickRow(detail, R.id.doctor_schedule_list, R.id.schedule_date, rowTexts(list(detail, R.id.doctor_schedule_list), R.id.schedule_date)
				.stream().filter(date -> date.startsWith(day(2))).findFirst().get());
		ApptTimePieceListActivity pieces = nextStarted(detail, ApptTimePieceListActivity.class);

		// Confirm checks the time piece first and the patient second, with a toast for whichever
		// is missing.
		click(pieces, R.id.appt_confirm_button);
		assertEquals("请选择就诊时间段", toast());
		clickRow(list(pieces, R.id.time_pieces), 0);
		click(pieces, R.id.appt_confirm_button);
		assertEquals("请选择就诊人", toast());
		pickPatient(pieces, "张三");
		click(pieces, R.id.appt_confirm_button);
		ApptConfirmActivity confirm = nextStarted(pieces, ApptConfirmActivity.class);
		// The confirm screen joins the top and sub department with a dash.
		assertEquals("内科-呼吸内科", text(confirm, R.id.reg_department));
		click(confirm, R.id.appt_confirm_button);

		ApptResultActivity result = nextStarted(confirm, ApptResultActivity.class);
		assertEquals("张家港市中医医院", text(result, R.id.reg_hospital_name));
		// The first piece of this clinic is 14:00-14:30, and it is an expert clinic.
		assertEquals(day(2) + " 14:00-14:30 专家门诊", text(result, R.id.reg_date));
		// The reg number shown must equal the regNo of the first reservation the test server holds
		// under 10001.
		assertEquals(server.appt.reservations("10001").get(0).get("regNo").getAsString(), text(result, R.id.appt_reg_no));
		// The result screen's confirm button leads back to ApptMainActivity.
		click(result, R.id.appt_success_confirm_button);
		Intent back = shadowOf(result).getNextStartedActivity();
		assertEquals(ApptMainActivity.class.getName(), back.getComponent().getClassName());
	}
}
