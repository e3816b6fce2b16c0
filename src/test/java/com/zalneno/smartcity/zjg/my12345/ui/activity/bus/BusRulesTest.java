/*
 * Robolectric tests of the older coach flow's rules: the entry screen's seven-day strip across
 * month ends, the order screen's price total and submit checks, and where the payment screen goes
 * after the UnionPay activity returns. The day strip is set by calling the entry screen's private
 * date update through reflection with a fixed calendar. The order screen comes from the shared
 * orderScreen and openPassengers steps. Payment screens are started from explicit intents carrying
 * the fields the flow passes along. The paid case sets a static flag on the payment assistant and
 * clears it in finally, so later tests see an unpaid result.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.bus;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.bus.po.BusPassenger;
import com.zalneno.smartcity.zjg.my12345.ui.activity.AddNewPassenger;
import com.zalneno.smartcity.zjg.my12345.ui.activity.AddPassenger;
import com.zalneno.smartcity.zjg.my12345.ui.activity.BusEntryActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.MyOrdersActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.UPPayActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.newbus.NewBusPaySuccessAction;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BusRulesTest extends BusTestCase {
	/**
	 * View ids in display order: index i is today plus i days, and WEEKDAYS holds the matching
	 * weekday labels.
	 */
	private static final int[] DAYS = { R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6, R.id.day7 };
	private static final int[] WEEKDAYS = { R.id.weekday1, R.id.weekday2, R.id.weekday3, R.id.weekday4, R.id.weekday5,
			R.id.weekday6, R.id.weekday7 };

	/** The entry screen's seven days as they are shown when today is the given day. */
	private BusEntryActivity entryOn(int year, int month, int day) throws Exception {
		// The screen is started first so its views exist; the reflective call then replaces
		// whatever date it showed on start with the fixed one.
		BusEntryActivity entry = start(BusEntryActivity.class);
		// Calendar.set changes only year, month and day, so the time of day stays the real one.
		// The month is zero-based, hence the Calendar constants.
		Calendar today = Calendar.getInstance();
		today.set(year, month, day);
		Method update = BusEntryActivity.class.getDeclaredMethod("updateDateTimeView", Calendar.class);
		update.setAccessible(true);
		update.invoke(entry, today);
		return entry;
	}

	private List<String> texts(BusEntryActivity entry, int[] ids) {
		List<String> texts = new ArrayList<>();
		for (int id : ids) {
			texts.add(text(entry, id));
		}
		return texts;
	}

	@Test
	public void sevenDaysWrapPastMonthEndAndALaterMonthsDayShowsTheNextMonth() throws Exception {
		// 29 December 2024 is a Sunday, so the strip starts at 周日 and wraps to 1 after 31. day4 is
		// 1 January, so the header shows the next year's month.
		BusEntryActivity entry = entryOn(2024, Calendar.DECEMBER, 29);
		assertEquals(asList("29", "30", "31", "1", "2", "3", "4"), texts(entry, DAYS));
		assertEquals(asList("周日", "周一", "周二", "周三", "周四", "周五", "周六"), texts(entry, WEEKDAYS));
		click(entry, R.id.day4);
		assertEquals("2025年1月", text(entry, R.id.date));
		click(entry, R.id.day3);
		assertEquals("2024年12月", text(entry, R.id.date));

		// 2024 is a leap year, so February shows 27, 28 and 29 before March begins.
		entry = entryOn(2024, Calendar.FEBRUARY, 27);
		assertEquals(asList("27", "28", "29", "1", "2", "3", "4"), texts(entry, DAYS));
		click(entry, R.id.day7);
		assertEquals("2024年3月", text(entry, R.id.date));
		click(entry, R.id.day1);
		assertEquals("2024年2月", text(entry, R.id.date));
	}

	@Test
	public void totalAddsFullAndHalfPricesAndChildrenOnlyOrNobodySendsNothing() {
		// Login comes first because the new passenger is saved for the logged-in user.
		login();
		AddNewPassenger form = start(AddNewPassenger.class);
		type(form, R.id.user_name_input, "李小四");
		type(form, R.id.identifying_code_input, "320582201506120024");
		click(form, R.id.ticket_type_half);
		click(form, R.id.save_passenger_button);
		// Waits until the form closes, so the saved passenger exists before the order screen
		// fetches the list.
		waitFor(form::isFinishing);
		AddPassenger order = orderScreen();
		click(order, R.id.submit_order_button);
		// Submitting with nobody selected is refused with a toast.
		assertEquals("请选择乘车人", toast());

		// The popup is reopened for each pick, and openPassengers waits for a fresh fetch each
		// time. Picking positions 0 and 1 adds a full fare and a half fare: 62.00 + 31.00 = 93.00.
		for (int i = 0; i < 2; i++) {
			ListView passengers = openPassengers(order);
			passengers.performItemClick(null, i, i);
		}
		assertEquals("￥93.00", text(order, R.id.total_price));
		ListView rows = order.findViewById(R.id.passenger_list_main);
		assertEquals(asList("￥62.00", "￥31.00"), rowTexts(rows, R.id.ticket_price));
		// Deleting the full-fare row leaves only the child, so the total drops to 31.00.
		row(rows, 0).findViewById(R.id.deleted).performClick();
		assertEquals("￥31.00", text(order, R.id.total_price));
		// Reopening the popup fetches again but leaves the selection and the total unchanged.
		openPassengers(order);
		assertEquals("￥31.00", text(order, R.id.total_price));
		assertEquals(asList("￥31.00"), rowTexts(rows, R.id.ticket_price));
		// A child-only order is refused on the screen; the log check below shows no submit request
		// reached the server.
		click(order, R.id.submit_order_button);
		assertEquals("儿童票需要成人携带，请购买成人票", toast());
		assertEquals("李小四", ((BusPassenger) rows.getItemAtPosition(0)).getName());
		assertFalse(server.log().contains("/BUS_NEW_SUBMIT_ORDER"));
	}

	/**
	 * Starts the payment screen as the flow would, then hands it the result of the UnionPay
	 * activity it launched. The returned screen has already reacted to that result. style decides
	 * where it goes next.
	 */
	private UPPayActivity payment(String style) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UPPayActivity.class);
		intent.putExtra("style", style);
		intent.putExtra("tn", "T1");
		intent.putExtra("orderId", "B1");
		intent.putExtra("price", "93.00");
		intent.putExtra("orderType", "0");
		UPPayActivity payment = start(UPPayActivity.class, intent);
		// No payment is marked here, so the result counts as unpaid unless a test has called
		// markPaidForTest for this tn.
		returnResult(payment, nextStarted(payment, com.unionpay.uppay.PayActivity.class));
		return payment;
	}

	@Test
	public void unpaidGoesBackToTheEntryAsANewDialogOrToMyOrdersTicketTab() {
		// Style "0" goes back to the entry screen with CLEAR_TOP and the extras it needs to offer
		// payment again.
		UPPayActivity payment = payment("0");
		Intent entry = shadowOf(payment).getNextStartedActivity();
		assertEquals(BusEntryActivity.class.getName(), entry.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, entry.getFlags());
		assertEquals(asList("unpay", "支付失败，请重新支付", "T1", "B1", "93.00"), asList(entry.getStringExtra("effect"),
				entry.getStringExtra("message"), entry.getStringExtra("tn"), entry.getStringExtra("orderId"),
				entry.getStringExtra("price")));
		assertTrue(payment.isFinishing());

		// Style "1" goes to My Orders on the ticket tab, with the order type passed as the text
		// "0".
		payment = payment("1");
		Intent orders = shadowOf(payment).getNextStartedActivity();
		assertEquals(MyOrdersActivity.class.getName(), orders.getComponent().getClassName());
		assertEquals("0", orders.getStringExtra("ORDER_TYPE"));
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, orders.getFlags());
		assertTrue(payment.isFinishing());
	}

	@Test
	public void paidOpensTheTicketWithTheOrderAndTheStyleReceived() {
		// Matches the tn "T1" that payment() sends, so this return counts as paid.
		com.unionpay.UPPayAssistEx.markPaidForTest("T1");
		try {
			UPPayActivity payment = payment("1");
			Intent ticket = shadowOf(payment).getNextStartedActivity();
			assertEquals(NewBusPaySuccessAction.class.getName(), ticket.getComponent().getClassName());
			assertEquals(asList("B1", "1"), asList(ticket.getStringExtra("orderId"), ticket.getStringExtra("style")));
		} finally {
			// Cleared in finally because the flag is static and would make other tests' payments
			// succeed.
			com.unionpay.UPPayAssistEx.resetForTest();
		}
	}
}
