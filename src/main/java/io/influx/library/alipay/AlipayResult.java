package io.influx.library.alipay;

/**
 * Alipay's answer to a payment, "resultStatus={code};memo={text};result={order}", told to the
 * user by its status code.
 */
public class AlipayResult {

	private final String resultStatus;
	private final String memo;

	/** publicKey is Alipay's key for the order string; the text depends on the status code only. */
	public AlipayResult(String payResult, String publicKey) {
		resultStatus = getValue(payResult, "resultStatus");
		memo = getValue(payResult, "memo");
	}

	/** Whether Alipay answered paid (status 9000). */
	public boolean isPaid() {
		return "9000".equals(resultStatus);
	}

	public String getResult() {
		if (isPaid()) {
			return "支付成功";
		} else if ("8000".equals(resultStatus)) {
			return "支付结果确认中";
		} else if ("4000".equals(resultStatus)) {
			return "订单支付失败";
		} else if ("6001".equals(resultStatus)) {
			return "支付已取消";
		} else if ("6002".equals(resultStatus)) {
			return "网络连接出错";
		}
		return memo.length() > 0 ? memo : "支付失败";
	}

	/** The text between the braces of key={…}; "" if the key is missing. */
	private static String getValue(String payResult, String key) {
		String prefix = key + "={";
		int start = payResult.indexOf(prefix);
		if (start < 0) {
			return "";
		}
		start += prefix.length();
		int end = payResult.indexOf("}", start);
		return end < 0 ? payResult.substring(start) : payResult.substring(start, end);
	}
}
