/*
 * Shared steps for the older coach flow tests, built on the new-bus base class. They open the
 * query screen with the extras the entry screen passes, walk from its first shift to the order
 * screen, and open the passenger popup. openPassengers counts passenger fetches in the server log
 * before it clicks. It then waits for a count above that, so an earlier fetch cannot satisfy the
 * wait.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.bus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.bus.po.BusDestination;
import com.zalneno.smartcity.zjg.my12345.bus.po.BusStation;
import com.zalneno.smartcity.zjg.my12345.ui.activity.AddPassenger;
import com.zalneno.smartcity.zjg.my12345.ui.activity.BusQueryTicketActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.newbus.NewBusTestCase;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The older coach flow's screens: the query screen and the order screen as the flow opens them. */
public abstract class BusTestCase extends NewBusTestCase {

	/** The query screen for 张家港车站 to destination on today+dayIndex, opened as the entry screen opens it. */
	protected BusQueryTicketActivity oldQueryScreen(String destination, int dayIndex) {
		BusStation station = new BusStation();
		station.setName("张家港车站");
		station.setCode("01320500CCC");
		BusDestination busDestination = new BusDestination();
		busDestination.setCnName(destination);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusQueryTicketActivity.class);
		// The date extra is today; dayIndex is the offset from it, so 1 means tomorrow.
		intent.putExtra("currentCalendar", Calendar.getInstance());
		intent.putExtra("departureBusStation", station);
		intent.putExtra("busDestination", busDestination);
		intent.putExtra("dayIndex", dayIndex);
		BusQueryTicketActivity query = start(BusQueryTicketActivity.class, intent);
		// Shifts load asynchronously; returning before a row exists would leave nothing to click.
		waitFor(() -> rowCount(query, R.id.train_list) > 0);
		return query;
	}

	/** The order screen for tomorrow's first 张家港车站 to 上海 shift (full 62.00, half 31.00). */
	protected AddPassenger orderScreen() {
		BusQueryTicketActivity query = oldQueryScreen("上海", 1);
		// Selects the first shift, then the order button starts the order screen that nextStarted
		// returns.
		clickRow((ListView) query.findViewById(R.id.train_list), 0);
		click(query, R.id.order_ticket);
		return nextStarted(query, AddPassenger.class);
	}

	/** The passenger popup's list, once the order screen has fetched the passengers and shown it. */
	protected ListView openPassengers(AddPassenger order) {
		// Snapshot taken before the click, so only a fetch caused by this click ends the wait.
		int fetches = fetches();
		click(order, R.id.add_new_passenger_button);
		waitFor(() -> fetches() > fetches);
		// The popup must exist and be showing before its list is read; otherwise the latest popup
		// could be null or an earlier one.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		return popupList();
	}

	protected ListView popupList() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.passenger_list);
	}

	private int fetches() {
		// The limit -1 keeps trailing empty pieces, so the piece count minus one equals the number
		// of occurrences even when the log ends with the path. Two occurrences give three pieces,
		// and the result is 2.
		return server.log().split("/BUS_GET_PASSENGER", -1).length - 1;
	}
}
