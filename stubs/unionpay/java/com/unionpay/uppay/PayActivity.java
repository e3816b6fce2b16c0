// Stand-in of UnionPay's payment plug-in screen (the plug-in, a billing service, can't be had here): it shows nothing and answers at once, not paid unless a test's own UPPayAssistEx.markPaidForTest call marked the tn paid.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {
	public static final String EXTRA_TN = "tn";
	public static final String EXTRA_MODE = "mode";
	public static final String EXTRA_PAY_RESULT = "pay_result";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		// Ignores the mode extra, which picks the real plug-in's server.
		data.putExtra(EXTRA_PAY_RESULT, UPPayAssistEx.answerFor(getIntent().getStringExtra(EXTRA_TN)));
		setResult(RESULT_OK, data);
		finish();
	}
}
