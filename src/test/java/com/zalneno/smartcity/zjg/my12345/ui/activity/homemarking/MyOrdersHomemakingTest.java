/*
 * Exercises the housekeeping tab of My Orders. Each row's action button has a label and enabled
 * state that follow the order's status. The tests confirm an order on its own screen, rate it
 * inline, page with the footer, and switch kinds in the header popup. Rows are read through the
 * shared order helpers, and counts such as 10 and 12 are the page size and the seeded total.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.homemarking;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.ui.activity.MyOrdersActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** My Orders' housekeeping tab over zhangsan's twelve seeded orders, newest first, ten a page. */
public class MyOrdersHomemakingTest extends HomeMarkingTestCase {

	/**
	 * Finds the row whose order-number text matches. With no match, indexOf gives -1, and orderRow
	 * then adds one and asks for position 0, the header.
	 */
	private View button(MyOrdersActivity orders, String rowId) {
		return orderRow(orders, orderTexts(orders, R.id.orderId).indexOf("订单号：" + rowId)).findViewById(R.id.button);
	}

	private List<Boolean> enabled(MyOrdersActivity orders) {
		List<Boolean> enabled = new ArrayList<>();
		for (int i = 0; i < orderCount(orders); i++) {
			enabled.add(orderRow(orders, i).findViewById(R.id.button).isEnabled());
		}
		return enabled;
	}

	private void loadMore(MyOrdersActivity orders) {
		ListView list = orderList(orders);
		// HeaderViewListAdapter hands back the footer view itself for the last position, so
		// clicking its content acts on the list's real footer even when it is off screen.
		list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
		frame();
	}

	/** A tap on an entry of the kind popup that the header opens. */
	private void pick(MyOrdersActivity orders, int entryId) {
		click(orders, R.id.select_orders_type);
		// The popup's views are not in the activity, so the entry is found through the latest
		// popup window Robolectric recorded.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entryId).performClick();
	}

	@Test
	public void confirmAnOrderThenRateItAndLoadTheSecondPage() {
		login();
		MyOrdersActivity orders = myOrders(10);
		// Confirming happens on a separate screen. The toast shows as that screen closes, and the
		// row's label changes to the rating label only once the result is returned.
		button(orders, "HM201409").performClick();
		HomeMakingConfirm confirm = nextStarted(orders, HomeMakingConfirm.class);
		assertEquals(asList("HM201409", "开荒保洁", "洁净家政"), asList(text(confirm, R.id.orderId),
				text(confirm, R.id.service_name), text(confirm, R.id.service_provider)));
		click(confirm, R.id.confirm_button);
		waitFor(confirm::isFinishing);
		assertEquals("确认订单成功", toast());
		returnResult(orders, confirm);
		assertEquals("评价", ((TextView) button(orders, "HM201409")).getText().toString());

		// Clicking the relabelled button opens the rating panel inside the same row, which is
		// position 3 on the first page.
		button(orders, "HM201409").performClick();
		View row = orderRow(orders, 3);
		assertEquals(View.VISIBLE, row.findViewById(R.id.evaluation_linearLayout).getVisibility());
		row.findViewById(R.id.submit_opinion).performClick();
		// An empty star rating is refused locally, and no evaluation request is logged.
		assertEquals("评价星级不能为空!", toast());
		assertFalse(server.log().contains("EVALUATION_SUBMIT_ORDER"));
		((RatingBar) row.findViewById(R.id.ratingBar1)).setRating(5);
		// Five stars sets the satisfaction label at once, before any submit.
		assertEquals("非常满意", text(row, R.id.satisfaction));
		((EditText) row.findViewById(R.id.evaluation_content)).setText("阿姨很细心");
		row.findViewById(R.id.submit_opinion).performClick();
		waitFor(() -> "已评价".equals(text(orderRow(orders, 3), R.id.button)));
		assertEquals("提交订单成功", toast());
		// After the rating, the list still holds only the first page.
		assertEquals(10, orderCount(orders));

		loadMore(orders);
		waitFor(() -> orderCount(orders) == 12);
		// The second page appends the two oldest orders at positions 10 and 11.
		assertEquals(asList("订单号：HM201402", "订单号：HM201401"), orderTexts(orders, R.id.orderId).subList(10, 12));
	}

	@Test
	public void theButtonFollowsTheStatusOnRefreshAndOnLoadMore() {
		login();
		MyOrdersActivity orders = myOrders(10);
		// 30 unrated, 20, 50, 10, 30 rated, 05, 40, 30 unrated, 30 rated, 20
		assertEquals(asList("评价", "确认订单", "处理中...", "确认订单", "已评价", "处理中...", "暂无商家", "评价", "已评价", "确认订单"),
				orderTexts(orders, R.id.button));
		// Only the confirm and rate buttons are clickable. Rows that are processing, already
		// rated, or without a provider are disabled.
		assertEquals(asList(true, true, false, true, false, false, false, true, false, true), enabled(orders));
		assertEquals("管道疏通", text(orderRow(orders, 6), R.id.housekeeping_company));
		// The row without a provider shows its service kind in the company slot and hides the
		// service line.
		assertEquals(View.GONE, orderRow(orders, 6).findViewById(R.id.housekeeping_service).getVisibility());

		loadMore(orders);
		waitFor(() -> orderCount(orders) == 12);
		// 15, 10
		assertEquals(asList("确认订单", "确认订单"), orderTexts(orders, R.id.button).subList(10, 12));
		assertEquals(asList(true, true), enabled(orders).subList(10, 12));
		loadMore(orders);
		// A third request has nothing to add, so the toast says there are no more orders and the
		// count stays at twelve.
		waitFor(() -> "没有更多订单".equals(toast()));
		assertEquals(12, orderCount(orders));
	}

	@Test
	public void switchingKindsInThePopupClearsTheListAndLoadsTheNewKind() {
		login();
		MyOrdersActivity orders = myOrders(10);
		// Picking bus tickets swaps which list is visible at once. The empty-orders toast appears
		// once that kind's request is answered.
		pick(orders, R.id.bus_ticket_orders_rel);
		assertEquals("汽车票务订单", text(orders, R.id.my_orders_type_text));
		assertEquals(View.GONE, orderList(orders).getVisibility());
		assertEquals(View.VISIBLE, orders.findViewById(R.id.my_ticket_list).getVisibility());
		waitFor(() -> "您暂时还没有订单！".equals(toast()));

		pick(orders, R.id.homemaking_orders_rel);
		// Switching back first empties the housekeeping list, which then refills with the first
		// page.
		assertEquals(0, orderCount(orders));
		assertEquals("家政服务订单", text(orders, R.id.my_orders_type_text));
		waitFor(() -> orderCount(orders) == 10);
		assertEquals(View.VISIBLE, orderList(orders).getVisibility());
		assertEquals(View.GONE, orders.findViewById(R.id.my_ticket_list).getVisibility());
	}
}
