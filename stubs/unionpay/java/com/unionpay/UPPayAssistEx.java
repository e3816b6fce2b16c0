// Stand-in of UnionPay's payment plug-in entry point (the plug-in, a billing service, can't be had here): it always answers not paid, unless a test's own markPaidForTest call marked the tn paid.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

import java.util.HashSet;
import java.util.Set;

public class UPPayAssistEx {
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_FOUND = -1;
	/** The request code under which the result comes back to the caller's onActivityResult. */
	public static final int PAY_REQUEST_CODE = 10;

	private static final Set<String> paidForTest = new HashSet<String>();

	/**
	 * Opens the payment screen for tn. The caller's onActivityResult gets PAY_REQUEST_CODE, RESULT_OK
	 * and the extra "pay_result": "success" or "fail".
	 */
	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		// Answers PLUGIN_NOT_FOUND only for a null activity, never for a missing plug-in.
		if (activity == null) {
			return PLUGIN_NOT_FOUND;
		}
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra(PayActivity.EXTRA_TN, tn);
		intent.putExtra(PayActivity.EXTRA_MODE, mode);
		activity.startActivityForResult(intent, PAY_REQUEST_CODE);
		return PLUGIN_VALID;
	}

	/** For tests only: payments of this tn are answered "success". */
	public static synchronized void markPaidForTest(String tn) {
		paidForTest.add(tn);
	}

	/** For tests only: forgets every markPaidForTest. */
	public static synchronized void resetForTest() {
		paidForTest.clear();
	}

	/** The answer for a payment of tn: "success" only for a tn that a test marked paid, else "fail". */
	public static synchronized String answerFor(String tn) {
		// Never answers "cancel", unlike the real plug-in when its user backs out.
		return tn != null && paidForTest.contains(tn) ? "success" : "fail";
	}
}
