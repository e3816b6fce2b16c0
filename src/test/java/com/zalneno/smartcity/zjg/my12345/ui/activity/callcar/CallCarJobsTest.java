/*
 * End-to-end taxi jobs against the test server. The tests book from a located screen, follow
 * dispatch through to calling the driver, cancel a second order, re-send an old order handed over
 * from My Orders, and open the phone-booking web page with the user's contact. Server state is
 * read and changed through server.taxi, and the screen's state is read from its information line
 * using the CallCarTestCase helpers. Coordinates stored on the server are compared with the
 * device's GPS values within 1e-6.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.callcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.webkit.WebView;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.ui.activity.callcar.entiry.TaxiOrder;
import com.zalneno.smartcity.zjg.my12345.ui.activity.callcar.util.BaiduMapUtils;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URLEncoder;

public class CallCarJobsTest extends CallCarTestCase {
	@Test
	public void callCarDispatchCallDriverThenCancelSecondOrder() {
		MainActivity screen = locatedScreen();
		assertEquals("杨舍镇人民中路100号", text(screen, R.id.addressEdit));

		// The first order's id is kept so later waits can tell the second order apart from it.
		long first = sendOrder(screen, "张家港火车站");
		JsonObject order = server.taxi.order(first);
		assertEquals("13800138000", order.get("phone").getAsString());
		assertEquals("杨舍镇人民中路100号", order.get("pickupPlace").getAsString());
		assertEquals("张家港火车站", order.get("destination").getAsString());
		// the screen's Baidu position goes back to the device's GPS fix
		assertEquals(31.8750, order.get("custLatitude").getAsDouble(), 1e-6);
		assertEquals(120.5530, order.get("custLongitude").getAsDouble(), 1e-6);
		// Calling the driver stays disabled until an order has been dispatched.
		assertFalse(screen.findViewById(R.id.callDriver).isEnabled());

		// Dispatch is set on the server only; nextQuery lets the screen's polling pick it up.
		server.taxi.dispatch(first, "苏E12345", "13912345678");
		nextQuery(screen, "已调派，车牌号：苏E12345");
		// Locating again does not replace the dispatched order's line with a start address.
		click(screen, R.id.getLocationButton);
		waitInfo(screen, "已调派，车牌号：苏E12345");
		click(screen, R.id.callDriver);
		// The dial intent carries the driver's number from the dispatch, not the user's.
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13912345678", dial.getDataString());

		type(screen, R.id.destEdit, "沙洲职业工学院");
		click(screen, R.id.submitButton);
		// After dispatch the line still shows the first order, so the wait also needs a different
		// id before reading it.
		waitFor(() -> text(screen, R.id.informationDisplayText).startsWith("调派中") && orderId(screen) != first);
		long second = orderId(screen);
		click(screen, R.id.cancelButton);
		// The cancel button asks for confirmation first; the order changes only after confirm().
		assertEquals("确定要取消订单吗？", awaitAlert());
		confirm();
		waitInfo(screen, "已取消");
		assertEquals("订单已取消", toast());
		// The server records the cancelled order with state 2, and sending becomes possible again.
		assertEquals(2, server.taxi.order(second).get("state").getAsInt());
		assertTrue(screen.findViewById(R.id.submitButton).isEnabled());
	}

	@Test
	public void callAgainSendsTheOrderAsGiven() {
		login();
		// as My Orders hands it on: the stored GPS points converted to Baidu's
		LatLng start = BaiduMapUtils.convertPointGpsToBaidu(31.8750, 120.5530);
		LatLng dest = BaiduMapUtils.convertPointGpsToBaidu(31.8600, 120.5200);
		TaxiOrder old = new TaxiOrder();
		old.setPickupPlace("杨舍镇人民中路100号");
		old.setCustLatitude(start.latitude);
		old.setCustLongitude(start.longitude);
		old.setDestination("张家港火车站");
		old.setDesLatitude(dest.latitude);
		old.setDesLongitude(dest.longitude);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		// Started with CLEAR_TOP and the TaxiOrder extra, the same way My Orders starts it when
		// calling again.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TaxiOrder", old);
		MainActivity screen = start(MainActivity.class, intent);
		assertEquals("杨舍镇人民中路100号", text(screen, R.id.addressEdit));
		assertEquals("张家港火车站", text(screen, R.id.destEdit));

		click(screen, R.id.submitButton);
		waitInfo(screen, "调派中");
		JsonObject order = server.taxi.order(orderId(screen));
		assertEquals("杨舍镇人民中路100号", order.get("pickupPlace").getAsString());
		assertEquals("张家港火车站", order.get("destination").getAsString());
		assertEquals(31.8750, order.get("custLatitude").getAsDouble(), 1e-6);
		assertEquals(120.5530, order.get("custLongitude").getAsDouble(), 1e-6);
		assertEquals(31.8600, order.get("desLatitude").getAsDouble(), 1e-6);
		assertEquals(120.5200, order.get("desLongitude").getAsDouble(), 1e-6);
	}

	@Test
	public void byPhoneThePageOpensWithTheContact() throws IOException {
		login();
		MainActivity screen = start(MainActivity.class);
		click(screen, R.id.options);
		PhoneCallCarContactsConfirm contacts = nextStarted(screen, PhoneCallCarContactsConfirm.class);
		assertEquals("张三", text(contacts, R.id.et_phone_call_car_contacts_name));
		assertEquals("13800138000", text(contacts, R.id.et_phone_call_car_contacts_phone));
		// GPS is on, so confirming goes straight to the web page without the GPS prompt seen in
		// CallCarRulesTest.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		click(contacts, R.id.btn_phone_call_car_confirm);
		PhoneCallCarActivity web = nextStarted(contacts, PhoneCallCarActivity.class);
		assertTrue(contacts.isFinishing());

		WebView view = (WebView) web.findViewById(R.id.webview_phone_call_car);
		assertTrue(view.getSettings().getJavaScriptEnabled());
		// The name is URL-encoded as UTF-8 and the phone number is appended as is; JavaScript must
		// be enabled for the page.
		assertEquals(Contants.PHONE_CALL_CAR_URL + "?name=" + URLEncoder.encode("张三", "UTF-8") + "&phoneNo=13800138000",
				shadowOf(view).getLastLoadedUrl());
	}
}
