/*
 * Drives the appointment screens end to end against the server held in the inherited server field.
 * The tests cover booking a time piece, trying to book a piece that is already taken, listing a
 * department's doctors, and filtering hospitals by pinyin. Each test opens a screen, clicks the
 * way a user would, and follows each started intent with nextStarted, so steps must run in screen
 * order. Where it can, a result is checked twice, on screen and in what server.appt stored, so the
 * screens are shown to echo the server and not their own input.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.new_appointment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import com.google.gson.JsonObject;
import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.ui.activity.MyOrdersActivity;

import org.junit.Test;

import java.util.HashSet;

public class NewApptFlowTest extends ApptTestCase {

	/**
	 * Gson's get returns null for an absent key, so a missing field fails the test with a
	 * NullPointerException instead of an assertion message.
	 */
	private static String text(JsonObject object, String key) {
		return object.get(key).getAsString();
	}

	/**
	 * regNo and password are not known in advance, so they are read from the first reservation the
	 * server stored for "10001" and compared with the result screen. The success button must open
	 * the orders list with ORDER_TYPE and NewApptResult_ORDER_TYPE both set to 1; getIntExtra
	 * falls back to 0, so a missing extra fails.
	 */
	@Test
	public void aPieceBookedForAPatientEndsOnTheServersReservation() {
		login();
		NewApptConfirmActivity confirm = confirmScreen();
		assertEquals("内科-心血管内科", text(confirm, R.id.reg_department));
		assertEquals("专家门诊", text(confirm, R.id.outpatient_type));
		assertEquals("320582198001011231", text(confirm, R.id.paper_no));
		click(confirm, R.id.appt_confirm_button);
		NewApptResultActivity result = nextStarted(confirm, NewApptResultActivity.class);

		JsonObject reservation = server.appt.reservations("10001").get(0);
		assertEquals("0", text(reservation, "status"));
		assertEquals(text(reservation, "regNo"), text(result, R.id.appt_reg_no));
		assertEquals(text(reservation, "password"), text(result, R.id.appt_password));
		assertEquals("张三", text(result, R.id.patient_name));
		assertEquals("心血管内科", text(result, R.id.reg_dept_name));
		assertEquals("王建国", text(result, R.id.reg_doctor_name));
		assertEquals(day(1) + " 08:30-09:00 专家门诊", text(result, R.id.reg_date));
		assertEquals("￥5", text(result, R.id.register_fee));

		click(result, R.id.appt_success_confirm_button);
		Intent orders = shadowOf(result).getNextStartedActivity();
		assertEquals(MyOrdersActivity.class.getName(), orders.getComponent().getClassName());
		assertEquals(asList(1, 1), asList(orders.getIntExtra("ORDER_TYPE", 0), orders.getIntExtra("NewApptResult_ORDER_TYPE", 0)));
	}

	@Test
	public void aPieceTakenMeanwhileIsRefusedAndLeadsBackToTheTimePieces() {
		login();
		NewApptTimePieceListActivity pieces = morningPieces();
		NewApptConfirmActivity confirm = confirmScreen(pieces);
		click(confirm, R.id.appt_confirm_button);
		nextStarted(confirm, NewApptResultActivity.class);

		// A second confirm on the same screen sends the piece that was just booked, so the server
		// refuses it and an alert is shown.
		click(confirm, R.id.appt_confirm_button);
		assertEquals("此时间段已被预约", awaitAlert());
		ok();
		Intent back = shadowOf(confirm).getNextStartedActivity();
		assertEquals(NewApptTimePieceListActivity.class.getName(), back.getComponent().getClassName());
		// The flags must equal exactly FLAG_ACTIVITY_REORDER_TO_FRONT, the confirm screen stays
		// open, and the server still holds only the first reservation.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, back.getFlags());
		assertFalse(confirm.isFinishing());
		assertEquals(1, server.appt.reservations("10001").size());
		// REORDER_TO_FRONT hands the intent to the time pieces screen underneath
		pieces.onNewIntent(back);
		// The booked 08:30-09:00 piece has dropped out and the earlier pick is cleared, so
		// confirming without a new pick only toasts.
		assertEquals(asList("08:00-08:30", "09:00-09:30", "09:30-10:00"), rowTexts(list(pieces, R.id.time_pieces), R.id.time_name));
		click(pieces, R.id.appt_confirm_button);
		assertEquals("请选择就诊时间段", toast());

		// A newly opened screen lists the same three pieces, so the piece was removed by the
		// server and not only in local state.
		NewApptTimePieceListActivity fresh = morningPieces();
		assertEquals(asList("08:00-08:30", "09:00-09:30", "09:30-10:00"), rowTexts(list(fresh, R.id.time_pieces), R.id.time_name));
	}

	@Test
	public void theDoctorsClinicsAreTheFreeOnesOfWorkInfoListJsonAndAFullDoctorOnlyToasts() {
		NewApptDoctorListActivity doctors = cardiologists();
		AbsListView list = list(doctors, R.id.doctor_lsit);
		assertEquals(asList("王建国", "李红", "赵刚"), rowTexts(list, R.id.doctor_name));
		// The third doctor is full, so tapping that row must only toast and start no activity.
		assertEquals(asList("可预约", "可预约", "已约满"), rowTexts(list, R.id.doctor_orderable));
		// 李红's row (no expert tag) as the list recycles it for 王建国
		View recycled = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
		// The row built for position 1 has no expert tag and is then reused for position 0, so the
		// adapter has to show the tag again and not only hide it.
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.doctor_expert).getVisibility());

		clickRow(doctors, R.id.doctor_lsit, R.id.doctor_name, "赵刚");
		assertEquals("该医生的号已约满", toast());
		assertNull(shadowOf(doctors).getNextStartedActivity());

		clickRow(doctors, R.id.doctor_lsit, R.id.doctor_name, "王建国");
		NewApptDoctorDetailActivity detail = nextStarted(doctors, NewApptDoctorDetailActivity.class);
		// The clinics are compared as sets because only their content is fixed, not their order;
		// each entry is a date, a weekday and a half day.
		assertEquals(new HashSet<>(asList(day(1) + " " + weekday(1) + " 上午", day(3) + " " + weekday(3) + " 下午", day(5) + " " + weekday(5) + " 上午")),
				new HashSet<>(clinics(detail)));
		assertEquals(asList("专家门诊", "专家门诊", "专家门诊"), rowTexts(list(detail, R.id.doctor_schedule_list), R.id.is_expert));
	}

	/**
	 * Each filter result is polled with waitFor, so the list may update after the text changes.
	 * "zy" matches one name by its initials, "yy" matches two, "fuyou" matches full pinyin, and
	 * empty text brings back all three hospitals.
	 */
	@Test
	public void theHospitalSearchMatchesPinyinInitialsOrFullPinyin() {
		NewApptMainActivity main = hospitals();
		type(main, R.id.hospital_search_text, "zy");
		waitFor(() -> hospitalNames(main).equals(asList("张家港市中医医院")));
		type(main, R.id.hospital_search_text, "yy");
		waitFor(() -> hospitalNames(main).equals(asList("张家港市第一人民医院", "张家港市中医医院")));
		type(main, R.id.hospital_search_text, "fuyou");
		waitFor(() -> hospitalNames(main).equals(asList("张家港市妇幼保健院")));
		type(main, R.id.hospital_search_text, "");
		waitFor(() -> hospitalNames(main).size() == 3);
	}
}
