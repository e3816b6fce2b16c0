/*
 * Opens the real-name authentication choice page, where the back arrow leaves and each of two
 * buttons starts its own authentication screen.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.ui.activity.BaseActivity;

/**
 * The real-name chooser the account screen opens: authentication by ID card or by city card.
 */
public class RealNameAuthenticationActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_name_authentication_main);
		// onBackPressed returns to the account screen the same way the system back key would.
		findViewById(R.id.imageButton1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RealNameAuthenticationActivity.this.onBackPressed();
			}
		});
		findViewById(R.id.btn_goto_id_card_authentication).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the ID card authentication page. This page stays on the stack, so backing
				// out of that page returns here.
				startActivity(new Intent(RealNameAuthenticationActivity.this, IdCardAuthenticationActivity.class));
			}
		});
		findViewById(R.id.btn_goto_city_card_authentication).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the city card authentication page, which likewise returns here when the
				// user backs out.
				startActivity(new Intent(RealNameAuthenticationActivity.this, CityCardAuthenticationActivity.class));
			}
		});
	}
}
