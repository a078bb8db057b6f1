/*
 * Stand-in (billing) for the Alipay app's pay entry. There is no Alipay app here: this takes the
 * signed order and answers unpaid (resultStatus 4000, no signature). Only a test's own call to
 * setAnswer gives another answer; setAnswer(null) restores the unpaid one.
 */
package com.alipay.android.app;

import android.app.Activity;

public class AlixPay {
	private static final String UNPAID = "resultStatus={4000};memo={unpaid};result={}";
	private static String answer = UNPAID;

	public static void setAnswer(String newAnswer) {
		answer = newAnswer == null ? UNPAID : newAnswer;
	}

	public static String pay(Activity activity, String orderInfo) {
		return answer;
	}
}
