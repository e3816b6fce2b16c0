/*
 * Drives the launcher screen under Robolectric against the test server from HomeTestCase and
 * checks what each tap shows or starts. Helpers read the queue of started screens, seed a stored
 * login the way the login screen leaves it, and count requests in the server log, so a test can
 * prove a request was never sent. Tests that need a logged-in home seed the stored login before
 * starting MainActivity, then wait for the user name as the sign that auto-login has answered.
 * UserSession is a process-wide singleton read through getInstance(), so each test sets or clears
 * it explicitly before asserting on it.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.utils.AlgorithmUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The launcher: the grid, the news ticker, auto-login, the version check, the slide menu with the
 * account and password screens, and back.
 */
public class MainActivityTest extends HomeTestCase {
	/**
	 * The first title in the test server's news list. Seeing it in the ticker marks the news
	 * request as answered, and a tap on the ticker at that moment opens this item.
	 */
	private static final String FIRST_NEWS = "市民服务热线受理时间调整的通知";

	/** The next screen a screen started: its class name, and the start is taken off the queue. */
	private String started(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Stored login of zhangsan as the login screen leaves it, with a fresh process's empty session. */
	private void storedLogin(String password) {
		// login() leaves zhangsan's session in place. Saving the SHA-1 of the given password
		// through a LoginActivity instance stores it as the login screen does, and clearing the
		// session afterwards means any login seen after the next start came from these stored
		// values.
		login();
		start(LoginActivity.class).saveString("password", AlgorithmUtil.SHA1(password));
		UserSession.getInstance().clear();
	}

	private int count(String text) {
		// Pattern.quote makes the text match literally, so '/' and spaces need no escaping, and
		// find() walks the non-overlapping matches over the whole log; two logged logins give 2
		// for "/LOGIN ". Callers compare a count taken before with one taken after, so earlier
		// requests in the log do not matter.
		Matcher m = Pattern.compile(Pattern.quote(text)).matcher(server.log());
		int n = 0;
		while (m.find()) {
			n++;
		}
		return n;
	}

	/** Waits until the ticker shows the first news title: the news request has been answered. */
	private void awaitNews(MainActivity home) {
		waitFor(() -> FIRST_NEWS.equals(text(home, R.id.notifications)));
	}

	private MainActivity loggedInHome() {
		storedLogin("123456");
		MainActivity home = start(MainActivity.class);
		// The user name appearing is the sign that auto-login has answered, so after this wait the
		// returned home is logged in.
		waitFor(() -> "zhangsan".equals(text(home, R.id.home_user_name)));
		return home;
	}

	private boolean noAlert() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly; the
			// auto-login progress dialog must not count as an alert. Only dialogs still showing
			// count.
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
				return false;
			}
		}
		return true;
	}

	// 1. Start

	@Test
	public void startShowsTheUnloggedHomeTheNewsAndEachTileOpensItsScreen() {
		MainActivity home = start(MainActivity.class);
		assertEquals("", text(home, R.id.home_user_name));
		assertEquals(View.GONE, home.findViewById(R.id.home_user_right_prompt).getVisibility());
		awaitNews(home);

		click(home, R.id.convenient_news);
		assertEquals(ConvenientNewsActivity.class.getName(), started(home));
		click(home, R.id.citizen_help);
		assertEquals("com.zalneno.smartcity.zjg.my12345.ui.activity.microcosmic.MicrocosmicListActivity", started(home));
		click(home, R.id.bus_booking);
		assertEquals("com.zalneno.smartcity.zjg.my12345.ui.activity.newbus.NewBusEntryActivity", started(home));
		click(home, R.id.order_registering);
		assertEquals("com.zalneno.smartcity.zjg.my12345.ui.activity.new_appointment.NewApptMainActivity", started(home));
		click(home, R.id.home_user_header);
		assertEquals(LoginActivity.class.getName(), started(home));
		// Housekeeping and taxi are the tiles gated on login. Each shows the not-logged-in alert,
		// and its positive button leads to LoginActivity rather than to the tile's own screen.
		for (int tile : new int[] { R.id.homemarking_service, R.id.photo_car }) {
			click(home, tile);
			assertEquals("您尚未登录，请先登录", awaitAlert());
			press(DialogInterface.BUTTON_POSITIVE);
			assertEquals(LoginActivity.class.getName(), started(home));
		}
	}

	@Test
	public void loggedInTheHousekeepingAndTaxiTilesOpenTheirScreens() {
		// These are the same two tiles, now opening their own screens because loggedInHome has
		// auto-logged in zhangsan.
		MainActivity home = loggedInHome();
		click(home, R.id.homemarking_service);
		assertEquals("com.zalneno.smartcity.zjg.my12345.ui.activity.homemarking.HomeMarkingMainActivity", started(home));
		click(home, R.id.photo_car);
		assertEquals("com.zalneno.smartcity.zjg.my12345.ui.activity.callcar.MainActivity", started(home));
	}

	@Test
	public void tickerCyclesTheFirstThreeTitles() {
		MainActivity home = start(MainActivity.class);
		awaitNews(home);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			// Each call moves the ticker one title on. Starting from FIRST_NEWS, the fourth call
			// lands back on the second title, so the cycle is three titles long.
			home.displayNotificationMessage(2500);
			shown.add(text(home, R.id.notifications));
		}
		assertEquals(List.of("春季流感预防小贴士", "城区部分道路施工期间公交线路临时调整", FIRST_NEWS, "春季流感预防小贴士"), shown);
	}

	// 2. Auto-login

	@Test
	public void storedLoginLogsInByItself() {
		storedLogin("123456");
		MainActivity home = start(MainActivity.class);
		waitFor(() -> "zhangsan".equals(text(home, R.id.home_user_name)));
		assertTrue(UserSession.getInstance().isLogin());
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_user_right_prompt).getVisibility());
	}

	@Test
	public void refusedStoredPasswordStaysLoggedOutSilently() {
		// This stores the hash of a password the server refuses for zhangsan. Auto-login is still
		// attempted, shown by a progress dialog at once, and must fail without telling the user.
		storedLogin("000000");
		MainActivity home = start(MainActivity.class);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// Waiting for the progress dialog to close marks the refused login as answered before the
		// logged-out state and the absence of any alert are checked.
		waitFor(() -> !progress.isShowing());
		assertFalse(UserSession.getInstance().isLogin());
		assertEquals("", text(home, R.id.home_user_name));
		assertTrue(noAlert());
	}

	@Test
	public void noAutoLoginAfterAManualLogoutOrWithoutAStoredPassword() {
		storedLogin("123456");
		// First case: the manul_logout flag is set while a valid hash is stored. The login count
		// taken next is the baseline that both starts below must leave unchanged.
		start(LoginActivity.class).saveBoolean("manul_logout", true);
		int logins = count("/LOGIN ");
		awaitNews(start(MainActivity.class));
		start(LoginActivity.class).saveBoolean("manul_logout", false);
		// Second case: the flag is cleared but the stored password is emptied. awaitNews on each
		// start gives the screen time to send any request before the counts are compared.
		start(LoginActivity.class).saveString("password", "");
		awaitNews(start(MainActivity.class));
		assertEquals(logins, count("/LOGIN "));
		assertFalse(UserSession.getInstance().isLogin());
	}

	// 3. News from the ticker

	@Test
	public void tickerTapOpensTheShownItem() {
		MainActivity home = start(MainActivity.class);
		awaitNews(home);
		// The ticker passes the shown item's title and its HTML body to ConvenientNewsInfo as the
		// "title" and "context" extras.
		click(home, R.id.notifications);
		Intent info = shadowOf(home).getNextStartedActivity();
		assertEquals(ConvenientNewsInfo.class.getName(), info.getComponent().getClassName());
		assertEquals(FIRST_NEWS, info.getStringExtra("title"));
		assertEquals("<p>即日起，市民服务热线实行7×24小时人工受理，节假日照常服务。</p>", info.getStringExtra("context"));
	}

	// 4. Version

	@Test
	public void startOffersANewerVersion() {
		// Publishes versionCode 2, newer than the app's 1, so the start-up check offers it. The
		// positive button opens the relative download path as a full URL on the local test server.
		server.home.release(2, "1.1", "/download/app-1.1.apk");
		MainActivity home = start(MainActivity.class);
		assertEquals("发现新版本1.1，是否下载？", awaitAlert());
		press(DialogInterface.BUTTON_POSITIVE);
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1:" + PORT + "/download/app-1.1.apk", browser.getDataString());
	}

	// 5. Slide menu, account, password, logout

	@Test
	public void headerOpensTheMenuAndMyOrdersOpensOnTheScreensOrderType() {
		MainActivity home = loggedInHome();
		click(home, R.id.home_user_header);
		// isMainScreenShowing returning false means the slide menu is open, and its header shows
		// the session's user name.
		assertFalse(home.slideMenuViewGroup.isMainScreenShowing());
		assertEquals("zhangsan", text(home, R.id.menu_user_name));
		click(home, R.id.my_orders);
		Intent orders = shadowOf(home).getNextStartedActivity();
		assertEquals(MyOrdersActivity.class.getName(), orders.getComponent().getClassName());
		assertEquals(0, orders.getExtras().getInt("ORDER_TYPE"));

		// The ORDER_TYPE extra follows the screen's order id: 0 by default, and 2 after
		// setOrderid(2).
		home.setOrderid(2);
		click(home, R.id.my_orders);
		assertEquals(2, shadowOf(home).getNextStartedActivity().getExtras().getInt("ORDER_TYPE"));
	}

	@Test
	public void passwordChangeRefusesTheOldPasswordAtLogin() {
		MainActivity home = loggedInHome();
		click(home, R.id.home_user_header);
		click(home, R.id.account_settings);
		AccountSettingActivity account = nextStarted(home, AccountSettingActivity.class);
		assertEquals("张三", text(account, R.id.user_name_input));
		click(account, R.id.btn_goto_modify_pwd);
		ModifyPasswordActivity modify = nextStarted(account, ModifyPasswordActivity.class);
		type(modify, R.id.et_forgot_password_original_pwd, "123456");
		type(modify, R.id.et_forgot_password_new_pwd, "abc12345");
		type(modify, R.id.et_forgot_password_new_pwd_confirm, "abc12345");
		click(modify, R.id.btn_forgot_password_reset);
		assertEquals("您的密码已修改成功", awaitAlert());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(modify.isFinishing());
		Intent main = shadowOf(modify).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// On success the stored hash is replaced with the SHA-1 of the new password, the same form
		// storedLogin writes.
		assertEquals(AlgorithmUtil.SHA1("abc12345"), modify.takeString("password"));

		// The server now rejects the old password, so a fresh login screen given 123456 gets the
		// wrong-credentials alert.
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.user_name_text, "zhangsan");
		type(login, R.id.password_text, "123456");
		click(login, R.id.login_button);
		assertEquals("用户名或密码错误", awaitAlert());
	}

	@Test
	public void wrongOriginalShowsTheServersMessageAndShortPasswordsAreRefused() {
		loggedInHome();
		ModifyPasswordActivity modify = start(ModifyPasswordActivity.class);
		type(modify, R.id.et_forgot_password_original_pwd, "123456");
		type(modify, R.id.et_forgot_password_new_pwd, "abc12");
		type(modify, R.id.et_forgot_password_new_pwd_confirm, "abc12");
		click(modify, R.id.btn_forgot_password_reset);
		// A five-character new password is refused on the device with a toast. The next attempt
		// passes the length check and fails on the server's answer about the original password.
		assertEquals("密码不能少于6位!", toast());

		type(modify, R.id.et_forgot_password_original_pwd, "999999");
		type(modify, R.id.et_forgot_password_new_pwd, "abc12345");
		type(modify, R.id.et_forgot_password_new_pwd_confirm, "abc12345");
		click(modify, R.id.btn_forgot_password_reset);
		assertEquals("原密码错误", awaitAlert());
		// Neither attempt sent the password-update request, so the original-password error is
		// reported without any update being made.
		assertFalse(server.log().contains("/FORGOT_PASSWORD_UPDATE"));
	}

	@Test
	public void logoutEndsTheTicketShowsTheHomeLoggedOutAndTheNextStartStaysSo() {
		storedLogin("123456");
		// The home is built with a controller rather than start() so that this same instance can
		// be paused and resumed after the logout and its logged-out state checked.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity home = controller.get();
		waitFor(() -> "zhangsan".equals(text(home, R.id.home_user_name)));
		AccountSettingActivity account = start(AccountSettingActivity.class);
		click(account, R.id.exit_login_button);
		assertEquals("确定要退出登录吗？", awaitAlert());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(account.isFinishing());
		// Confirming the logout clears the session's ticket, sets the manul_logout flag and sends
		// the logout request, which the wait below looks for in the server log.
		assertNull(UserSession.getInstance().getAccessTicket());
		assertTrue(account.takeBoolean("manul_logout"));
		waitFor(() -> server.log().contains("/LOGOUT 000000"));
		// Pausing and resuming the kept home makes it show the logged-out header.
		controller.pause().resume();
		assertEquals("", text(home, R.id.home_user_name));
		assertEquals(View.GONE, home.findViewById(R.id.home_user_right_prompt).getVisibility());

		// With manul_logout now set, a new start must send no further login request.
		int logins = count("/LOGIN ");
		MainActivity next = start(MainActivity.class);
		awaitNews(next);
		assertEquals(logins, count("/LOGIN "));
		assertEquals("", text(next, R.id.home_user_name));
	}

	// 6. Back

	@Test
	public void backClosesTheMenuFirstThenAsksAndExitsWithTheNextStartLoggingInAgain() {
		MainActivity home = loggedInHome();
		click(home, R.id.home_user_header);
		// With the menu open, the first back only closes it; the exit question comes on the next
		// back.
		home.onBackPressed();
		assertTrue(home.slideMenuViewGroup.isMainScreenShowing());
		assertFalse(home.isFinishing());

		home.onBackPressed();
		assertEquals("是否退出？", awaitAlert());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());
		home.onBackPressed();
		awaitAlert();
		// Exiting ends the session and sends the logout request. Unlike the account screen's
		// logout it does not stop auto-login, so the next start below logs zhangsan in again.
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
		assertFalse(UserSession.getInstance().isLogin());
		waitFor(() -> server.log().contains("/LOGOUT 000000"));

		MainActivity next = start(MainActivity.class);
		waitFor(() -> "zhangsan".equals(text(next, R.id.home_user_name)));
	}

	@Test
	public void backLoggedOutExitsAtOnce() {
		MainActivity home = start(MainActivity.class);
		// When logged out, back finishes the screen at once, with no question and no other screen
		// started.
		home.onBackPressed();
		assertTrue(home.isFinishing());
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
