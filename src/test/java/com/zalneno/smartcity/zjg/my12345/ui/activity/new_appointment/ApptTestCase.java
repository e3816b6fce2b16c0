/*
 * Shared helpers for the registration tests. They walk the new flow, from hospital search through
 * department, doctor, clinic day and time piece to patient, to reach whichever screen a test
 * needs. They also build clinic labels from today's date to match a seed set relative to today.
 * The helpers build on each other: morningPieces calls cardiologists, cardiologists calls
 * hospitals, and confirmScreen adds pickPatient on top. CommonVar.selectedPatientList is static
 * and is cleared before each test, so a patient picked in one test does not carry over into the
 * next.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.new_appointment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.zalneno.smartcity.zjg.my12345.AppTestCase;
import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.CommonVar;

import org.junit.Before;

import java.time.LocalDate;
import java.util.List;

/** Hospital registration screens: list rows, taps on the patients' sliding list, clinic days. */
public abstract class ApptTestCase extends AppTestCase {

	@Before
	public void noPatientPicked() {
		CommonVar.selectedPatientList.clear();
	}

	/** today+offset as yyyy-MM-dd, the form of a clinic's workDate. */
	protected static String day(int offset) {
		// LocalDate.toString gives the ISO form, and plusDays rolls over month ends, so offset 1
		// from a month's last day gives the first of the next month.
		return LocalDate.now().plusDays(offset).toString();
	}

	protected AbsListView list(Activity activity, int id) {
		return (AbsListView) activity.findViewById(id);
	}

	/** Clicks the row whose view textId reads text. */
	protected void clickRow(Activity activity, int listId, int textId, String text) {
		AbsListView list = list(activity, listId);
		// It waits first because rows load asynchronously; indexOf would give -1 if the text were
		// still absent.
		waitFor(() -> rowTexts(list, textId).contains(text));
		clickRow(list, rowTexts(list, textId).indexOf(text));
	}

	/** A finger's tap on a row: what the patients' sliding list reacts to. */
	protected void tapRow(AbsListView list, int position) {
		View row = row(list, position);
		// The touch point is a quarter of the row's width in and halfway down. getLeft and getTop
		// are relative to the list, which is the view that receives the events.
		float x = row.getLeft() + row.getWidth() / 4f;
		float y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Down and up land at the same point 50 ms apart, so they read as a tap and not a slide.
		// Idling the main looper then runs whatever the tap posted before the method returns.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}



	protected List<String> patientNames(NewApptCommonUsedPatientsActivity patients) {
		return rowTexts(list(patients, R.id.history_patients), R.id.patient_name);
	}

	/** Presses OK on the alert last awaited. */
	protected void ok() {
		lastAlert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the button's handlers finish before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the patient named name on the patients screen that caller opened, and hands it back. */
	protected void pickPatient(Activity caller, String name) {
		click(caller, R.id.choose_patient_button);
		NewApptCommonUsedPatientsActivity patients = nextStarted(caller, NewApptCommonUsedPatientsActivity.class);
		waitFor(() -> patientNames(patients).contains(name));
		// The tap selects the patient, and returnResult hands that choice back to the caller that
		// started the patients screen for a result.
		tapRow(list(patients, R.id.history_patients), patientNames(patients).indexOf(name));
		returnResult(caller, patients);
	}

	/** The hospital list with the seed's three hospitals. */
	protected NewApptMainActivity hospitals() {
		NewApptMainActivity main = start(NewApptMainActivity.class);
		// It waits for all three seed hospitals, so a later search filters a fully loaded list.
		waitFor(() -> list(main, R.id.hospital_list).getCount() == 3);
		return main;
	}

	protected List<String> hospitalNames(NewApptMainActivity main) {
		return rowTexts(list(main, R.id.hospital_list), R.id.hospital_name);
	}

	/** The doctors of 张家港市第一人民医院, 内科-心血管内科, found by the initials "dyrm". */
	protected NewApptDoctorListActivity cardiologists() {
		NewApptMainActivity main = hospitals();
		type(main, R.id.hospital_search_text, "dyrm");
		waitFor(() -> hospitalNames(main).equals(asList("张家港市第一人民医院")));
		clickRow(list(main, R.id.hospital_list), 0);
		NewApptDeptListActivity depts = nextStarted(main, NewApptDeptListActivity.class);
		clickRow(depts, R.id.dept_lsit, R.id.dept_name, "内科");
		clickRow(depts, R.id.sub_dept_lsit, R.id.dept_name, "心血管内科");
		// Returning the departments makes main open the doctor list by itself.
		returnResult(main, depts);
		NewApptDoctorListActivity doctors = nextStarted(main, NewApptDoctorListActivity.class);
		waitFor(() -> list(doctors, R.id.doctor_lsit).getCount() == 3);
		return doctors;
	}

	protected List<String> clinics(NewApptDoctorDetailActivity detail) {
		return rowTexts(list(detail, R.id.doctor_schedule_list), R.id.schedule_date);
	}

	/** The time pieces of 王建国's clinic on the morning of today+1. */
	protected NewApptTimePieceListActivity morningPieces() {
		return morningPieces("王建国", 1);
	}

	/** The time pieces of a cardiologist's clinic on the morning of today+offset. */
	protected NewApptTimePieceListActivity morningPieces(String doctor, int offset) {
		NewApptDoctorListActivity doctors = cardiologists();
		clickRow(doctors, R.id.doctor_lsit, R.id.doctor_name, doctor);
		NewApptDoctorDetailActivity detail = nextStarted(doctors, NewApptDoctorDetailActivity.class);
		// Schedule rows read the date, the weekday and 上午 separated by spaces, as in day(1) + " "
		// + weekday(1) + " 上午"; indexOf gives -1 if that clinic is missing.
		clickRow(list(detail, R.id.doctor_schedule_list), clinics(detail).indexOf(day(offset) + " " + weekday(offset) + " 上午"));
		return nextStarted(detail, NewApptTimePieceListActivity.class);
	}

	/** The confirm screen for 张三 and piece 08:30-09:00 of that clinic. */
	protected NewApptConfirmActivity confirmScreen() {
		return confirmScreen(morningPieces());
	}

	protected NewApptConfirmActivity confirmScreen(NewApptTimePieceListActivity pieces) {
		// Row 1 is the second piece of the clinic.
		clickRow(list(pieces, R.id.time_pieces), 1);
		pickPatient(pieces, "张三");
		// It checks that the returned patient reached the piece screen before confirming.
		assertEquals("张三", text(pieces, R.id.selected_patient));
		click(pieces, R.id.appt_confirm_button);
		return nextStarted(pieces, NewApptConfirmActivity.class);
	}

	protected static String weekday(int offset) {
		// getDayOfWeek().getValue() runs from 1 for Monday to 7 for Sunday, so subtracting 1
		// indexes the array: Monday gives 0, 周一, and Sunday gives 6, 周日.
		return new String[] { "周一", "周二", "周三", "周四", "周五", "周六", "周日" }[LocalDate.now().plusDays(offset).getDayOfWeek().getValue() - 1];
	}
}
