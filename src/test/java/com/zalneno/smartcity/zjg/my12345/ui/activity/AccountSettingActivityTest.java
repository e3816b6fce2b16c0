package com.zalneno.smartcity.zjg.my12345.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.http.protocol.impl.NewHttpDepartureGraber;
import com.zalneno.smartcity.zjg.my12345.ui.activity.newbus.NewBusEntryActivity;

import org.junit.Test;

/** The slide menu's 账户设置 and the account screen: the user's details and logging out. */
public class AccountSettingActivityTest extends HomeTestCase {

	@Test
	public void menuItemOpensTheAccountWithTheUsersDetails() {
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
		waitFor(() -> !NewHttpDepartureGraber.getInstance().isGrabbing());
	}

	@Test
	public void logoutEndsTheTicketClearsTheSessionAndStopsAutoLogin() {
		login();
		AccountSettingActivity account = start(AccountSettingActivity.class);
		click(account, R.id.exit_login_button);
		assertEquals("确定要退出登录吗？", awaitAlert());
		press(DialogInterface.BUTTON_POSITIVE);

		assertTrue(account.isFinishing());
		assertFalse(UserSession.getInstance().isLogin());
		assertNull(UserSession.getInstance().getAccessTicket());
		assertTrue(account.takeBoolean("manul_logout"));
		waitFor(() -> server.log().contains("/LOGOUT 000000"));
	}

	@Test
	public void cancellingTheLogoutKeepsTheLogin() {
		login();
		AccountSettingActivity account = start(AccountSettingActivity.class);
		click(account, R.id.exit_login_button);
		awaitAlert();
		press(DialogInterface.BUTTON_NEGATIVE);

		assertFalse(account.isFinishing());
		assertTrue(UserSession.getInstance().isLogin());
		assertFalse(account.takeBoolean("manul_logout"));
	}
}
