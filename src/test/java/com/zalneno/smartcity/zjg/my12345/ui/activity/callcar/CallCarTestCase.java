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
	/** Lets the screen's next state query go out and waits until the information line starts with prefix. */
	protected void nextQuery(Activity screen, String prefix) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.STATE_QUERY_INTERVAL));
		waitInfo(screen, prefix);
	}

	protected void waitInfo(Activity screen, String prefix) {
		waitFor(() -> text(screen, R.id.informationDisplayText).startsWith(prefix));
	}

	/** The order id in an information line "…，订单号：1001". */
	protected long orderId(Activity screen) {
		String info = text(screen, R.id.informationDisplayText);
		return Long.parseLong(info.substring(info.indexOf("订单号：") + 4));
	}

	protected void confirm() {
		lastAlert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
