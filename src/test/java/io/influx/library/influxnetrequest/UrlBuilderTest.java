/*
 * Rebuilds the request signature by hand and compares it with the key parameter that addEncryption
 * adds. The signature is the MD5 of the salt followed by the parameters sorted by name, each
 * written as name=value and joined by &, in lowercase hex.
 */
package io.influx.library.influxnetrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class UrlBuilderTest {

    @Test
    public void signatureIsMd5OfSaltAndSortedParametersWithoutControllerAndAction() throws Exception {
        UrlBuilder builder = new UrlBuilder(RuntimeEnvironment.getApplication());
        builder.addParameter("Controller", "PForum");
        builder.addParameter("action", "PostReply");
        builder.addParameter("tid", "7");
        builder.addParameter("content", "沙发");
        StringBuilder signed = new StringBuilder("#SIGNATURE_SALT#");
        // The TreeMap gives name order. Controller and action are not in getParameterMap at all,
        // and the final assertion confirms they never reach the signed text.
        for (Map.Entry<String, String> en : new TreeMap<>(builder.getParameterMap()).entrySet())
            signed.append(en.getKey()).append('=').append(en.getValue()).append('&');
        // Drops the trailing &, for example leaving "content=沙发&tid=7" after the salt.
        signed.setLength(signed.length() - 1);

        builder.addEncryption();

        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.toString().getBytes(StandardCharsets.UTF_8));
        // %032x keeps leading zeros that BigInteger would drop, so the hex always has 32 digits.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), builder.getParameterMap().get("key"));
        assertFalse(signed.toString().contains("Controller"));
    }
}
