/*
 * Builds a signed payment order string for the payment service. getOrderInfo checks that the
 * required keys are present, and getOrderParams joins the order fields as key="value" pairs
 * separated by &. The result is signed with the caller's private key, then the URL-encoded
 * signature and the sign type are appended. It returns null instead of a string when the map or
 * any required key is missing.
 */
package io.influx.library.alipay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class AlipayUtils {

    public static String getOrderInfo(Map<String, String> info)
    {
        // money and notify_url are not checked here, so a missing one is concatenated as the text
        // null.
        if (info == null || info.get("pid") == null || info.get("sid") == null || info.get("trade_no") == null ||
                info.get("name") == null || info.get("private_key") == null || info.get("public_key") == null)
        {
            return null;
        }

        String orderInfo = getOrderParams(info);
        // Signing happens before sign and sign_type are appended, so those two pairs lie outside
        // the signed text.
        String sign = AlipayRsa.sign(orderInfo, info.get("private_key"));

        try {

            // URL-encoding percent-escapes any +, / or = in the signature so it survives as text
            // inside the quoted value.
            sign = URLEncoder.encode(sign, "UTF-8");

        } catch (UnsupportedEncodingException e) {
        }

        // Example shape:
        // partner="P"&seller_id="S"&...&show_url="m.alipay.com"&sign="X"&sign_type="RSA".
        orderInfo += "&sign="  + "\"" + sign + "\"" + "&" + getSignType();

        return orderInfo;
    }

    private static String getOrderParams(Map<String, String> info)
    {
        //PID

        String orderInfo = "partner=" + "\"" + info.get("pid") + "\"";

        //卖家支付宝账号
        orderInfo += "&";
        orderInfo += ("seller_id=" + "\"" + info.get("sid") + "\"");

        //商品订单号

        orderInfo += "&";
        orderInfo += ("out_trade_no=" + "\"" + info.get("trade_no") + "\"");

        //商品的标题
        orderInfo += "&";
        orderInfo += ("subject=" + "\"" + info.get("name") + "\"");

        //对一笔交易的具体描述信息。

        orderInfo += "&";
        // body reuses the name value, so subject and body always carry the same text.
        orderInfo += ("body=" + "\"" + info.get("name") + "\"");

        //支付金额。

        orderInfo += "&";
        orderInfo += ("total_fee=" + "\"" + info.get("money") + "\"");

        //服务器异步通知页面路径

        orderInfo += "&";
        orderInfo += ("notify_url=" + "\"" + info.get("notify_url") + "\"");

        //接口类型

        orderInfo += "&";
        // This pair and the ones after it are fixed for every order and do not come from the map.
        orderInfo += "service=\"mobile.securitypay.pay\"";

        //支付类型

        orderInfo += "&";
        orderInfo += "payment_type=\"1\"";

        //参数编码

        orderInfo += "&";
        orderInfo += "_input_charset=\"utf-8\"";

        //设置未付款交易的超时时间
        orderInfo += "&";
        orderInfo += "it_b_pay=\"30m\"";

        //网页地址
        orderInfo += "&";
        orderInfo += ("show_url=" + "\"" + "m.alipay.com" + "\"");

        return orderInfo;
    }

    private static String getSignType()
    {
        return "sign_type=\"RSA\"";
    }
}
