package com.zalneno.smartcity.zjg.my12345.newbus.text;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.ui.activity.BaseActivity;

/**
 * 联系我们
 */
public class NewContactsActivity extends BaseActivity {

	public static final String TITLE = "联系我们";

	public static final String CONTENT = "张家港市民服务热线：12345\n\n"
			+ "车票预订、支付及取票问题，请拨打服务热线或到乘车车站售票窗口咨询。";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_text);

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
