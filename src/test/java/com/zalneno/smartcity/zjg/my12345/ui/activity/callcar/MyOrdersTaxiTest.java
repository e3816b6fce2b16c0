package com.zalneno.smartcity.zjg.my12345.ui.activity.callcar;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.ui.activity.MyOrdersActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** My Orders' taxi tab, opened by the taxi screen's history button. */
public class MyOrdersTaxiTest extends CallCarTestCase {

	private List<String> rowTexts(ListView list, int id) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		}
		return texts;
	}

	@Test
	public void theTaxiScreensOrdersShowWithTheirStatesAndOneCallsAgain() {
		MainActivity screen = locatedScreen();
		long first = sendOrder(screen, "张家港火车站");
		server.taxi.dispatch(first, "苏E12345", "13912345678");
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
		assertEquals(asList(String.valueOf(first)), rowTexts(list, R.id.textViewOrderID).subList(1, 2));

		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("是否选用此地址重新召车", awaitAlert());
		confirm();
		MainActivity again = nextStarted(orders, MainActivity.class);
		assertEquals("杨舍镇人民中路100号", text(again, R.id.addressEdit));
		assertEquals("张家港火车站", text(again, R.id.destEdit));
	}
}
