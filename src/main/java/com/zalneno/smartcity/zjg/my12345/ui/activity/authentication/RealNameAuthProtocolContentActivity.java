/*
 * Shows one of three agreement pages stored in the app's assets in a WebView, chosen by the "type"
 * extra: "1" the authentication agreement, "2" the service agreement, "3" the user agreement.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.authentication;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.ui.activity.BaseActivity;

public class RealNameAuthProtocolContentActivity extends BaseActivity {
	private WebView myWebView;
	private TextView tvTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.realname_authentication_protocol_content);
		String type = this.getIntent().getStringExtra("type");
		tvTitle = (TextView) findViewById(R.id.tv_title);
		myWebView = (WebView) findViewById(R.id.webview);
		// Only type "3" sets the title text; any other value loads no page.
		if(type.equals("1")){
			myWebView.loadUrl("file:///android_asset/xieyi/renzhengxieyi.html"); 
		}else if(type.equals("2")){
			myWebView.loadUrl("file:///android_asset/xieyi/servicexieyi.html"); 
		}else if(type.equals("3")){
			tvTitle.setText("市民用户服务协议");
			myWebView.loadUrl("file:///android_asset/xieyi/userprotocol.html"); 
		}
		// The back button only closes this screen.
		findViewById(R.id.imageButton1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RealNameAuthProtocolContentActivity.this.onBackPressed();
			}
		});
	}
}
