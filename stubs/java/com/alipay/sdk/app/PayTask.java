// Stand-in for Alipay's PayTask: billing answers unpaid (cancelled) unless a test's own call to setPaid says otherwise.
// A paid answer first notifies the order's notify_url, as Alipay's server does.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
			notifyPaid(orderInfo);
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}

	/** POSTs the trade's out_trade_no, total_fee and trade_status TRADE_SUCCESS to its notify_url. */
	private static void notifyPaid(String orderInfo) {
		try {
			HttpURLConnection notice = (HttpURLConnection) new URL(value(orderInfo, "notify_url")).openConnection();
			notice.setDoOutput(true);
			try (OutputStream out = notice.getOutputStream()) {
				out.write(("out_trade_no=" + URLEncoder.encode(value(orderInfo, "out_trade_no"), "UTF-8")
						+ "&total_fee=" + URLEncoder.encode(value(orderInfo, "total_fee"), "UTF-8")
						+ "&trade_status=TRADE_SUCCESS").getBytes("UTF-8"));
			}
			notice.getResponseCode();
			notice.disconnect();
		} catch (IOException e) {
			// Alipay would notify again later; here the notice is lost
			e.printStackTrace();
		}
	}

	/** The value of key="…" in the order string. */
	private static String value(String orderInfo, String key) {
		Matcher m = Pattern.compile(key + "=\"([^\"]*)\"").matcher(orderInfo);
		return m.find() ? m.group(1) : "";
	}
}
