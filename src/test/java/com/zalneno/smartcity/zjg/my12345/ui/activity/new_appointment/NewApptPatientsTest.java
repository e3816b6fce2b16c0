/*
 * Covers the list of common patients for appointments: adding, editing and deleting entries, how
 * the list behaves when it fails to load, and the add form's field checks. Forms are opened from
 * the list and filled by fill. Once a form finishes, returnResult hands its result back to the
 * list, which is then polled until it shows the change. The final checks reopen the list, so the
 * server's copy is compared and not what the first screen kept.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.new_appointment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;

import org.junit.Test;

public class NewApptPatientsTest extends ApptTestCase {

	/**
	 * An empty string leaves a field blank, which lets a test make exactly one field wrong per
	 * call.
	 */
	private void fill(NewApptAddPatientActivity form, String name, String card, String mobile, String citizenNo) {
		type(form, R.id.name_input, name);
		type(form, R.id.paper_no_input, card);
		type(form, R.id.phone_no_input, mobile);
		type(form, R.id.citizen_card_no_input, citizenNo);
		click(form, R.id.appt_save_patient_button);
	}

	/**
	 * The helper waits for the form to finish before handing its result back. It then polls until
	 * the new name is listed, because the list does not change at the moment the result arrives.
	 */
	private void add(NewApptCommonUsedPatientsActivity patients, String name, String card, String mobile, String citizenNo) {
		click(patients, R.id.appt_add_patient_button);
		NewApptAddPatientActivity form = nextStarted(patients, NewApptAddPatientActivity.class);
		fill(form, name, card, mobile, citizenNo);
		waitFor(form::isFinishing);
		returnResult(patients, form);
		waitFor(() -> patientNames(patients).contains(name));
	}

	/** Opens the edit screen of row position through the list's edit mode. */
	private NewApptEditPatientActivity edit(NewApptCommonUsedPatientsActivity patients, int position) {
		// Leaves the list in edit mode, which the delete test later sets up again with its own
		// click before using a row button.
		click(patients, R.id.cancel_button);
		row(list(patients, R.id.history_patients), position).findViewById(R.id.edit_button).performClick();
		return nextStarted(patients, NewApptEditPatientActivity.class);
	}

	@Test
	public void patientsAddedEditedAndDeletedComeBackTheSameFromTheServer() {
		login();
		NewApptCommonUsedPatientsActivity patients = start(NewApptCommonUsedPatientsActivity.class);
		AbsListView list = list(patients, R.id.history_patients);
		waitFor(() -> patientNames(patients).equals(asList("张三")));
		add(patients, "王小明", "320582198506122463", "13912345678", "B7654321X");
		add(patients, "李小花", "32058220100315357X", "15012345678", "");
		assertEquals(asList("张三", "王小明", "李小花"), patientNames(patients));
		// The id number keeps its first 3 and last 6 characters with 9 stars between. The phone
		// number "13912345678" keeps its first 3 and last 3 with 5 stars between.
		assertEquals("320*********122463", text(row(list, 1), R.id.patient_id_no));
		assertEquals("139*****678", text(row(list, 1), R.id.patient_phone_no));

		NewApptEditPatientActivity edit = edit(patients, 1);
		// The citizen card number, which the list does not show, still reaches the edit form.
		assertEquals("B7654321X", text(edit, R.id.citizen_card_no_input));
		type(edit, R.id.name_input, "王大明");
		click(edit, R.id.appt_save_patient_button);
		waitFor(edit::isFinishing);
		returnResult(patients, edit);
		waitFor(() -> patientNames(patients).equals(asList("张三", "王大明", "李小花")));

		click(patients, R.id.cancel_button);
		row(list, 2).findViewById(R.id.delete_button).performClick();
		// Deleting from a row removes it from the screen at once; the server's log line is awaited
		// only afterwards.
		assertEquals(asList("张三", "王大明"), patientNames(patients));
		waitFor(() -> server.log().contains("/APPT_DELECT_COMMON_PATIENT 000000"));

		NewApptEditPatientActivity delete = edit(patients, 1);
		click(delete, R.id.appt_delete_patient_button);
		// Deleting from the edit screen asks for confirmation first, and the screen finishes only
		// after ok.
		assertEquals("确定删除该就诊人信息吗？", awaitAlert());
		ok();
		waitFor(delete::isFinishing);
		returnResult(patients, delete);
		waitFor(() -> patientNames(patients).equals(asList("张三")));

		NewApptCommonUsedPatientsActivity again = start(NewApptCommonUsedPatientsActivity.class);
		waitFor(() -> patientNames(again).equals(asList("张三")));
		// The first screen's rows are compared with a screen loaded fresh from the server, so both
		// the order and the masking must match.
		assertEquals(rowTexts(list, R.id.patient_id_no), rowTexts(list(again, R.id.history_patients), R.id.patient_id_no));
	}

	@Test
	public void withTheListNotLoadedAddOpensTheFormAndBackHandsBackNoPatient() {
		// With the server stopped, loading fails with an alert, yet add still opens the form. Back
		// then finishes the list with a result intent that holds no patient; the intent itself
		// must exist or getResultIntent would fail the test.
		login();
		server.stop();
		NewApptCommonUsedPatientsActivity patients = start(NewApptCommonUsedPatientsActivity.class);
		assertEquals("网络连接失败，请检查网络后重试。", awaitAlert());
		click(patients, R.id.appt_add_patient_button);
		nextStarted(patients, NewApptAddPatientActivity.class);
		click(patients, R.id.back_button);
		assertTrue(patients.isFinishing());
		assertNull(shadowOf(patients).getResultIntent().getSerializableExtra(Contants.APPT.patient.name()));
	}

	/**
	 * Each call leaves exactly one field wrong, so each toast proves one check and the order of
	 * the checks. The bad id differs from the accepted one only in its last character.
	 * "15412345678" differs from the accepted phone only in its first three digits, and
	 * "b7654321x" is the accepted citizen card in lower case.
	 */
	@Test
	public void theFormRefusesEachWrongFieldBeforeAnythingIsSent() {
		login();
		NewApptAddPatientActivity form = start(NewApptAddPatientActivity.class);
		fill(form, "", "320582198506122463", "13912345678", "");
		assertEquals("请输入姓名！", toast());
		fill(form, "王小明", "", "13912345678", "");
		assertEquals("请输入身份证！", toast());
		fill(form, "Tom", "320582198506122463", "13912345678", "");
		assertEquals("姓名输入不正确，请输入2-4个中文字！", toast());
		fill(form, "王小明", "320582198506122464", "13912345678", "");
		assertEquals("身份证格式不正确！", toast());
		fill(form, "王小明", "320582198506122463", "", "");
		assertEquals("请输入手机号码！", toast());
		fill(form, "王小明", "320582198506122463", "15412345678", "");
		assertEquals("手机号码格式不正确！", toast());
		fill(form, "王小明", "320582198506122463", "13912345678", "b7654321x");
		assertEquals("市民卡号格式不正确！", toast());
		// The form never finished and no add request reached the server.
		assertFalse(form.isFinishing());
		assertFalse(server.log().contains("/APPT_ADD_PATIENT"));
	}
}
