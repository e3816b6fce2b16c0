/*
 * Builds dates from a single source, today(offset), so day and weekday always agree for the same
 * offset and match what the screens compute from the same clock. Also holds the shared helpers
 * used by both coach test classes.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.newbus;


import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;

import com.zalneno.smartcity.zjg.my12345.AppTestCase;
import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.http.protocol.impl.NewHttpDepartureGraber;
import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusDestination;
import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusStation;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Coach-ticket screens: dates relative to today, the query screen as the entry opens it, list rows. */
public abstract class NewBusTestCase extends AppTestCase {
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one: SUNDAY is 1 and so maps to index 0, 周日, while
	 * SATURDAY is 7 and maps to 周六.
	 */
	private static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/** An entry screen fetches the departure stations once at a time: let a fetch end before the next test. */
	@After
	public void departureFetchEnded() {
		// Waits on the singleton's flag even in tests that never opened an entry screen, which
		// costs nothing there.
		waitFor(() -> !NewHttpDepartureGraber.getInstance().isGrabbing());
	}

	/**
	 * Uses the default time zone and rolls over month and year ends; for example, offset 1 on the
	 * last day of a month gives the 1st of the next month.
	 */
	protected static Calendar today(int offset) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, offset);
		return day;
	}

	/** today+offset as yyyy-MM-dd. */
	protected static String day(int offset) {
		return new SimpleDateFormat("yyyy-MM-dd").format(today(offset).getTime());
	}

	protected static String weekday(int offset) {
		return WEEK[today(offset).get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** The query screen for 张家港车站 to destination on today+offset, opened as the entry screen opens it. */
	protected NewBusQueryTicketActivity queryScreen(String destination, int offset) {
		// Only the station's name and code and the destination's Chinese name are filled in; the
		// date and weekday travel as separate extras.
		NewBusStation station = new NewBusStation();
		station.setName("张家港车站");
		station.setCode("01320500CCC");
		NewBusDestination busDestination = new NewBusDestination();
		busDestination.setCnName(destination);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewBusQueryTicketActivity.class);
		intent.putExtra("departureBusStation", station);
		intent.putExtra("busDestination", busDestination);
		intent.putExtra("startdate", day(offset));
		intent.putExtra("weekday", weekday(offset));
		NewBusQueryTicketActivity query = start(NewBusQueryTicketActivity.class, intent);
		// Returns only once the shift list has rows, so a destination with no shifts on that day
		// never satisfies this wait.
		waitFor(() -> rowCount(query, R.id.train_list) > 0);
		return query;
	}

	/**
	 * Counts the adapter's items, not the child views that happen to be laid out.
	 */
	protected int rowCount(Activity activity, int listId) {
		return ((AbsListView) activity.findViewById(listId)).getCount();
	}


}
