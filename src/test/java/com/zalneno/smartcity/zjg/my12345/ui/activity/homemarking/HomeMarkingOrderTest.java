/*
 * Tests the housekeeping order form. The first test reaches the form from the category grid and
 * checks the fields prefilled from the account and the device's location. It then replaces the
 * contact with one picked from the contacts list, submits the order, and follows the success
 * screen into My Orders. The form helper starts the form directly with a Category that carries
 * only its select text. The bare start in orderWithoutACategoryIsRefused passes no category at
 * all. The field checks are asserted to run in order and to stop the request.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.homemarking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.ui.activity.MyOrdersActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.homemarking.po.Category;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


public class HomeMarkingOrderTest extends HomeMarkingTestCase {

	/**
	 * Builds the intent by hand so the form opens with a Category under the "category" extra
	 * without going through the main screen.
	 */
	private HomeMarkingSbumitOrderActivity form(String category) {
		Category c = new Category();
		c.setSelectText(category);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeMarkingSbumitOrderActivity.class);
		intent.putExtra("category", c);
		return start(HomeMarkingSbumitOrderActivity.class, intent);
	}

	@Test
	public void orderWithAPickedContact() {
		login();
		// The stubbed town, road and number are joined with no separator into the prefilled
		// address, as the assertion below shows.
		deviceAt(31.87, 120.55, "杨舍镇", "人民中路", "18号");
		HomeMarkingMainActivity main = start(HomeMarkingMainActivity.class);
		GridView grid = main.findViewById(R.id.gv_homemarking_categorylist);
		// The server answers with seventeen categories. The frame lays the grid out so that child
		// 0 exists.
		waitFor(() -> grid.getCount() == 17);
		frame();
		TextView cleaning = (TextView) grid.getChildAt(0);
		assertEquals("保洁清洗", cleaning.getText().toString());
		cleaning.performClick();
		HomeMarkingSbumitOrderActivity form = nextStarted(main, HomeMarkingSbumitOrderActivity.class);
		// The address field fills in asynchronously, so the assertions wait until it is non-empty.
		waitFor(() -> !text(form, R.id.userAddressValue).isEmpty());
		assertEquals("您正在选择保洁清洗,请确认联系方式，并下单", text(form, R.id.serviceName));
		assertEquals("张三", text(form, R.id.userNameValue));
		assertEquals("13800138000", text(form, R.id.userPhoneValue));
		assertEquals("杨舍镇人民中路18号", text(form, R.id.userAddressValue));

		// Picking a contact means ticking it, clicking the confirm button, and handing the list's
		// result back to the form. All three fields are then overwritten with the contact's
		// values.
		click(form, R.id.chooseBtn);
		HomeMarkingCommonPassenger contacts = nextStarted(form, HomeMarkingCommonPassenger.class);
		waitFor(() -> list(contacts).getCount() == 1);
		tap(contacts, 0);
		click(contacts, R.id.cancel_button);
		returnResult(form, contacts);
		assertEquals("王芳", text(form, R.id.userNameValue));
		assertEquals("13912345678", text(form, R.id.userPhoneValue));
		assertEquals("杨舍镇人民中路8号", text(form, R.id.userAddressValue));

		// A successful order opens the success screen and finishes the form.
		click(form, R.id.order);
		HomeMarkingSbumitOrderSuccessActivity success = nextStarted(form, HomeMarkingSbumitOrderSuccessActivity.class);
		assertTrue(form.isFinishing());
		// The order number the success screen shows is read from its intent, since the server
		// assigns it.
		String rowId = success.getIntent().getStringExtra("rowId");
		assertEquals("你成功预订保洁清洗，我们会为您上门服务，请耐心等候哦!", text(success, R.id.homemarking_order_success_service_category));
		assertEquals("您的订单号：" + rowId, text(success, R.id.homemarking_order_success_rowid));
		assertTrue(server.log().contains("/HOMEMARKING_SUBMIT_ORDER 000000"));

		click(success, R.id.homemarking_order_detail);
		MyOrdersActivity orders = nextStarted(success, MyOrdersActivity.class);
		assertTrue(success.isFinishing());
		// My Orders loads a full page of ten, and the new order is the first row.
		waitFor(() -> orderCount(orders) == 10);
		assertEquals("家政服务订单", text(orders, R.id.my_orders_type_text));
		assertEquals("订单号：" + rowId, text(orderRow(orders, 0), R.id.orderId));
		assertEquals("保洁清洗", text(orderRow(orders, 0), R.id.housekeeping_company));
		assertEquals("处理中...", text(orderRow(orders, 0), R.id.button));
	}

	/** Opened without a category, as a bare start opens it: the server refuses the order and the form stays. */
	@Test
	public void orderWithoutACategoryIsRefused() {
		login();
		HomeMarkingSbumitOrderActivity form = start(HomeMarkingSbumitOrderActivity.class);
		// With no category, the service name slot holds a single space.
		assertEquals("您正在选择 ,请确认联系方式，并下单", text(form, R.id.serviceName));
		// Only the address is typed, because name and phone are already prefilled.
		type(form, R.id.userAddressValue, "杨舍镇人民中路18号");
		click(form, R.id.order);
		assertEquals("服务类别不存在", awaitAlert());
		assertFalse(form.isFinishing());
	}

	@Test
	public void orderFormChecksInOrder() {
		login();
		// A one-character name fails the 2 to 4 character rule, and a ten-digit phone fails the
		// format rule.
		HomeMarkingSbumitOrderActivity form = form("保姆");
		String[][] cases = {
				{ "", "", "", "请输入姓名！" },
				{ "张三", "", "", "请输入手机号码！" },
				{ "张三", "13800138000", "", "请输入地址！" },
				{ "张", "13800138000", "杨舍镇", "姓名输入不正确，请输入2-4个中文字！" },
				{ "张三", "1380013800", "杨舍镇", "手机号码格式不正确！" } };
		for (String[] c : cases) {
			type(form, R.id.userNameValue, c[0]);
			type(form, R.id.userPhoneValue, c[1]);
			type(form, R.id.userAddressValue, c[2]);
			click(form, R.id.order);
			assertEquals(c[3], toast());
		}
		// None of the five clicks reached the server, and the form never closed.
		assertFalse(server.log().contains("HOMEMARKING_SUBMIT_ORDER"));
		assertFalse(form.isFinishing());
	}
}
