/*
 * Runs the bus flows against the test server: the query screen with its wheels, destination search
 * and saved records, then booking, paying and the paid ticket. Booking goes from the order
 * screen's passenger popup to adding and editing passengers, submitting, and paying through
 * UPPayActivity and PayActivity. Whether a payment succeeds depends on what the test marks
 * beforehand in UPPayAssistEx and on the server. These marks are static, so they are reset after
 * every test.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.bus;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.bus.po.BusPassenger;
import com.zalneno.smartcity.zjg.my12345.bus.po.BusShift;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.ui.activity.AddNewPassenger;
import com.zalneno.smartcity.zjg.my12345.ui.activity.AddPassenger;
import com.zalneno.smartcity.zjg.my12345.ui.activity.BusDestinationActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.BusEntryActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.BusQueryTicketActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.EditPassenger;
import com.zalneno.smartcity.zjg.my12345.ui.activity.UPPayActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.newbus.NewBusPaySuccessAction;
import com.zalneno.smartcity.zjg.my12345.ui.core.wheelview.WheelView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class BusFlowTest extends BusTestCase {
	/**
	 * The ID number of the child passenger who is given a half ticket.
	 */
	private static final String CHILD_CARD = "320582201506120024";

	@After
	public void forgetPayments() {
		// Runs after every test, including failed ones, because UPPayAssistEx is used through
		// static calls and what it records would otherwise reach the next test.
		UPPayAssistEx.resetForTest();
	}

	private List<String> passengerNames(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(((BusPassenger) list.getItemAtPosition(i)).getName());
		}
		return names;
	}

	/** Taps the named passenger in the popup. */
	private void tap(ListView list, String name) {
		int position = passengerNames(list).indexOf(name);
		// The position also serves as the row id, and no row view is passed; performItemClick
		// hands these to the list's item click listener.
		list.performItemClick(null, position, position);
	}

	private BusSubmitOrderSuccess submit(AddPassenger order) {
		click(order, R.id.submit_order_button);
		return nextStarted(order, BusSubmitOrderSuccess.class);
	}

	/** Pay on the order screen; the payment stand-in answers. */
	private UPPayActivity pay(BusSubmitOrderSuccess order) {
		click(order, R.id.pay_button);
		return nextStarted(order, UPPayActivity.class);
	}

	private void answer(UPPayActivity payment) {
		// Returns the PayActivity result to UPPayActivity. Whether it counts as paid depends on
		// what the test marked beforehand.
		returnResult(payment, nextStarted(payment, PayActivity.class));
	}

	@Test
	public void queryPicksDepartureDestinationAndDayListsTheShiftsAndItsRecordRunsItAgain() {
		ActivityController<BusEntryActivity> controller = Robolectric.buildActivity(BusEntryActivity.class).setup();
		BusEntryActivity entry = controller.get();
		// Waits until UserSession reports the bus areas ready before the entry's pickers are used.
		waitFor(UserSession.getInstance()::isBusAreaReady);
		click(entry, R.id.query_bus_button);
		// Without a destination, the query is refused locally with a toast.
		assertEquals("请选择目的地。", toast());

		click(entry, R.id.start);
		// In the departure popup, area index 2 with station index 1 gives the station shown on the
		// start field below.
		View wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) wheels.findViewById(R.id.bus_departure_area)).setCurrentItem(2);
		((WheelView) wheels.findViewById(R.id.bus_departure_station)).setCurrentItem(1);
		wheels.findViewById(R.id.departure_select_button).performClick();
		assertEquals("乐余汽车站", text(entry, R.id.start));
		click(entry, R.id.select_destination);
		BusDestinationActivity destinations = nextStarted(entry, BusDestinationActivity.class);
		type(destinations, R.id.destination_search_text, "上海");
		// The search text filters the destination list, and row 0 is the match sent back to the
		// entry.
		clickRow(destinations.findViewById(R.id.destination_list), 0);
		returnResult(entry, destinations);
		assertEquals("上海", text(entry, R.id.select_destination));
		// day2 picks the second day button, which the query title shows as day(1).
		click(entry, R.id.day2);

		click(entry, R.id.query_bus_button);
		BusQueryTicketActivity query = nextStarted(entry, BusQueryTicketActivity.class);
		assertEquals("乐余汽车站 — 上海  " + day(1), text(query, R.id.date));
		waitFor(() -> rowCount(query, R.id.train_list) > 0);
		ListView shifts = query.findViewById(R.id.train_list);
		// The shift's start date is the query's date with the dashes removed.
		assertEquals(day(1).replace("-", ""), ((BusShift) shifts.getItemAtPosition(0)).getStartdate());
		assertEquals("LY0620SH", text(row(shifts, 0), R.id.shift));
		// A quick second tap saves the query again before the entry comes back to the front.
		click(entry, R.id.query_bus_button);
		nextStarted(entry, BusQueryTicketActivity.class);

		// Resuming the entry rebuilds its recent-query list, which holds a single record despite
		// the two saves.
		controller.pause().resume();
		ListView records = entry.findViewById(R.id.latest_query_list);
		assertEquals(asList("乐余汽车站"), rowTexts(records, R.id.select_start_station));
		assertEquals(asList("上海"), rowTexts(records, R.id.query_record));
		// The departure wheel is moved away before the record is clicked, to show that the record
		// restores its own departure as well as its destination.
		click(entry, R.id.start);
		((WheelView) wheels.findViewById(R.id.bus_departure_area)).setCurrentItem(0);
		wheels.findViewById(R.id.departure_select_button).performClick();
		clickRow(records, 0);
		BusQueryTicketActivity again = nextStarted(entry, BusQueryTicketActivity.class);
		assertEquals("乐余汽车站 — 上海  " + day(1), text(again, R.id.date));
		assertEquals("乐余汽车站", text(entry, R.id.start));
	}

	@Test
	public void bookingTakesPassengersFromThePopupAndUnpaidEndsOnTheEntryDialogThatPaysAgain() {
		login();
		AddPassenger order = orderScreen();
		ListView passengers = openPassengers(order);
		// The popup starts with only the account holder.
		assertEquals(asList("张三"), passengerNames(passengers));

		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.add_new_passenger).performClick();
		AddNewPassenger form = nextStarted(order, AddNewPassenger.class);
		type(form, R.id.user_name_input, "李小四");
		type(form, R.id.identifying_code_input, CHILD_CARD);
		click(form, R.id.ticket_type_half);
		click(form, R.id.save_passenger_button);
		waitFor(form::isFinishing);
		returnResult(order, form);
		// The form's result makes the order screen refresh the popup list, so the test waits until
		// the new passenger appears.
		waitFor(() -> passengerNames(popupList()).contains("李小四"));

		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.edit_passenger).performClick();
		// In edit mode, a tap opens that passenger's edit screen instead of selecting the
		// passenger.
		tap(popupList(), "李小四");
		EditPassenger edit = nextStarted(order, EditPassenger.class);
		type(edit, R.id.user_name_input, "李小五");
		click(edit, R.id.modify_button);
		waitFor(edit::isFinishing);
		returnResult(order, edit);
		waitFor(() -> passengerNames(popupList()).equals(asList("张三", "李小五")));

		// The first tap selects; the popup is then opened again for the second passenger.
		tap(popupList(), "张三");
		tap(openPassengers(order), "李小五");
		assertEquals(asList("张三", "李小五"), rowTexts(order.findViewById(R.id.passenger_list_main), R.id.passenger_name));
		assertEquals(asList("全票", "半票"), rowTexts(order.findViewById(R.id.passenger_list_main), R.id.tick_type));
		// One full ticket and one half ticket together total 93.00.
		assertEquals("￥93.00", text(order, R.id.total_price));

		BusSubmitOrderSuccess success = submit(order);
		String orderId = text(success, R.id.orderID_tv);
		// The order is in state "01" after submitting and is still "01" after the failed payment
		// below.
		assertEquals("01", server.bus.orderState(orderId));
		assertEquals("￥93.00", text(success, R.id.order_price));
		UPPayActivity payment = pay(success);
		answer(payment);
		// An unpaid answer returns to the entry, which shows a dialog whose right button starts
		// the payment again.
		BusEntryActivity entry = nextStarted(payment, BusEntryActivity.class);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("支付失败，请重新支付", text(dialog, R.id.tip_msg));
		dialog.findViewById(R.id.tip_right_button).performClick();
		UPPayActivity again = nextStarted(entry, UPPayActivity.class);
		assertEquals(asList("0", orderId), asList(again.getIntent().getStringExtra("style"),
				again.getIntent().getStringExtra("orderId")));
		// The payment goes on with the serial number the entry has just been given.
		assertNotEquals(payment.getIntent().getStringExtra("tn"), again.getIntent().getStringExtra("tn"));
		assertEquals("01", server.bus.orderState(orderId));
	}

	@Test
	public void paidTicketOpensOnThePaySuccessScreen() {
		login();
		AddPassenger order = orderScreen();
		tap(openPassengers(order), "张三");
		BusSubmitOrderSuccess success = submit(order);
		UPPayActivity payment = pay(success);
		// Both the payment helper and the server are marked paid, so the answer leads to the
		// ticket screen.
		UPPayAssistEx.markPaidForTest(payment.getIntent().getStringExtra("tn"));
		server.bus.markPaid(text(success, R.id.orderID_tv));
		answer(payment);

		Activity ticket = nextStarted(payment, NewBusPaySuccessAction.class);
		assertEquals("0", ticket.getIntent().getStringExtra("style"));
		// The ticket code appears after a request, so the test waits for it and then checks that
		// it is six digits.
		waitFor(() -> !text(ticket, R.id.bus_code).isEmpty());
		assertTrue(text(ticket, R.id.bus_code).matches("\\d{6}"));
		assertEquals("ZJG0630SH车次  1 张票！", text(ticket, R.id.bus_shift));
	}
}
