/*
 * Base for the home, news and account screen tests, adding a way to answer the alert that
 * awaitAlert last returned.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalneno.smartcity.zjg.my12345.AppTestCase;


/** Home, news and account screens: answering the last alert, list rows as they are on the screen. */
public abstract class HomeTestCase extends AppTestCase {

	/** Presses a button (DialogInterface.BUTTON_*) of the last alert and lets its listener run. */
	protected void press(int which) {
		// lastAlert must already have been set by awaitAlert; idling then runs the button's
		// listener.
		lastAlert.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
