/*
 * Exercises the coach entry and query screens. The tests cover the departure wheels, the
 * destination and date pickers, running a query, the kept recent queries, the calendar's bounds,
 * the date arrows and the information screens. They also cover the departure fetch that gates the
 * departure picker. The entry screen is built through a stored ActivityController so that
 * backToEntry can pause and resume that same instance, as when the user returns from the query
 * screen. Departure stations come from the NewHttpDepartureGraber singleton and land in
 * UserSession, whose ready flag the entry waits for and the graber tests set and check directly.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.newbus;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.http.protocol.impl.NewHttpDepartureGraber;
import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusArea;
import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusShift;
import com.zalneno.smartcity.zjg.my12345.newbus.text.NewContactsActivity;
import com.zalneno.smartcity.zjg.my12345.newbus.text.NewInformationActivity;
import com.zalneno.smartcity.zjg.my12345.ui.core.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubs.server.CityServer;

public class NewBusQueryTest extends NewBusTestCase {
	/**
	 * The singleton is shared with every entry screen these tests open, so its grabbing state
	 * carries across them.
	 */
	private final NewHttpDepartureGraber graber = NewHttpDepartureGraber.getInstance();
	/**
	 * Set by entry(); backToEntry can only run after entry() has.
	 */
	private ActivityController<NewBusEntryActivity> entryController;

	/** The entry screen, once the departure stations are in. */
	private NewBusEntryActivity entry() {
		entryController = Robolectric.buildActivity(NewBusEntryActivity.class).setup();
		// Returns only once UserSession reports the departure stations ready, so the departure
		// picker has data to show.
		waitFor(UserSession.getInstance()::isBusAreaReady);
		return entryController.get();
	}

	/** The entry screen comes back to the front (from the query screen). */
	private void backToEntry() {
		// The recent-query list is read only after this pause and resume, which stands for the
		// user coming back from the query screen.
		entryController.pause().resume();
	}

	private void pickDestination(NewBusEntryActivity entry, String name) {
		click(entry, R.id.select_destination);
		NewBusDestinationActivity destinations = nextStarted(entry, NewBusDestinationActivity.class);
		type(destinations, R.id.destination_search_text, name);
		// Takes the first row that the typed filter leaves, then hands the destination back to the
		// entry screen.
		clickRow(destinations.findViewById(R.id.destination_list), 0);
		returnResult(entry, destinations);
	}

	/** Clicks today+offset on the calendar, turning months as far as the screen lets it. */
	private void clickDay(ChooseDateActivity calendar, int offset) {
		Calendar day = today(offset);
		String month = day.get(Calendar.YEAR) + "年" + (day.get(Calendar.MONTH) + 1) + "月";
		// The heading reads year, 年, the 1-based month, 月. The loop turns at most two months,
		// backwards for negative offsets, and stops as soon as the heading matches.
		for (int i = 0; i < 2 && !month.equals(text(calendar, R.id.day_message)); i++) {
			click(calendar, offset < 0 ? R.id.btn_prev_month : R.id.btn_next_month);
		}
		// If the month still is not shown, the screen would not turn that far and no day is
		// clicked.
		if (!month.equals(text(calendar, R.id.day_message))) {
			return;
		}
		GridView grid = calendar.findViewById(R.id.calendar_main);
		int dayText = day.get(Calendar.DAY_OF_MONTH);
		// Clicks the first grid cell whose text equals the day number, for example "5" for the
		// 5th.
		for (int i = 0; i < grid.getCount(); i++) {
			if (String.valueOf(dayText).equals(((TextView) row(grid, i)).getText().toString())) {
				clickRow(grid, i);
				return;
			}
		}
	}

	/** The date that the calendar hands back for a click on today+offset, or null when it hands none. */
	private String pickDay(int offset) {
		ChooseDateActivity calendar = start(ChooseDateActivity.class);
		clickDay(calendar, offset);
		// The calendar finishes only when it accepts the day. Otherwise null is returned, whether
		// the day could not be reached or was refused.
		return calendar.isFinishing() ? shadowOf(calendar).getResultIntent().getStringExtra("choosedate") : null;
	}

	private List<String> shifts(Activity query) {
		return rowTexts(query.findViewById(R.id.train_list), R.id.shift);
	}

	private void assertShowsShiftsOf(NewBusQueryTicketActivity query, int offset) {
		assertEquals(day(offset) + "   " + weekday(offset), text(query, R.id.date));
		// The first shift's start date is yyyy-MM-dd with the dashes removed. Waiting for it
		// proves the list was reloaded for this day and was not left over from the day before.
		String startdate = day(offset).replace("-", "");
		ListView list = query.findViewById(R.id.train_list);
		waitFor(() -> list.getCount() > 0 && startdate.equals(((NewBusShift) list.getItemAtPosition(0)).getStartdate()));
	}

	/**
	 * Searches breadth first from the window's decor view for the first TextView whose text
	 * matches exactly, and throws AssertionError when no view matches.
	 */
	private TextView viewWithText(Activity activity, String text) {
		List<View> views = new ArrayList<>();
		views.add(activity.getWindow().getDecorView());
		while (!views.isEmpty()) {
			View view = views.remove(0);
			if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
				return (TextView) view;
			}
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				views.add(((ViewGroup) view).getChildAt(i));
			}
		}
		throw new AssertionError("no view shows " + text);
	}

	@Test
	public void queryFromTheEntryListsTheDaysShiftsAndItsRecordRunsItAgain() {
		NewBusEntryActivity entry = entry();
		click(entry, R.id.start);
		View wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) wheels.findViewById(R.id.bus_departure_area)).setCurrentItem(2);
		((WheelView) wheels.findViewById(R.id.bus_departure_station)).setCurrentItem(1);
		// Index 2 on the area wheel and index 1 on its station wheel select the station that the
		// entry then shows.
		wheels.findViewById(R.id.departure_select_button).performClick();
		assertEquals("乐余汽车站", text(entry, R.id.start_text));
		pickDestination(entry, "上海");
		click(entry, R.id.choose_date);
		ChooseDateActivity calendar = nextStarted(entry, ChooseDateActivity.class);
		clickDay(calendar, 1);
		returnResult(entry, calendar);
		assertEquals(day(1), text(entry, R.id.start_date));
		assertEquals(weekday(1), text(entry, R.id.weekday));

		click(entry, R.id.query_bus_button);
		NewBusQueryTicketActivity query = nextStarted(entry, NewBusQueryTicketActivity.class);
		assertShowsShiftsOf(query, 1);
		View shift = row(query.findViewById(R.id.train_list), 0);
		// One row carries the shift number, departure time, both stations, seats left and price.
		assertEquals(asList("LY0620SH", "06:20", "乐余汽车站", "上海", "余票：45", "￥66.00"), asList(
				text(shift, R.id.shift), text(shift, R.id.starttime), text(shift, R.id.onstation),
				text(shift, R.id.offstation), text(shift, R.id.availablenum), text(shift, R.id.ticket_price)));

		backToEntry();
		ListView records = entry.findViewById(R.id.latest_query_list);
		// The query was kept as one record, and clicking it reruns the query for the same day.
		assertEquals(asList("乐余汽车站"), rowTexts(records, R.id.select_start_station));
		assertEquals(asList("上海"), rowTexts(records, R.id.query_record));
		clickRow(records, 0);
		NewBusQueryTicketActivity again = nextStarted(entry, NewBusQueryTicketActivity.class);
		assertShowsShiftsOf(again, 1);
		assertEquals(asList("LY0620SH"), shifts(again));

		backToEntry();
		pickDestination(entry, "合肥");
		click(entry, R.id.query_bus_button);
		NewBusQueryTicketActivity none = nextStarted(entry, NewBusQueryTicketActivity.class);
		// The toast is polled because it only comes after the query's answer; the list stays
		// empty.
		waitFor(() -> "未查到相关车次。".equals(toast()));
		assertEquals(0, rowCount(none, R.id.train_list));
	}

	@Test
	public void informationAndContactsOpenFromTheEntryAndQueryScreens() {
		NewBusEntryActivity entry = entry();
		// These links are found by their text; the information text is checked only at its start,
		// and the contacts text only for being non-empty.
		viewWithText(entry, "购票须知").performClick();
		NewInformationActivity information = nextStarted(entry, NewInformationActivity.class);
		assertEquals("购票须知", text(information, R.id.date));
		assertTrue(text(information, R.id.contentView).startsWith("1. 可预订今天起14天内"));
		click(information, R.id.know);
		assertTrue(information.isFinishing());

		viewWithText(entry, "联系我们").performClick();
		NewContactsActivity contacts = nextStarted(entry, NewContactsActivity.class);
		assertEquals("联系我们", text(contacts, R.id.date));
		assertFalse(text(contacts, R.id.contentView).isEmpty());

		NewBusQueryTicketActivity query = queryScreen("上海", 0);
		viewWithText(query, "购票须知").performClick();
		assertEquals("购票须知", text(nextStarted(query, NewInformationActivity.class), R.id.date));
	}

	/**
	 * Bookable days run from today to today+13, fourteen in all. The days just outside, one before
	 * and one after, are never handed back.
	 */
	@Test
	public void calendarHandsBackOnlyTodayToTodayPlus13() {
		assertNull(pickDay(-1));
		assertEquals(day(0), pickDay(0));
		assertEquals(day(13), pickDay(13));
		assertNull(pickDay(14));
	}

	/**
	 * Each arrow moves one day. Stepping outside the window shows an alert, and the shown day and
	 * its shifts stay as they were.
	 */
	@Test
	public void queryArrowsMoveTheDayWithinTodayToTodayPlus13() {
		NewBusQueryTicketActivity query = queryScreen("上海", 1);
		click(query, R.id.left_button);
		assertShowsShiftsOf(query, 0);
		click(query, R.id.left_button);
		assertEquals("不能选择今天之前的日期", awaitAlert());
		assertShowsShiftsOf(query, 0);

		query = queryScreen("上海", 12);
		click(query, R.id.right_button);
		assertShowsShiftsOf(query, 13);
		click(query, R.id.right_button);
		assertEquals("之后的票还不能够预订", awaitAlert());
		assertShowsShiftsOf(query, 13);
	}

	@Test
	public void lastThreeQueriesAreKeptNewestFirstAndARepeatMovesToTheTop() {
		NewBusEntryActivity entry = entry();
		ListView records = entry.findViewById(R.id.latest_query_list);
		for (String destination : asList("上海", "苏州", "无锡", "南京")) {
			pickDestination(entry, destination);
			click(entry, R.id.query_bus_button);
			nextStarted(entry, NewBusQueryTicketActivity.class);
			backToEntry();
		}
		// Four queries keep only the three newest, newest first, so the first destination drops
		// out.
		assertEquals(asList("南京", "无锡", "苏州"), rowTexts(records, R.id.query_record));

		pickDestination(entry, "苏州");
		click(entry, R.id.query_bus_button);
		// A quick second tap saves the query again before the entry comes back to the front.
		click(entry, R.id.query_bus_button);
		backToEntry();
		// The repeated destination is kept once, even though it was saved twice, and moves to the
		// top.
		assertEquals(asList("苏州", "南京", "无锡"), rowTexts(records, R.id.query_record));

		clickRow(records, 2);
		backToEntry();
		// Running the record at index 2 moves it to the top.
		assertEquals(asList("无锡", "苏州", "南京"), rowTexts(records, R.id.query_record));
		// A new entry screen shows the same order, so the records outlive the screen.
		assertEquals(asList("无锡", "苏州", "南京"), rowTexts(entry().findViewById(R.id.latest_query_list), R.id.query_record));
	}

	@Test
	public void graberSetsTheReadyFlagOnlyWhenTheListIsNotEmpty() throws Exception {
		UserSession session = UserSession.getInstance();
		session.setBusAreaReady(false);
		// Two calls in a row must send a single request. Splitting the log with limit -1 keeps
		// trailing empty pieces, so the piece count minus one equals the number of times the path
		// appears.
		graber.startGraber();
		graber.startGraber();
		waitFor(() -> !graber.isGrabbing());
		assertTrue(session.isBusAreaReady());
		assertEquals(4, session.getNewBusAreaList().size());
		assertEquals("张家港车站", ((NewBusArea) session.getNewBusAreaList().get(0)).getBusStationList().get(0).toString());
		assertEquals(1, server.log().split("/BUS_GET_AREA", -1).length - 1);

		session.setBusAreaReady(false);
		server.stop();
		// The server is restarted with one area that has no stations. The request is then logged
		// with 000000, but the ready flag must stay unset.
		Path seed = Files.createTempFile("seed", ".json");
		Files.write(seed, "{\"bus\":{\"areas\":[{\"name\":\"金港镇\",\"code\":\"320582101\",\"stations\":[]}]}}".getBytes(StandardCharsets.UTF_8));
		System.setProperty("stub.seed", seed.toString());
		try {
			server = CityServer.start(PORT);
		} finally {
			System.clearProperty("stub.seed");
			Files.delete(seed);
		}
		graber.startGraber();
		waitFor(() -> !graber.isGrabbing());
		assertTrue(server.log().contains("/BUS_GET_AREA 000000"));
		assertFalse(session.isBusAreaReady());
	}

	@Test
	public void serverDownLeavesTheReadyFlagUnsetAndTheDeparturePickerClosed() {
		UserSession.getInstance().setBusAreaReady(false);
		server.stop();
		NewBusEntryActivity entry = start(NewBusEntryActivity.class);
		waitFor(() -> !graber.isGrabbing());
		assertFalse(UserSession.getInstance().isBusAreaReady());
		click(entry, R.id.start);
		assertEquals("车站信息获取中，请稍后尝试。", toast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}
}
