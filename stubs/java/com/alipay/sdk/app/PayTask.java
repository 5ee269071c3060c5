// Stand-in for Alipay's PayTask: billing answers unpaid (cancelled) unless a test's own call to setPaid says otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean paid;

	public PayTask(Activity activity) {
	}

	/** For tests only: whether pay answers paid. */
	public static void setPaid(boolean paid) {
		PayTask.paid = paid;
	}

	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
