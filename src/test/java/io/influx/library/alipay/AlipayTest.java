/*
 * Signs an order with AlipayUtils.getOrderInfo using a fresh 1024-bit RSA key pair passed in
 * base64. The signature is then checked with SHA1withRSA against the order text that comes before
 * it. A second test checks that AlipayResult turns a status code into its message.
 */
package io.influx.library.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AlipayTest {

    @Test
    public void orderIsSignedSoThatTheMatchingPublicKeyVerifiesIt() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        Map<String, String> info = new HashMap<>();
        info.put("pid", "2088000000000001");
        info.put("sid", "seller@example.com");
        info.put("trade_no", "T20240101001");
        info.put("name", "夺宝订单");
        info.put("money", "2.00");
        info.put("notify_url", "http://api.shop.example/notify");
        info.put("private_key", Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()));
        info.put("public_key", Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));

        String order = AlipayUtils.getOrderInfo(info);

        // The marker &sign=" is 7 characters long, so the signature runs from at + 7 up to the
        // next quote.
        int at = order.indexOf("&sign=\"");
        // Only the text before the sign field is signed, so the sign_type field that follows it is
        // not covered.
        String signed = order.substring(0, at);
        // The signature is URL-encoded inside the order and must be decoded before base64
        // decoding.
        String sign = URLDecoder.decode(order.substring(at + 7, order.indexOf('"', at + 7)), "UTF-8");
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(pair.getPublic());
        verifier.update(signed.getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.getDecoder().decode(sign)));
        assertTrue(order.endsWith("&sign_type=\"RSA\""));
    }

    @Test
    public void resultTextFollowsTheStatusCode() {
        // Status 9000 gives the success text and 6001 gives the cancel text; the memo is not used
        // for these two.
        assertEquals("支付成功", new AlipayResult(
                "resultStatus={9000};memo={};result={partner=\"2088000000000001\"&success=\"true\"}", "key").getResult());
        assertEquals("支付已取消", new AlipayResult("resultStatus={6001};memo={用户中途取消};result={}", "key").getResult());
    }
}
