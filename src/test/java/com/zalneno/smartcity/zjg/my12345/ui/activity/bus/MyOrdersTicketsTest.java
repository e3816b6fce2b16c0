/*
 * Tests My Orders' coach ticket tab with real bookings. An unpaid row opens payment, and a failed
 * payment comes back to the tab still unpaid. A row marked paid on the server opens the ticket
 * screen. An unpaid order older than half an hour shows expired and opens nothing. Orders are
 * booked through the older flow by booked(). The test server's bus state is changed directly
 * between screen openings, and each freshly started My Orders screen fetches that new state.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.bus;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.unionpay.uppay.PayActivity;
import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.ui.activity.AddPassenger;
import com.zalneno.smartcity.zjg.my12345.ui.activity.MyOrdersActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.UPPayActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.newbus.NewBusPaySuccessAction;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** My Orders' coach ticket tab. */
public class MyOrdersTicketsTest extends BusTestCase {

	/** Books tomorrow's first 张家港车站 to 上海 shift for 张三 on the older flow's order screen; the order id. */
	private String booked() {
		AddPassenger order = orderScreen();
		// Picks the first passenger in the popup and submits; the id is read from the success
		// screen that follows.
		openPassengers(order).performItemClick(null, 0, 0);
		click(order, R.id.submit_order_button);
		return text(nextStarted(order, BusSubmitOrderSuccess.class), R.id.orderID_tv);
	}

	/** My Orders on the ticket tab (as UPPayActivity opens it, the type as text) once the rows and names are in. */
	private ListView tickets(MyOrdersActivity orders) {
		ListView list = orders.findViewById(R.id.my_ticket_list);
		// The count alone is not enough: the wait also needs the first row's passenger name to be
		// non-empty before rows are read.
		waitFor(() -> list.getCount() > 0 && !text(row(list, 0), R.id.passenger_name).isEmpty());
		return list;
	}

	private MyOrdersActivity orders() {
		// The order type is passed as the text "0", as the payment screen passes it.
		return start(MyOrdersActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyOrdersActivity.class).putExtra("ORDER_TYPE", "0"));
	}

	@Test
	public void anUnpaidTicketPaysAndComesBackUnpaidAPaidOneOpensItsTicket() {
		login();
		String orderId = booked();
		MyOrdersActivity orders = orders();
		assertEquals("汽车票务订单", text(orders, R.id.my_orders_type_text));
		View row = row(tickets(orders), 0);
		assertEquals(asList("张家港车站", "上海", "62.00", "张三", "待支付"), asList(text(row, R.id.start_station),
				text(row, R.id.destination_station), text(row, R.id.price), text(row, R.id.passenger_name), text(row, R.id.order_state)));

		// An unpaid row starts payment with style "1" and order type "0", so a failed payment
		// returns to this tab.
		row.findViewById(R.id.ticket_info_square).performClick();
		UPPayActivity payment = nextStarted(orders, UPPayActivity.class);
		assertEquals(asList("1", "0", orderId), asList(payment.getIntent().getStringExtra("style"),
				payment.getIntent().getStringExtra("orderType"), payment.getIntent().getStringExtra("orderId")));
		// Returned without marking payment, so it counts as unpaid and My Orders opens again with
		// the failure toast.
		returnResult(payment, nextStarted(payment, PayActivity.class));
		MyOrdersActivity back = nextStarted(payment, MyOrdersActivity.class);
		assertEquals("支付失败，请重新支付", toast());
		assertEquals("待支付", text(row(tickets(back), 0), R.id.order_state));

		// A new My Orders screen is opened after marking, so the paid state is fetched again
		// rather than read from the old list.
		server.bus.markPaid(orderId);
		row = row(tickets(orders()), 0);
		assertEquals("已支付", text(row, R.id.order_state));
		row.findViewById(R.id.ticket_info_square).performClick();
		NewBusPaySuccessAction ticket = nextStarted(back, NewBusPaySuccessAction.class);
		assertEquals(asList("1", orderId), asList(ticket.getIntent().getStringExtra("style"), ticket.getIntent().getStringExtra("orderId")));
		// The ticket's code arrives asynchronously; the wait ends once it is exactly six digits.
		waitFor(() -> text(ticket, R.id.bus_code).matches("\\d{6}"));
	}

	@Test
	public void anUnpaidTicketOlderThanHalfAnHourShowsExpiredAndNoLongerPays() {
		login();
		String fresh = booked();
		// Backdating by 29 and 31 minutes puts the two orders on either side of the half-hour
		// limit. The later booking is listed first, so the expired one is row 0.
		server.bus.backdate(fresh, 29);
		String old = booked();
		server.bus.backdate(old, 31);
		MyOrdersActivity orders = orders();
		ListView list = tickets(orders);
		assertEquals(asList("已过期", "待支付"), rowTexts(list, R.id.order_state));
		// Both rows are tapped, the expired one first. Only the fresh one starts payment, and the
		// null check below shows the expired tap started nothing.
		row(list, 0).findViewById(R.id.ticket_info_square).performClick();
		row(list, 1).findViewById(R.id.ticket_info_square).performClick();
		waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null);
		Intent payment = shadowOf(orders).getNextStartedActivity();
		assertEquals(fresh, payment.getStringExtra("orderId"));
		assertNull(shadowOf(orders).getNextStartedActivity());
		assertFalse(server.log().contains("/BUS_ORDER_TN 999999"));
	}
}
