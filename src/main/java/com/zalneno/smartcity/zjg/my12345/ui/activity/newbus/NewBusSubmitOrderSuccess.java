/*
 * Shows a submitted bus order passed in as "busOrder", counts down its payment window, and on pay
 * fetches a trace number before opening the payment screen. The deadline is the order's create
 * time plus 30 minutes. updateLeftTime redraws the time left and reposts itself through the
 * handler until none is left, then disables the pay button; onDestroy removes the pending
 * runnable. The pay button sends a BUS_ORDER_TN request whose reply comes back to
 * reportBackContent, which reads "trace_no" and starts the class from getPayActivityClass(). Back
 * always returns to the class from getEntryActivityClass(). Both methods can be overridden.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.newbus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.HandleResult;
import com.zalneno.smartcity.zjg.my12345.common.contants.RequestBodyKey;
import com.zalneno.smartcity.zjg.my12345.common.contants.RequestCommand;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.http.protocol.IContentReportor;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusOrder;
import com.zalneno.smartcity.zjg.my12345.ui.activity.BaseActivity;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;
import com.zalneno.smartcity.zjg.my12345.utils.DateUtil;

import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 订单提交成功：显示订单号、总价和30分钟支付倒计时，支付时获取流水号后交给银联支付
 */
public class NewBusSubmitOrderSuccess extends BaseActivity implements IContentReportor {

	/**
	 * Request code set on the request so that reportBackContent can recognise the reply to it.
	 */
	private static final String REQUEST_ORDER_TN = "REQUEST_ORDER_TN";
	// 支付时限：下单后30分钟
	public static final long PAY_TIME_LIMIT = 30 * 60 * 1000L;

