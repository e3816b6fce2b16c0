/*
 * Tests My Orders' taxi tab. Rows reused while scrolling must show each order's own pickup, even
 * when it is empty. Orders made on the taxi screen appear newest first with their states, and one
 * can be called again. Phone orders are created by posting form data straight to the test server's
 * phone page over HTTP, without going through the app.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.callcar;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.ui.activity.MyOrdersActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** My Orders' taxi tab, opened by the taxi screen's history button. */
public class MyOrdersTaxiTest extends CallCarTestCase {

	private List<String> rowTexts(ListView list, int id) {
		// Idles briefly so layout finishes. Only the children on screen are read, not every
		// adapter row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** A phone order from zhangsan's phone, as the dispatch page records it: no destination. */
	private void phoneOrder(String pickupPlace) throws Exception {
		// Posts to the local test server on PORT, which records the order like the dispatch page
		// does.
		HttpURLConnection page = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/taxi/phone").openConnection();
		page.setDoOutput(true);
		try (OutputStream out = page.getOutputStream()) {
			out.write(("name=" + URLEncoder.encode("张三", "UTF-8") + "&phoneNo=13800138000&pickupPlace="
					+ URLEncoder.encode(pickupPlace, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		// Reading the whole response makes sure the server has handled the post before the next
		// order or screen.
		page.getInputStream().readAllBytes();
	}

	@Test
	public void aReusedRowShowsItsOwnOrdersEmptyPickup() throws Exception {
		login();
		// The empty-pickup order is made first, so with the newest first it ends up in the last
		// row, reached only after scrolling reuses rows.
		phoneOrder("");
		for (int i = 1; i < 10; i++) {
			phoneOrder("人民中路" + i + "号");
		}
		MyOrdersActivity orders = start(MyOrdersActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyOrdersActivity.class).putExtra("ORDER_TYPE", 4));
		ListView list = orders.findViewById(R.id.my_callcar_list);
		waitFor(() -> list.getCount() == 10);
		// Scrolling down row by row reuses the rows that leave the screen.
		List<String> pickups = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			pickups.add(text(row(list, i), R.id.textViewOutset));
		}
		// Row 0 is the newest order and row 9 the empty one. A reused row must not keep the pickup
		// text it showed before.
		assertEquals(asList("人民中路9号", ""), asList(pickups.get(0), pickups.get(9)));
	}

	@Test
	public void theTaxiScreensOrdersShowWithTheirStatesAndOneCallsAgain() {
		MainActivity screen = locatedScreen();
		long first = sendOrder(screen, "张家港火车站");
		server.taxi.dispatch(first, "苏E12345", "13912345678");
		// Ending with 4 shows as 完成 on the screen and in the list.
		server.taxi.end(first, 4);
		nextQuery(screen, "完成");
		type(screen, R.id.destEdit, "沙洲职业工学院");
		click(screen, R.id.submitButton);
		waitFor(() -> text(screen, R.id.informationDisplayText).startsWith("调派中") && orderId(screen) != first);

		click(screen, R.id.showHistory);
		MyOrdersActivity orders = nextStarted(screen, MyOrdersActivity.class);
		assertEquals("手机召车订单", text(orders, R.id.my_orders_type_text));
		ListView list = orders.findViewById(R.id.my_callcar_list);
		waitFor(() -> list.getCount() == 2);
		assertEquals(asList("沙洲职业工学院", "张家港火车站"), rowTexts(list, R.id.textViewDest));
		assertEquals(asList("调派中", "完成"), rowTexts(list, R.id.textViewStatus));
		// Only the second row is checked, because the first row holds the second order, whose id
		// is not kept.
		assertEquals(asList(String.valueOf(first)), rowTexts(list, R.id.textViewOrderID).subList(1, 2));

		// Tapping the completed order asks before calling again; confirming opens the taxi screen
		// with that order's pickup and destination.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("是否选用此地址重新召车", awaitAlert());
		confirm();
		MainActivity again = nextStarted(orders, MainActivity.class);
		assertEquals("杨舍镇人民中路100号", text(again, R.id.addressEdit));
		assertEquals("张家港火车站", text(again, R.id.destEdit));
	}
}
