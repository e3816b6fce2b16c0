/*
 * Shows a month calendar grid and returns a date only when it falls inside the booking window that
 * starts today. The only state is today and showMonth. The previous and next buttons move
 * showMonth one month at a time, and updateCalendar rebuilds the cells and button states after
 * every move. The static helpers compare dates only on copies normalized to midnight, so the
 * caller's Calendars are never changed. A tapped bookable day is formatted and sent back through
 * setResult.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.newbus;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.ui.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 选择乘车日期：按月显示日历，只能选择今天起14天内（今天至今天+13）的日期
 */
public class ChooseDateActivity extends BaseActivity {

	/** 可预订的天数（含今天） */
	public static final int BOOKABLE_DAYS = 14;

	/**
	 * Indexed by DAY_OF_WEEK minus 1, because Calendar numbers Sunday as 1 through Saturday as 7.
	 */
	private static final String[] WEEK_NUMBER = new String[] { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	private View prevMonthButton;
	private View nextMonthButton;
	private View leftImg;
	private View rightImg;
	private TextView dayMessage;
	private GridView calendarGrid;
	private CalendarAdapter calendarAdapter;

	// 今天（0点）
	private Calendar today;
	// 当前显示月份的1号
	private Calendar showMonth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_date);

		// Normalizing today to midnight lets isBookable compare whole days without the current
		// time of day affecting the result.
		today = dayStart(Calendar.getInstance());
		showMonth = (Calendar) today.clone();
		// Pinning showMonth to the 1st gives updateCalendar the weekday of the first cell. It also
		// stops add(MONTH) from clamping a day such as the 31st.
		showMonth.set(Calendar.DAY_OF_MONTH, 1);

		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		prevMonthButton = findViewById(R.id.btn_prev_month);
		nextMonthButton = findViewById(R.id.btn_next_month);
		leftImg = findViewById(R.id.left_img);
		rightImg = findViewById(R.id.right_img);
		dayMessage = (TextView) findViewById(R.id.day_message);
		calendarGrid = (GridView) findViewById(R.id.calendar_main);

		prevMonthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// updateCalendar also disables the buttons, but the check is repeated here so a
				// click can never move outside the bookable months.
				if (hasPrevMonth(today, showMonth)) {
					showMonth.add(Calendar.MONTH, -1);
					updateCalendar();
				}
			}
		});
		nextMonthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasNextMonth(today, showMonth)) {
					showMonth.add(Calendar.MONTH, 1);
					updateCalendar();
				}
			}
		});

		calendarAdapter = new CalendarAdapter();
		calendarGrid.setAdapter(calendarAdapter);
		calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Calendar day = calendarAdapter.getItem(position);
				// Blank cells are null, and past or too-distant days fail isBookable, so taps on
				// them do nothing. The adapter's isEnabled applies the same rule.
				if (day != null && isBookable(today, day)) {
					returnDate(day);
				}
			}
		});

		updateCalendar();
	}

	/**
	 * 是否可以预订：today为今天，day在今天至今天+13之间（按天比较）
	 */
	public static boolean isBookable(Calendar today, Calendar day) {
		// Example: with today on day 25 of a 31-day month, first is day 25 and last is day 7 of
		// the next month (25 + 13 = 38, minus 31). Both ends count as bookable, because only dates
		// before first or after last are excluded.
		Calendar first = dayStart(today);
		Calendar last = lastBookableDay(today);
		Calendar target = dayStart(day);
		return !target.before(first) && !target.after(last);
	}

	/**
	 * 最后一个可预订日：今天+13
	 */
	public static Calendar lastBookableDay(Calendar today) {
		Calendar last = dayStart(today);
		// Calendar rolls the month and the year over by itself when the added days pass the end of
		// the month.
		last.add(Calendar.DAY_OF_MONTH, BOOKABLE_DAYS - 1);
		return last;
	}

	/**
	 * 显示月份之前是否还有可预订的日期（即显示月份在今天所在月份之后）
	 */
	public static boolean hasPrevMonth(Calendar today, Calendar month) {
		// Example: when today falls in December, showing the next January gives (year+1)*12+0,
		// which is one more than year*12+11, so going back is allowed.
		return monthIndex(month) > monthIndex(today);
	}

	/**
	 * 显示月份之后是否还有可预订的日期（即显示月份在最后可预订日所在月份之前）
	 */
	public static boolean hasNextMonth(Calendar today, Calendar month) {
		// The window is fourteen days, so the last bookable day is at most one month after today
		// and at most one forward step is ever possible.
		return monthIndex(month) < monthIndex(lastBookableDay(today));
	}

	private static int monthIndex(Calendar calendar) {
		// Calendar numbers months 0 to 11, so this index grows by exactly one per month, including
		// across a year boundary.
		return calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
	}

	private static Calendar dayStart(Calendar calendar) {
		// Works on a clone so the caller's Calendar keeps its time fields.
		Calendar day = (Calendar) calendar.clone();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}

	private void returnDate(Calendar day) {
		// Locale.CHINA pins the formatting locale whatever the device uses. The result holds the
		// "yyyy-MM-dd" string under "choosedate" and the weekday name under "week".
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Intent intent = new Intent();
		intent.putExtra("week", WEEK_NUMBER[day.get(Calendar.DAY_OF_WEEK) - 1]);
		intent.putExtra("choosedate", format.format(day.getTime()));
		setResult(RESULT_OK, intent);
		finish();
	}

	private void updateCalendar() {
		dayMessage.setText(showMonth.get(Calendar.YEAR) + "年" + (showMonth.get(Calendar.MONTH) + 1) + "月");
		boolean hasPrev = hasPrevMonth(today, showMonth);
		boolean hasNext = hasNextMonth(today, showMonth);
		prevMonthButton.setEnabled(hasPrev);
		leftImg.setVisibility(hasPrev ? View.VISIBLE : View.INVISIBLE);
		nextMonthButton.setEnabled(hasNext);
		rightImg.setVisibility(hasNext ? View.VISIBLE : View.INVISIBLE);

		// 第一格为1号所在周的周日，1号之前的格子为空
		List<Calendar> days = new ArrayList<Calendar>();
		// Example: if the 1st is a Wednesday, DAY_OF_WEEK is 4 and SUNDAY is 1, so three null
		// cells come before the 1st.
		int blank = showMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		for (int i = 0; i < blank; i++) {
			days.add(null);
		}
		int dayCount = showMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < dayCount; i++) {
			Calendar day = (Calendar) showMonth.clone();
			// Each cell is a clone of the 1st moved forward i days, giving days 1 to dayCount,
			// each with its own Calendar object.
			day.add(Calendar.DAY_OF_MONTH, i);
			days.add(day);
		}
		calendarAdapter.setDays(days);
	}

	private class CalendarAdapter extends BaseAdapter {

		private List<Calendar> days = new ArrayList<Calendar>();

		public void setDays(List<Calendar> days) {
			this.days = days;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return days.size();
		}

		@Override
		public Calendar getItem(int position) {
			return days.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Disabled cells do not react to taps. Returning false from areAllItemsEnabled makes
			// the grid ask this method for each position.
			Calendar day = days.get(position);
			return day != null && isBookable(today, day);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView dayView;
			if (convertView instanceof TextView) {
				dayView = (TextView) convertView;
			} else {
				dayView = new TextView(ChooseDateActivity.this);
				// 48 is scaled by the screen density, so cells have the same physical height on
				// every screen.
				int height = (int) (48 * getResources().getDisplayMetrics().density);
				dayView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
				dayView.setGravity(Gravity.CENTER);
				dayView.setTextSize(16);
			}
			Calendar day = days.get(position);
			// A recycled cell may still carry an earlier day's text and background, so blank cells
			// reset both.
			if (day == null) {
				dayView.setText("");
				dayView.setBackgroundResource(0);
				return dayView;
			}
			dayView.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
			if (isBookable(today, day)) {
				dayView.setBackgroundResource(R.drawable.calendar_item_default_bg);
				// Today is matched by year and day of year and gets its own text color inside the
				// bookable range.
				if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
						&& day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
					dayView.setTextColor(getResources().getColor(R.color.ToDayText));
				} else {
					dayView.setTextColor(getResources().getColor(R.color.Text));
				}
			} else {
				// Days outside the window still show their number, but with no background and the
				// noMonth color.
				dayView.setBackgroundResource(0);
				dayView.setTextColor(getResources().getColor(R.color.noMonth));
			}
			return dayView;
		}
	}
}
