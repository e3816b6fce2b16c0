/*
 * Shared helpers for the housekeeping screens. They start the contacts list and wait for it to
 * settle, read texts and ticks from its rows, and drive taps and swipes as raw touch events. They
 * also open My Orders on the housekeeping kind and read its rows. Row lookups use the ListView's
 * visible children, so they run a frame first to get the current layout. Picked contacts live in a
 * static CommonVar list that every screen shares, which is why it is cleared before each test.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.homemarking;


import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.AppTestCase;
import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.CommonVar;
import com.zalneno.smartcity.zjg.my12345.ui.activity.MyOrdersActivity;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Housekeeping screens: the contacts list as the order form opens it, its rows, taps and swipes; My Orders' housekeeping list. */
public abstract class HomeMarkingTestCase extends AppTestCase {

	@Before
	public void noContactPicked() {
		CommonVar.selectedHmContactsList.clear();
	}

	/** The contacts list once the server's contacts are in. */
	protected HomeMarkingCommonPassenger contacts() {
		// Waits until either the list or the empty icon is visible, whichever the server's answer
		// leads to. The frame then lays the rows out.
		HomeMarkingCommonPassenger screen = start(HomeMarkingCommonPassenger.class);
		waitFor(() -> list(screen).getVisibility() == View.VISIBLE
				|| screen.findViewById(R.id.appt_no_common_patients_icon).getVisibility() == View.VISIBLE);
		frame();
		return screen;
	}

	protected ListView list(Activity screen) {
		return screen.findViewById(R.id.history_patients);
	}

	protected View row(Activity screen, int position) {
		frame();
		// A ListView only holds children for rows on screen, so the adapter position is turned
		// into a child index by subtracting the first visible position. getChildAt gives null for
		// a row that is off screen.
		return list(screen).getChildAt(position - list(screen).getFirstVisiblePosition());
	}

	/** The text of textId in every row, or the rows ticked (selected_icon shown) when textId is 0. */
	protected List<String> rows(Activity screen, int textId) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list(screen).getCount(); i++) {
			View row = row(screen, i);
			if (row == null) { // a reply handled while the row was laid out shortened the list
				break;
			}
			// An id of 0 switches to tick mode, so 0 never stands for a real text view here.
			if (textId != 0) {
				texts.add(((TextView) row.findViewById(textId)).getText().toString());
			} else if (row.findViewById(R.id.selected_icon).getVisibility() == View.VISIBLE) {
				texts.add(((TextView) row.findViewById(R.id.patient_name)).getText().toString());
			}
		}
		return texts;
	}

	protected List<String> names(Activity screen) {
		return rows(screen, R.id.patient_name);
	}

	protected List<String> ticked(Activity screen) {
		return rows(screen, 0);
	}

	protected boolean slideShown(Activity screen, int position) {
		return row(screen, position).findViewById(R.id.slide_button_ly).getVisibility() == View.VISIBLE;
	}

	/** A finger down and up on a row. */
	protected void tap(Activity screen, int position) {
		touch(screen, position, 0);
	}

	/** A finger drawn leftwards across a row. */
	protected void swipe(Activity screen, int position) {
		// A negative dx moves the finger left by a quarter of the list's width. The finger starts
		// a quarter of the way in, so it ends at the left edge: for a width of 480, it goes from
		// 120 to 0.
		touch(screen, position, -list(screen).getWidth() / 4f);
	}

	private void touch(Activity screen, int position, float dx) {
		ListView list = list(screen);
		View row = row(screen, position);
		float x = list.getWidth() * 0.25f;
		float y = row.getTop() + row.getHeight() / 2f;
		// All events share one down time and are spaced 50 ms apart, so the list sees one gesture.
		// A tap is only the down event and the up event 150 ms later.
		long time = SystemClock.uptimeMillis();
		send(list, MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		if (dx != 0) {
			send(list, MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
			send(list, MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		}
		send(list, MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, x + dx, y, 0));
		frame();
	}

	private void send(View view, MotionEvent event) {
		view.dispatchTouchEvent(event);
		// The event is recycled right after dispatch, because obtain hands out pooled events.
		event.recycle();
	}

	/** My Orders opened on the housekeeping tab, once count rows are in. */
	protected MyOrdersActivity myOrders(int count) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrdersActivity.class).putExtra("ORDER_TYPE", 2);
		MyOrdersActivity orders = start(MyOrdersActivity.class, intent);
		waitFor(() -> orderCount(orders) == count);
		return orders;
	}

	protected ListView orderList(Activity orders) {
		return orders.findViewById(R.id.my_housemaking_list);
	}

	/** The rows in the housekeeping list (without its header and footer). */
	protected int orderCount(Activity orders) {
		// The casts require the list's adapter to be a HeaderViewListAdapter. Counting the wrapped
		// adapter leaves the header and footer out.
		return ((HeaderViewListAdapter) orderList(orders).getAdapter()).getWrappedAdapter().getCount();
	}

	/** Row i of the housekeeping list as it is on the screen (the header is position 0). */
	protected View orderRow(Activity orders, int i) {
		// This calls the base class's row for a ListView, not the contacts helper above that takes
		// an Activity, and adds one for the header.
		return row(orderList(orders), i + 1);
	}

	/** The text of textId in every row of the housekeeping list. */
	protected List<String> orderTexts(Activity orders, int textId) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < orderCount(orders); i++) {
			texts.add(text(orderRow(orders, i), textId));
		}
		return texts;
	}
}