	private NewBusOrder busOrder;
	private TextView leftTimeText;
	private Button payButton;
	private HttpAsyncTask httpAsyncTask;
	// 支付截止时间
	private long payDeadline;
	private Handler handler = new Handler();
	private Runnable countDown = new Runnable() {
		@Override
		public void run() {
			updateLeftTime();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_bus_order_success);

		busOrder = (NewBusOrder) getIntent().getSerializableExtra("busOrder");
		// Without an order the screen closes at once, and nothing below runs.
		if (busOrder == null) {
			finish();
			return;
		}

		TextView orderIdText = (TextView) findViewById(R.id.orderID_tv);
		orderIdText.setText(busOrder.getOrderid());
		TextView orderPriceText = (TextView) findViewById(R.id.order_price);
		orderPriceText.setText("￥" + busOrder.getPrice());
		TextView ticketText = (TextView) findViewById(R.id.full_price);
		ticketText.setText(getTicketInfo(busOrder));
		leftTimeText = (TextView) findViewById(R.id.left_time);

		Date createtime = busOrder.getCreatetime();
		// An order created at 10:00:00 can be paid until 10:30:00. With no create time, the 30
		// minutes count from opening this screen.
		payDeadline = (createtime == null ? System.currentTimeMillis() : createtime.getTime()) + PAY_TIME_LIMIT;

		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		payButton = (Button) findViewById(R.id.pay_button);
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The time is checked again at click time, because the on-screen countdown only
				// refreshes about once a second.
				if (getLeftTime(payDeadline, System.currentTimeMillis()) <= 0) {
					showAlertDialog("订单已超时，请重新购票");
				} else {
					showProgressDialog("正在获取支付流水号，请稍后。");
					makeBusOrderTnRequest();
				}
			}
		});

		// The first call shows the time at once and starts the repeating countdown.
		updateLeftTime();
	}

	/**
	 * 剩余支付时间（毫秒），已超时为0
	 */
	public static long getLeftTime(long deadline, long now) {
		// Clamped at zero; a deadline that passed 5,000 ms ago gives 0, not -5,000.
		return Math.max(0, deadline - now);
	}

	/**
	 * 剩余时间显示为“mm分ss秒”
	 */
	public static String formatLeftTime(long leftMillis) {
		// Rounds up to whole seconds so "00分00秒" appears only once time is really up. 61,001 ms
		// gives 62 s, shown as "01分02秒"; 1 ms shows "00分01秒".
		long seconds = (leftMillis + 999) / 1000;
		return String.format(Locale.CHINA, "%02d分%02d秒", seconds / 60, seconds % 60);
	}

	private void updateLeftTime() {
		long left = getLeftTime(payDeadline, System.currentTimeMillis());
		leftTimeText.setText(formatLeftTime(left));
		if (left > 0) {
			// The wait is at most one second, or the time left if that is shorter, so the last
			// tick lands on the deadline. With 400 ms left, the next run is after 400 ms.
			handler.postDelayed(countDown, Math.min(1000, left));
		} else {
			// Once expired, the button stays disabled; nothing in this class re-enables it.
			payButton.setEnabled(false);
			payButton.setText("订单已超时");
		}
	}

	/**
	 * 车次、发车时间和票数
	 */
	private String getTicketInfo(NewBusOrder order) {
		// Each part is added only when its data is present, and appendLine puts newlines between
		// the parts that made it in.
		StringBuilder info = new StringBuilder();
		if (order.getOnstation() != null && order.getOffstation() != null) {
			info.append(order.getOnstation()).append(" — ").append(order.getOffstation());
		}
		if (order.getShift() != null) {
			appendLine(info, "车次：" + order.getShift());
		}
		// The start date is read as yyyyMMdd and shown as yyyy-MM-dd; the line is added only if
		// the formatted text is not empty.
		String startdate = DateUtil.formatDate(DateUtil.stringToDate(order.getStartdate(), "yyyyMMdd"), "yyyy-MM-dd");
		String starttime = order.getStarttime();
		// A four-character time such as "0830" becomes "08:30"; any other length is shown as it
		// is.
		if (starttime != null && starttime.length() == 4) {
			starttime = starttime.substring(0, 2) + ":" + starttime.substring(2);
		}
		if (startdate.length() > 0) {
			appendLine(info, "发车时间：" + startdate + (starttime == null ? "" : " " + starttime));
		}
		String tickets = "";
		if (order.getFullticketnum() != null && order.getFullticketnum().intValue() > 0) {
			tickets = "全票" + order.getFullticketnum().intValue() + "张（￥" + order.getFullprice() + "）";
		}
		if (order.getHalfticketnum() != null && order.getHalfticketnum().intValue() > 0) {
			// Two spaces separate full and half tickets when both exist, for example 2 full and 1
			// half gives "全票2张（￥…）  半票1张（￥…）".
			tickets = tickets + (tickets.length() > 0 ? "  " : "") + "半票" + order.getHalfticketnum().intValue() + "张（￥" + order.getHalfprice() + "）";
		}
		if (tickets.length() > 0) {
			appendLine(info, tickets);
		}
		return info.toString();
	}

	private void appendLine(StringBuilder info, String line) {
		// A newline goes in only before lines that follow earlier text, so the result never starts
		// with one.
		if (info.length() > 0) {
			info.append("\n");
		}
		info.append(line);
	}

	private void makeBusOrderTnRequest() {
		// One Date feeds both order_date and order_time, so the two fields always describe the
		// same moment.
		Date date = new Date();
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.appendBody(RequestBodyKey.BUS_KEY.order_no.name(), busOrder.getOrderid());
		reqContent.appendBody(RequestBodyKey.BUS_KEY.order_amt.name(), busOrder.getPrice());
		reqContent.appendBody(RequestBodyKey.BUS_KEY.order_date.name(), DateUtil.formatDate(date, "yyyyMMdd"));
		reqContent.appendBody(RequestBodyKey.BUS_KEY.order_time.name(), DateUtil.formatDate(date, "yyyyMMddHHmmss"));
		reqContent.setRequestTicket(true);
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST,
				RequestCommand.BUS_COMMAND.BUS_ORDER_TN.getValue());
		httpRequestEntity.setRequestCode(REQUEST_ORDER_TN);
		// This activity is both the context and the reporter, so the reply arrives in
		// reportBackContent.
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		// Replies with any other response code are ignored here.
		if (REQUEST_ORDER_TN.equals(responseContent.getResponseCode())) {
			// The base class judges failure; when the failure calls for a login, no alert is shown
			// here.
			HandleResult hr = super.processCommonContent(responseContent);
			if (hr.isFail()) {
				if (!super.isNeedLogin(responseContent)) {
					showAlertDialog(hr.getMessage());
				}
			} else {
				Object body = responseContent.getBody();
				// The trace number is read only from a Map body; any other body counts as missing
				// and leads to the failure alert.
				Object traceNo = body instanceof Map ? ((Map) body).get("trace_no") : null;
				if (traceNo != null) {
					Intent intent = new Intent(this, getPayActivityClass());
					// Style "0" tells the payment screen this is the purchase flow, so an unpaid
					// outcome sends the user back to the entry screen.
					intent.putExtra("style", "0");
					intent.putExtra("tn", traceNo.toString());
					intent.putExtra("orderId", busOrder.getOrderid());
					intent.putExtra("price", busOrder.getPrice());
					startActivity(intent);
				} else {
					showAlertDialog("获取流水号失败，请稍后尝试。");
				}
			}
		}
	}

	/**
	 * 返回车票查询主界面
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, getEntryActivityClass());
		// CLEAR_TOP brings an existing entry screen to the front and removes the screens above it,
		// so this order screen is left behind.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * 支付页面，旧版流程为UPPayActivity
	 */
	protected Class<?> getPayActivityClass() {
		return NewUPPayActivity.class;
	}

	/**
	 * 车票查询主界面，旧版流程为BusEntryActivity
	 */
	protected Class<?> getEntryActivityClass() {
		return NewBusEntryActivity.class;
	}

	@Override
	protected void onDestroy() {
		// Removing the pending runnable stops the countdown from touching views after the activity
		// is destroyed.
		handler.removeCallbacks(countDown);
		super.onDestroy();
	}
}
