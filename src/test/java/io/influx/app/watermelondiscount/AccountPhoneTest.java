/*
 * Checks the complete-info screen for user 2. Its banner WebView loads a guide page from the
 * server. A link in the app's own scheme is routed through SwapHandle, carrying WebParams. Both
 * buttons open their screens with ok_back_to_main set. A correct SMS code marks the phone verified
 * and finishes both screens, after which the guide leaves the phone step out. A wrong code leaves
 * the user's verified field unset and the screen open.
 */
package io.influx.app.watermelondiscount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import io.influx.library.influxweb.WebParams;
import io.influx.library.swaphandle.SwapHandle;

public class AccountPhoneTest extends AccountBaseTest {

    @Test
    public void completingTheInfoShowsTheGuideBannerAndLeadsToProfileAndPhone() throws Exception {
        logIn("2");
        UserCompleteInfoActivity complete = open(UserCompleteInfoActivity.class);
        WebView banner = (WebView) complete.findViewById(R.id.user_complete_info_webview);
        // The shadow WebView only records the URL and does not load the page.
        String url = shadowOf(banner).getLastLoadedUrl();
        assertTrue(url.contains("Controller=PMobile&action=Guide"));
        // So the page is fetched directly to check that the server serves the guide.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("完善资料送20金币"));
        }
        // The fragment is JSON naming the target class.
        String link = "watermelondiscount://open#{\"class\":\"UserSigninActivity\"}";
        // True means the client handles the link instead of letting the WebView load it.
        assertTrue(shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, link));
        Intent swap = shadowOf(complete).getNextStartedActivity();
        assertEquals(SwapHandle.class.getName(), swap.getComponent().getClassName());
        // WebParams travels under the "params_tag" extra and keeps the link unchanged.
        assertEquals(link, ((WebParams) swap.getSerializableExtra("params_tag")).getUrl());

        click(complete, R.id.user_complete_info);
        Intent profile = shadowOf(complete).getNextStartedActivity();
        assertEquals(UserInfoChangeActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getBooleanExtra("ok_back_to_main", false));
        click(complete, R.id.user_complete_phone);
        assertTrue(shadowOf(complete).getNextStartedActivity().getBooleanExtra("ok_back_to_main", false));
    }

    @Test
    public void aSignedCodeVerifiesThePhoneAndLeadsBackToTheMainScreen() throws Exception {
        logIn("2");
        UserCompleteInfoActivity complete = open(UserCompleteInfoActivity.class);
        click(complete, R.id.user_complete_phone);
        UserValidatePhoneActivity verify = show(UserValidatePhoneActivity.class, shadowOf(complete).getNextStartedActivity());
        assertEquals("验证手机号码", text(verify, R.id.basetitlebar_centre_title));
        // The phone number is filled in from the server after the screen opens.
        waitFor(() -> text(verify, R.id.user_validate_phone).equals("13800000002"));
        click(verify, R.id.user_validate_authcode_bt);
        waitFor(() -> text(verify, R.id.user_validate_authcode_bt).endsWith("s后可重发"));

        type(verify, R.id.user_validate_phone_authcode, code("13800000002"));
        click(verify, R.id.basetitlebar_right_text);
        // A correct code closes the verify screen and the complete-info screen under it.
        waitFor(() -> verify.isFinishing() && complete.isFinishing());
        assertEquals("手机号验证成功", toast());
        assertEquals("1", user("2").get("verified"));

        // the guide now leaves the phone step out
        UserRegisterSuccessActivity guide = open(UserRegisterSuccessActivity.class);
        // The guide's buttons appear only after its data loads.
        waitFor(() -> shown(guide, R.id.user_register_success_button_2));
        assertEquals("签到领金币", text(guide, R.id.user_register_success_button_2));
        assertFalse(shown(guide, R.id.user_register_success_button_3));
    }

    @Test
    public void aWrongCodeLeavesThePhoneUnverified() throws Exception {
        logIn("2");
        UserValidatePhoneActivity verify = open(UserValidatePhoneActivity.class);
        type(verify, R.id.user_validate_phone, "13800000002");
        click(verify, R.id.user_validate_authcode_bt);
        waitFor(() -> text(verify, R.id.user_validate_authcode_bt).endsWith("s后可重发"));
        // A code that can never equal the sent one.
        type(verify, R.id.user_validate_phone_authcode, code("13800000002").equals("999999") ? "888888" : "999999");
        click(verify, R.id.basetitlebar_right_text);
        waitFor(() -> "验证码错误".equals(toast()));
        // The field is missing from the record, so get returns null.
        assertEquals(null, user("2").get("verified"));
        assertFalse(verify.isFinishing());
    }
}
