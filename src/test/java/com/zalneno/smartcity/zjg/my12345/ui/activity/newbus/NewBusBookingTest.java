/*
 * Books coach tickets through the passenger, order, submit and payment screens, then checks what
 * the server and the payment library hold. The helpers follow the user's path. orderScreen opens
 * tomorrow's first shift, choose ticks passengers on the common-passenger screen and returns them,
 * and submit and pay move on to the next screen. answer returns the payment screen's result.
 * Picked passengers live in the static CommonVar.busPassengerSelectedList and payments are
 * recorded by UPPayAssistEx, so both are reset around every test.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.newbus;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.CommonVar;
import com.zalneno.smartcity.zjg.my12345.ui.activity.AddNewPassenger;
import com.zalneno.smartcity.zjg.my12345.ui.activity.EditPassenger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class NewBusBookingTest extends NewBusTestCase {
	private static final String ADULT_CARD = "320582198502031230";
	private static final String CHILD_CARD = "320582201506120024";

	@Before
	public void noPassengerPicked() {
		// The list is static and outlives any activity, so without this, picks from an earlier
		// test would show up in this test's order.
		CommonVar.busPassengerSelectedList.clear();
	}

	@After
	public void forgetPayments() {
		// Forgets what the payment library recorded, such as serial numbers marked paid with
		// markPaidForTest.
		UPPayAssistEx.resetForTest();
	}

	private List<String> names(NewBusCommonPassenger passengers) {
		return rowTexts(passengers.findViewById(R.id.history_patients), R.id.passenger_Name);
	}

	/** Fills the add-passenger form and saves it. */
	private void save(AddNewPassenger form, String name, String cardnum, boolean half) {
		type(form, R.id.user_name_input, name);
		type(form, R.id.identifying_code_input, cardnum);
		// half picks the half-ticket button, otherwise the full one. The save counts as done only
		// once the form finishes, which waitFor awaits.
		click(form, half ? R.id.ticket_type_half : R.id.ticket_type_all);
		click(form, R.id.save_passenger_button);
		waitFor(form::isFinishing);
	}

	/**
	 * Follows the same path as the patient list: add button, form, result handed back, then
	 * polling until the name shows.
	 */
	private void add(NewBusCommonPassenger passengers, String name, String cardnum, boolean half) {
		click(passengers, R.id.appt_add_patient_button);
		AddNewPassenger form = nextStarted(passengers, AddNewPassenger.class);
		save(form, name, cardnum, half);
		returnResult(passengers, form);
		waitFor(() -> names(passengers).contains(name));
	}

	/** The order screen for tomorrow's first 张家港车站 to 上海 shift (full 62.00, half 31.00). */
	private NewAddPassenger orderScreen() {
		NewBusQueryTicketActivity query = queryScreen("上海", 1);
		clickRow(query.findViewById(R.id.train_list), 0);
		click(query, R.id.order_ticket);
		return nextStarted(query, NewAddPassenger.class);
	}

	/** Ticks the named passengers on the common-passenger screen and takes them into the order. */
	private void choose(NewAddPassenger order, String... names) {
		click(order, R.id.add_new_passenger);
		NewBusCommonPassenger passengers = nextStarted(order, NewBusCommonPassenger.class);
		// Waits until every wanted name is listed, then ticks each one at its index in the loaded
		// list.
		waitFor(() -> names(passengers).containsAll(asList(names)));
		for (String name : names) {
			clickRow(passengers.findViewById(R.id.history_patients), names(passengers).indexOf(name));
		}
		// Confirm ends the passenger screen, and returnResult passes the ticked passengers to the
		// order screen.
		click(passengers, R.id.confirm_button);
		returnResult(order, passengers);
	}

	private NewBusSubmitOrderSuccess submit(NewAddPassenger order) {
		click(order, R.id.submit_order_button);
		return nextStarted(order, NewBusSubmitOrderSuccess.class);
	}

	/** Presses pay: the order's serial number goes to the payment screen. */
	private NewUPPayActivity pay(NewBusSubmitOrderSuccess order) {
		click(order, R.id.pay_button);
		return nextStarted(order, NewUPPayActivity.class);
	}

	/** The payment stand-in answers and the payment screen gets its answer. */
	private void answer(NewUPPayActivity payment) {
		returnResult(payment, nextStarted(payment, PayActivity.class));
	}

	@Test
	public void passengersAddedEditedAndDeletedComeBackTheSameFromTheServer() {
		login();
		NewBusCommonPassenger passengers = start(NewBusCommonPassenger.class);
		ListView list = passengers.findViewById(R.id.history_patients);
		waitFor(() -> names(passengers).equals(asList("张三")));
		add(passengers, "李四", ADULT_CARD, false);
		add(passengers, "李小四", CHILD_CARD, true);
		// The server's passenger comes first as full, followed by the two added ones, one full and
		// one half.
		assertEquals(asList("全票", "全票", "半票"), rowTexts(list, R.id.passenger_type));

		click(passengers, R.id.cancel_button);
		// Cancel puts the list into edit mode; row 1 is the first added passenger.
		row(list, 1).findViewById(R.id.edited).performClick();
		EditPassenger edit = nextStarted(passengers, EditPassenger.class);
		assertEquals("李四", text(edit, R.id.user_name_input));
		type(edit, R.id.user_name_input, "李大四");
		click(edit, R.id.modify_button);
		waitFor(edit::isFinishing);
		returnResult(passengers, edit);
		waitFor(() -> names(passengers).equals(asList("张三", "李大四", "李小四")));

		click(passengers, R.id.cancel_button);
		// Row 2, the half-ticket passenger, is deleted.
		row(list, 2).findViewById(R.id.deleted).performClick();
		waitFor(() -> names(passengers).equals(asList("张三", "李大四")));

		NewBusCommonPassenger again = start(NewBusCommonPassenger.class);
		waitFor(() -> names(again).equals(asList("张三", "李大四")));
		// A new screen loaded from the server must show the same id numbers in the same order.
		assertEquals(rowTexts(list, R.id.passenger_id_no), rowTexts(again.findViewById(R.id.history_patients), R.id.passenger_id_no));
	}

	@Test
	public void bookingAFullAndAHalfTicketShowsTheServersTotalAndUnpaidEndsOnTheEntryDialog() {
		login();
		// The child is saved first so that choose can find and tick it.
		save(start(AddNewPassenger.class), "李小四", CHILD_CARD, true);
		NewAddPassenger order = orderScreen();
		choose(order, "张三", "李小四");
		NewBusSubmitOrderSuccess success = submit(order);
		String orderId = text(success, R.id.orderID_tv);
		assertEquals("01", server.bus.orderState(orderId));
		// The server keeps the order at "01" after submit, and the screen shows the server's
		// total: 62.00 full plus 31.00 half gives ￥93.00.
		assertEquals("￥93.00", text(success, R.id.order_price));
		assertTrue(text(success, R.id.full_price).endsWith("全票1张（￥62.00）  半票1张（￥31.00）"));
		// The countdown must read 30分00秒 or 29 minutes and some seconds, which allows for the time
		// between submit and this check.
		assertTrue(text(success, R.id.left_time).matches("(30分00|29分\\d\\d)秒"));

		NewUPPayActivity payment = pay(success);
		// No payment was marked, so the answer leads to the entry screen with a dialog offering to
		// book again or to pay, and the order stays at "01".
		answer(payment);
		NewBusEntryActivity entry = nextStarted(payment, NewBusEntryActivity.class);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(asList("支付失败，请重新支付", "重新购票", "去支付"), asList(text(dialog, R.id.tip_msg),
				text(dialog, R.id.tip_left_button), text(dialog, R.id.tip_right_button)));
		assertEquals("01", server.bus.orderState(orderId));
		// 去支付 goes on with the serial number the entry has just been given.
		dialog.findViewById(R.id.tip_right_button).performClick();
		NewUPPayActivity again = nextStarted(entry, NewUPPayActivity.class);
		assertNotEquals(payment.getIntent().getStringExtra("tn"), again.getIntent().getStringExtra("tn"));
		// The second payment screen gets a different serial number but the same orderId.
		assertEquals(orderId, again.getIntent().getStringExtra("orderId"));
	}

	@Test
	public void ticketOfAPaidOrderShowsCodeKeyGateAndPassengers() {
		login();
		NewAddPassenger order = orderScreen();
		choose(order, "张三");
		NewBusSubmitOrderSuccess success = submit(order);
		NewUPPayActivity payment = pay(success);
		UPPayAssistEx.markPaidForTest(payment.getIntent().getStringExtra("tn"));
		server.bus.markPaid(text(success, R.id.orderID_tv));
		answer(payment);

		Activity ticket = nextStarted(payment, NewBusPaySuccessAction.class);
		waitFor(() -> !text(ticket, R.id.bus_code).isEmpty());
		assertTrue(text(ticket, R.id.bus_code).matches("\\d{6}"));
		assertTrue(text(ticket, R.id.bus_password).matches("\\d{4}"));
		assertEquals("3", text(ticket, R.id.bus_port));
		assertEquals("张家港车站", text(ticket, R.id.start_satation));
		assertEquals("上海", text(ticket, R.id.end_satation));
		assertEquals("ZJG0630SH车次  1 张票！", text(ticket, R.id.bus_shift));
		View passenger = row(ticket.findViewById(R.id.passger_list), 0);
		assertEquals(asList("张三", "全票", "￥62.00"), asList(text(passenger, R.id.passenger_name),
				text(passenger, R.id.ticket_type_name), text(passenger, R.id.ticket_price)));
	}

	/**
	 * Submitting with nobody picked only toasts. Two passengers total ￥93.00, and switching row 1
	 * to full gives 62.00 × 2 = ￥124.00. Switching row 1 back to half and deleting row 0 leaves
	 * the child's ￥31.00, which is refused because a half ticket needs an adult. Deleting the last
	 * row hides the total with INVISIBLE and brings back the first toast.
	 */
	@Test
	public void totalAddsFullAndHalfPricesAndChildrenOnlyOrNobodySendsNothing() {
		login();
		save(start(AddNewPassenger.class), "李小四", CHILD_CARD, true);
		NewAddPassenger order = orderScreen();
		click(order, R.id.submit_order_button);
		assertEquals("请选择乘车人", toast());

		choose(order, "张三", "李小四");
		assertEquals("￥93.00", text(order, R.id.total_price));
		ListView rows = order.findViewById(R.id.passenger_list_main);
		row(rows, 1).findViewById(R.id.ticket_type_all).performClick();
		assertEquals("￥124.00", text(order, R.id.total_price));
		row(rows, 1).findViewById(R.id.ticket_type_half).performClick();
		row(rows, 0).findViewById(R.id.deleted).performClick();
		assertEquals("￥31.00", text(order, R.id.total_price));
		click(order, R.id.submit_order_button);
		assertEquals("儿童票需要成人携带，请购买成人票", toast());

		row(rows, 0).findViewById(R.id.deleted).performClick();
		assertEquals(View.INVISIBLE, order.findViewById(R.id.total_price__rel).getVisibility());
		click(order, R.id.submit_order_button);
		assertEquals("请选择乘车人", toast());
		// None of the refused attempts sent a submit request to the server.
		assertFalse(server.log().contains("/BUS_NEW_SUBMIT_ORDER"));
	}
}
