/*
 * Shows a fixed notice page in the bus_text layout: a title in the view with id date, a block of
 * text, and a button that finishes the activity. NewContactsActivity extends it and overwrites the
 * title and text after calling this onCreate, so this method must keep setting the layout first.
 */
package com.zalneno.smartcity.zjg.my12345.newbus.text;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.ui.activity.BaseActivity;

/**
 * 购票须知
 */
public class NewInformationActivity extends BaseActivity {

	public static final String TITLE = "购票须知";

	/**
	 * Shown exactly as written; line breaks come from the \n characters.
	 */
	public static final String CONTENT = "1. 可预订今天起14天内（含今天）的汽车票。\n"
			+ "2. 订票需先登录，并添加乘车人（姓名、身份证号码）。\n"
			+ "3. 儿童票（半价票）须由购买全价票的成人携带，不能单独购买。\n"
			+ "4. 订单提交后请在30分钟内完成支付，超时未支付的订单将自动取消。\n"
			+ "5. 支付成功后，凭取票号和取票密码到车站售票窗口或自助取票机取票，并按车票上的检票口检票乘车。";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_text);

		// The view with id date serves as the page title.
		TextView title = (TextView) findViewById(R.id.date);
		title.setText(TITLE);
		TextView contentView = (TextView) findViewById(R.id.contentView);
		contentView.setText(CONTENT);

		Button know = (Button) findViewById(R.id.know);
		know.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
