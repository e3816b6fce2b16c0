/*
 * Reuses the notice page. super.onCreate sets the layout, title and text first, then this replaces
 * both; the inherited button still finishes the screen.
 */
package com.zalneno.smartcity.zjg.my12345.newbus.text;

import android.os.Bundle;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;

/**
 * 联系我们：与购票须知同一页面，换标题和内容
 */
public class NewContactsActivity extends NewInformationActivity {

	public static final String CONTENT = "张家港市民服务热线：12345\n\n"
			+ "车票预订、支付及取票问题，请拨打服务热线或到乘车车站售票窗口咨询。";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.date)).setText("联系我们");
		((TextView) findViewById(R.id.contentView)).setText(CONTENT);
	}
}
