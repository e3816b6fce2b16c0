/*
 * Opens the phone car-hailing web page in a WebView with JavaScript and geolocation on, passing
 * the contact name and phone number from the launching intent as URL query parameters; the back
 * button only finishes the activity.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.callcar;

import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.ui.activity.BaseActivity;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 电话召车：在网页中打开电话召车页面，带上联系人的"name"和"phoneNo"；页面可用JavaScript和定位。
 */
public class PhoneCallCarActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_call_car_main);
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		WebView webView = (WebView) findViewById(R.id.webview_phone_call_car);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setGeolocationEnabled(true);
		// A plain WebViewClient keeps page navigation inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// Grants geolocation to any origin that asks, without prompting; the false
				// argument means the grant is not kept.
				callback.invoke(origin, true, false);
			}
		});
		String name = getIntent().getStringExtra("name");
		String phoneNo = getIntent().getStringExtra("phoneNo");
		// Both values are URL-encoded so spaces, ampersands or Chinese text cannot break the query
		// string.
		webView.loadUrl(Contants.PHONE_CALL_CAR_URL + "?name=" + encode(name) + "&phoneNo=" + encode(phoneNo));
	}

	private static String encode(String text) {
		try {
			// A missing extra becomes an empty parameter, giving "?name=&phoneNo=". UTF-8 is a
			// charset every Java platform must support.
			return URLEncoder.encode(text == null ? "" : text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
