package com.zalneno.smartcity.zjg.my12345.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zalneno.smartcity.zjg.my12345.AppTestCase;

import java.time.Duration;

/** Home, news and account screens: answering the last alert, list rows as they are on the screen. */
public abstract class HomeTestCase extends AppTestCase {

	/** Presses a button (DialogInterface.BUTTON_*) of the last alert and lets its listener run. */
	protected void press(int which) {
		lastAlert.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Row position of a list as it is on the screen, scrolled to when out of sight. */
	protected View row(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}
}
