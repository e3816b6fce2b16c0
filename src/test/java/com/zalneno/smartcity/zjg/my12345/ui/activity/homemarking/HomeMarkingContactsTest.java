/*
 * Drives the housekeeping contacts screen against the test server. The tests add contacts through
 * the add form, edit one through the edit form, delete one by swiping its row, and pick one to
 * hand back to the caller. Each scenario opens the list through contacts(), starts a form from the
 * list, and calls save to finish the round trip. The tests also cover the form's checks, which run
 * in a fixed order before any request is sent, the three states of the list's button, a reload
 * that fails, and a save the server refuses.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.homemarking;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.ui.activity.homemarking.po.HmContacts;

import org.junit.Test;

import java.util.Collections;

public class HomeMarkingContactsTest extends HomeMarkingTestCase {

	/**
	 * Types all three fields in one go. The third field is the layout's paper_no_input, which
	 * every assertion treats as the address. A single space is enough to fail the address check,
	 * as the first test shows.
	 */
	private void fill(Activity form, String name, String phone, String address) {
		type(form, R.id.name_input, name);
		type(form, R.id.phone_no_input, phone);
		type(form, R.id.paper_no_input, address);
	}

	/** Fills and saves a form that then closes, and waits for the list to reload with count rows. */
	private void save(HomeMarkingCommonPassenger list, Activity form, int count) {
		click(form, R.id.appt_save_patient_button);
		waitFor(form::isFinishing);
		// The result goes back to the list only after the form is finishing. The list's rows
		// change after that, so the callers wait on the row count rather than on a fixed number of
		// frames.
		returnResult(list, form);
		waitFor(() -> list(list).getCount() == count);
	}

	/**
	 * Reads the list's one multipurpose button, whose label follows the screen's state as
	 * contactListStates shows.
	 */
	private String button(Activity list) {
		return text(list, R.id.cancel_button);
	}

	@Test
	public void addEditDeleteAndPickContacts() {
		login();
		HomeMarkingCommonPassenger list = contacts();
		// The default login starts with exactly one contact on the server.
		assertEquals(asList("王芳"), names(list));

		click(list, R.id.appt_add_patient_button);
		HomeMarkingAddNewPassenger add = nextStarted(list, HomeMarkingAddNewPassenger.class);
		fill(add, "李明", "13612345678", " ");
		// The blank address is refused with a toast before any request, and the form stays open,
		// so the next step only has to retype that one field.
		click(add, R.id.appt_save_patient_button);
		assertEquals("请输入地址！", toast());
		assertFalse(add.isFinishing());
		type(add, R.id.paper_no_input, "金港镇长江路8号");
		save(list, add, 2);

		click(list, R.id.appt_add_patient_button);
		add = nextStarted(list, HomeMarkingAddNewPassenger.class);
		fill(add, "赵丽", "13712345678", "锦丰镇新街1号");
		save(list, add, 3);
		assertEquals(asList("王芳", "李明", "赵丽"), names(list));
		// Phone numbers are masked in the list: 13612345678 keeps its first three and last three
		// digits, with five stars in between.
		assertEquals("136*****678", rows(list, R.id.patient_phone_no).get(1));

		// While the button shows its first label, this click switches the list into the state that
		// contactListStates checks next, and the row's edit button is then pressed.
		click(list, R.id.cancel_button);
		row(list, 1).findViewById(R.id.edit_button).performClick();
		HomeMarkingEditPassenger edit = nextStarted(list, HomeMarkingEditPassenger.class);
		assertEquals("李明", text(edit, R.id.name_input));
		assertEquals("金港镇长江路8号", text(edit, R.id.paper_no_input));
		type(edit, R.id.paper_no_input, "金港镇长江路18号");
		save(list, edit, 3);
		// An edit leaves the count at three, so this second wait is what holds off until the
		// reloaded rows carry the new address.
		waitFor(() -> rows(list, R.id.patient_address).contains("金港镇长江路18号"));
		assertEquals(asList("杨舍镇人民中路8号", "金港镇长江路18号", "锦丰镇新街1号"), rows(list, R.id.patient_address));

		// A ticked contact lets a row be swiped open; its delete button deletes it on the server.
		tap(list, 0);
		swipe(list, 2);
		assertTrue(slideShown(list, 2));
		row(list, 2).findViewById(R.id.delete_button).performClick();
		waitFor(() -> list(list).getCount() == 2);
		assertEquals(asList("王芳", "李明"), names(list));

		// With a contact ticked, the button confirms, so this click closes the list and returns
		// that contact under selectedHmContacts.
		click(list, R.id.cancel_button);
		assertTrue(list.isFinishing());
		HmContacts picked = (HmContacts) shadowOf(list).getResultIntent().getSerializableExtra("selectedHmContacts");
		assertEquals("王芳", picked.getUserName());

		// A fresh list opens with the same contact ticked and the confirm label, so the selection
		// outlives the screen; the base class clears it before each test.
		HomeMarkingCommonPassenger again = contacts();
		assertEquals(names(list), names(again));
		assertEquals(rows(list, R.id.patient_address), rows(again, R.id.patient_address));
		assertEquals(asList("王芳"), ticked(again));
		assertEquals("确定", button(again));
	}

	/**
	 * The server is stopped between the add and its result, so the reload fails. An alert is
	 * shown, and the list keeps no rows at all, neither the seeded one nor the new one.
	 */
	@Test
	public void aFailedReloadAfterAnAddLeavesNoRowsBehind() {
		login();
		HomeMarkingCommonPassenger list = contacts();
		click(list, R.id.appt_add_patient_button);
		HomeMarkingAddNewPassenger add = nextStarted(list, HomeMarkingAddNewPassenger.class);
		fill(add, "李明", "13612345678", "金港镇长江路8号");
		click(add, R.id.appt_save_patient_button);
		waitFor(add::isFinishing);
		server.stop();
		returnResult(list, add);
		assertEquals("网络连接失败，请检查网络后重试。", awaitAlert());
		// Lays the list out so the child count reflects whatever the failed reload left in its
		// adapter.
		frame();
		assertEquals(0, list(list).getChildCount());
	}

	/** 0 normal (编辑), 1 a contact ticked (确定), 2 delete items shown (取消); no contacts: no list, no button. */
	@Test
	public void contactListStates() {
		// This second account has no contacts, so the empty icon replaces both the list and the
		// button.
		login("lisi", "654321");
		HomeMarkingCommonPassenger empty = contacts();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.appt_no_common_patients_icon).getVisibility());
		assertEquals(View.GONE, list(empty).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.cancel_button).getVisibility());

		login();
		HomeMarkingCommonPassenger list = contacts();
		assertEquals("编辑", button(list));
		// In the normal state, a swipe does not open a row's slide controls.
		swipe(list, 0);
		assertFalse(slideShown(list, 0));

		click(list, R.id.cancel_button);
		assertEquals("取消", button(list));
		assertTrue(slideShown(list, 0));
		// While the delete items are shown, a tap does not tick the row.
		tap(list, 0);
		assertEquals(Collections.emptyList(), ticked(list));
		click(list, R.id.cancel_button);
		assertEquals("编辑", button(list));
		assertFalse(slideShown(list, 0));

		tap(list, 0);
		assertEquals(asList("王芳"), ticked(list));
		assertEquals("确定", button(list));
		// Tapping the ticked row again unticks it, and the label falls back without closing the
		// screen.
		tap(list, 0);
		assertEquals(Collections.emptyList(), ticked(list));
		assertEquals("编辑", button(list));
		assertFalse(list.isFinishing());
	}

	/**
	 * Each case clears only the first failing check, so the toasts prove the order: empty name,
	 * empty phone, empty address, then name format, then phone format. The server log shows that
	 * none of these sent the add request.
	 */
	@Test
	public void contactFormChecksInOrderAndServerRefusal() {
		login();
		HomeMarkingCommonPassenger list = contacts();
		click(list, R.id.appt_add_patient_button);
		HomeMarkingAddNewPassenger add = nextStarted(list, HomeMarkingAddNewPassenger.class);
		String[][] cases = {
				{ "", "", "", "请输入姓名！" },
				{ "李明", "", "", "请输入手机号码！" },
				{ "李明", "13612345678", "", "请输入地址！" },
				{ "Li Ming", "13612345678", "金港镇", "姓名输入不正确，请输入2-4个中文字！" },
				{ "李明", "15412345678", "金港镇", "手机号码格式不正确！" } };
		for (String[] c : cases) {
			fill(add, c[0], c[1], c[2]);
			click(add, R.id.appt_save_patient_button);
			assertEquals(c[3], toast());
		}
		assertFalse(server.log().contains("HOMEMARKING_ADD_SINGLE_CONTACTS"));

		// The contact is gone from the server when its edit is saved: the screen says so and stays.
		click(list, R.id.cancel_button);
		row(list, 0).findViewById(R.id.edit_button).performClick();
		HomeMarkingEditPassenger edit = nextStarted(list, HomeMarkingEditPassenger.class);
		// Emptying the name shows that the edit form runs the same checks before it sends
		// anything.
		type(edit, R.id.name_input, "");
		click(edit, R.id.appt_save_patient_button);
		assertEquals("请输入姓名！", toast());
		// The contact is deleted from the list while the edit form is still open over it, so the
		// next save targets a contact the server no longer has.
		row(list, 0).findViewById(R.id.delete_button).performClick();
		waitFor(() -> list(list).getCount() == 0);
		type(edit, R.id.name_input, "王芳");
		click(edit, R.id.appt_save_patient_button);
		// The server's refusal comes as an alert rather than a toast, and the form stays open.
		assertEquals("联系人不存在", awaitAlert());
		assertFalse(edit.isFinishing());
	}
}
