/*
 * Helpers shared by the taxi tests, all built on MainActivity's information line. They wait for a
 * prefix on it and read the order id at its end. nextQuery advances the main looper by the
 * screen's query interval so one state query goes out.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.callcar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.zalneno.smartcity.zjg.my12345.AppTestCase;
import com.zalneno.smartcity.zjg.my12345.R;


import java.time.Duration;

/** Call-a-car screens: the device's fix and address, the screen's information line, the state query. */
public abstract class CallCarTestCase extends AppTestCase {
	/** Logged in, with the device at 人民中路100号: the taxi screen once it has located. */
	protected MainActivity locatedScreen() {
		// The device fix is set before the screen starts, so it can locate as soon as it opens.
		deviceAt(31.8750, 120.5530, "杨舍镇", "人民中路", "100号");
		login();
		MainActivity screen = start(MainActivity.class);
		waitInfo(screen, "您的起点：");
		return screen;
	}

	/** Sends an order to destination; its id once the screen shows it dispatching. */
	protected long sendOrder(MainActivity screen, String destination) {
		type(screen, R.id.destEdit, destination);
		click(screen, R.id.submitButton);
		waitInfo(screen, "调派中");
		return orderId(screen);
	}

	/** Lets the screen's next state query go out and waits until the information line starts with prefix. */
	protected void nextQuery(Activity screen, String prefix) {
		// Advancing by exactly one interval runs the screen's next scheduled query.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.STATE_QUERY_INTERVAL));
		waitInfo(screen, prefix);
	}

	protected void waitInfo(Activity screen, String prefix) {
		waitFor(() -> text(screen, R.id.informationDisplayText).startsWith(prefix));
	}

	/** The order id in an information line "…，订单号：1001". */
	protected long orderId(Activity screen) {
		String info = text(screen, R.id.informationDisplayText);
		// Adding 4 skips the four-character marker and parses the rest: "调派中，订单号：1001" gives 1001.
		// Text after the digits makes the parse throw NumberFormatException.
		return Long.parseLong(info.substring(info.indexOf("订单号：") + 4));
	}

	protected void confirm() {
		lastAlert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the work triggered by the button run before the caller checks its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
