/*
 * Checks that the bus entry screen's slide menu shows the logged-in user. Also checks that the
 * menu's account item opens AccountSettingActivity filled with the user's name, account and mobile
 * number.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.http.protocol.impl.NewHttpDepartureGraber;
import com.zalneno.smartcity.zjg.my12345.ui.activity.newbus.NewBusEntryActivity;

import org.junit.Test;

/** The slide menu's 账户设置 and the account screen with the user's details (logging out: MainActivityTest). */
public class AccountSettingActivityTest extends HomeTestCase {

	@Test
	public void menuItemOpensTheAccountWithTheUsersDetails() {
		// Logging in first fills the session that the menu and the account screen read.
		login();
		NewBusEntryActivity screen = start(NewBusEntryActivity.class);
		click(screen, R.id.user_photo);
		assertFalse(screen.slideMenuViewGroup.isMainScreenShowing());
		assertEquals("zhangsan", text(screen, R.id.menu_user_name));

		click(screen, R.id.account_settings);
		AccountSettingActivity account = nextStarted(screen, AccountSettingActivity.class);
		assertEquals("张三", text(account, R.id.user_name_input));
		assertEquals("zhangsan", text(account, R.id.account_name_input));
		assertEquals("13800138000", text(account, R.id.mobilephone_input));
		// Waits for the departure grabber to stop, so none of its requests is still running when
		// the test ends and the server stops.
		waitFor(() -> !NewHttpDepartureGraber.getInstance().isGrabbing());
	}
}
