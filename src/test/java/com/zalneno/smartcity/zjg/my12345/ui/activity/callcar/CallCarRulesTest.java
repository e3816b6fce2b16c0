/*
 * Rule checks for the taxi screens. They cover the GPS-to-Baidu coordinate conversion, and refusal
 * to send an order without a position or a destination. They also cover the order states, with
 * cancelling refused once an order is dispatched, and the contact form's checks, which run in a
 * fixed order before the GPS prompt.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.callcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.ui.activity.callcar.util.BaiduMapUtils;

import org.junit.Test;

public class CallCarRulesTest extends CallCarTestCase {
	@Test
	public void gpsPointConvertsToBaiduByThePublishedFormulas() {
		// WGS-84 (39.915, 116.404) is GCJ-02 (39.91640428150164, 116.41024449916938), then BD-09 below
		LatLng point = BaiduMapUtils.convertPointGpsToBaidu(39.915, 116.404);
		// Both coordinates must match to within 1e-9.
		assertEquals(39.922699552216216, point.latitude, 1e-9);
		assertEquals(116.41662724378733, point.longitude, 1e-9);
	}

	@Test
	public void noOrderIsSentWithoutPositionOrDestination() {
		login();
		// deviceAt has not been called, so the screen has no fix here.
		MainActivity screen = start(MainActivity.class);
		// no fix on the device: the start address alone gives no position
		type(screen, R.id.addressEdit, "杨舍镇人民中路100号");
		type(screen, R.id.destEdit, "张家港火车站");
		click(screen, R.id.submitButton);
		assertEquals("尚未获取到您的位置，请先定位", toast());

		deviceAt(31.8750, 120.5530, "杨舍镇", "人民中路", "100号");
		click(screen, R.id.getLocationButton);
		waitInfo(screen, "您的起点：");
		// A destination of only spaces counts as empty.
		type(screen, R.id.destEdit, "  ");
		click(screen, R.id.submitButton);
		assertEquals("请输入目的地", toast());
		// Idling the looper lets any pending send run before the server is checked for orders.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.taxi.orders().isEmpty());
	}

	@Test
	public void orderStatesShownAndCancelRefusedOnceDispatched() {
		MainActivity screen = locatedScreen();
		long first = sendOrder(screen, "张家港火车站");
		// Sending stays disabled while an order is outstanding.
		assertFalse(screen.findViewById(R.id.submitButton).isEnabled());
		// Ending with 3 shows as 无供; sending is re-enabled and cancelling is disabled.
		server.taxi.end(first, 3);
		nextQuery(screen, "无供，订单号：" + first);
		assertTrue(screen.findViewById(R.id.submitButton).isEnabled());
		assertFalse(screen.findViewById(R.id.cancelButton).isEnabled());

		click(screen, R.id.submitButton);
		waitFor(() -> text(screen, R.id.informationDisplayText).startsWith("调派中") && orderId(screen) != first);
		long second = orderId(screen);
		// dispatched before the screen's next query: cancelling is refused and the car shows
		server.taxi.dispatch(second, "苏E54321", "13912345678");
		click(screen, R.id.cancelButton);
		awaitAlert();
		confirm();
		assertEquals("订单已调派，无法取消", awaitAlert());
		waitInfo(screen, "已调派，车牌号：苏E54321");
		assertTrue(screen.findViewById(R.id.callDriver).isEnabled());
	}

	@Test
	public void contactsAreCheckedInOrderThenGpsIsOffered() {
		login();
		PhoneCallCarContactsConfirm contacts = start(PhoneCallCarContactsConfirm.class);
		// The checks run name first, then phone empty, then phone format. Each failure shows its
		// own toast and starts nothing.
		type(contacts, R.id.et_phone_call_car_contacts_name, " ");
		click(contacts, R.id.btn_phone_call_car_confirm);
		assertEquals("请输入姓名！", toast());
		type(contacts, R.id.et_phone_call_car_contacts_name, "张三");
		type(contacts, R.id.et_phone_call_car_contacts_phone, "");
		click(contacts, R.id.btn_phone_call_car_confirm);
		assertEquals("请输入手机号码！", toast());
		type(contacts, R.id.et_phone_call_car_contacts_phone, "18412345678");
		click(contacts, R.id.btn_phone_call_car_confirm);
		assertEquals("手机号码格式不正确！", toast());
		assertNull(shadowOf(contacts).getNextStartedActivity());

		// With GPS off, confirming prompts to turn it on; declining still opens the page with the
		// phone number.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		type(contacts, R.id.et_phone_call_car_contacts_phone, "13800138000");
		click(contacts, R.id.btn_phone_call_car_confirm);
		assertEquals("GPS未打开，打开GPS定位更精准，是否打开?", awaitAlert());
		lastAlert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		PhoneCallCarActivity web = nextStarted(contacts, PhoneCallCarActivity.class);
		assertEquals("13800138000", web.getIntent().getStringExtra("phoneNo"));
	}
}
