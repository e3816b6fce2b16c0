/*
 * Shows a title and an HTML body taken from the "title" and "context" extras, with no request of
 * its own.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;

/**
 * 便民信息内容：标题（extra "title"），HTML内容（extra "context"）显示在WebView中。
 */
public class ConvenientNewsInfo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convient_news_info);
		findViewById(R.id.returnButton3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView) findViewById(R.id.titleView)).setText(getIntent().getStringExtra("title"));
		// Null content shows an empty page. The HTML is loaded with a null base URL as text/html
		// in utf-8.
		String content = getIntent().getStringExtra("context");
		((WebView) findViewById(R.id.webview)).loadDataWithBaseURL(null, content == null ? "" : content,
				"text/html", "utf-8", null);
	}
}
