/*
 * Tests registration end to end with Robolectric. The login screen's register button starts
 * UserRegisterActivity for a result, and the filled form is submitted to the stub server's store.
 * The form's result code 10 is then handed back to the login screen, which finishes with the same
 * code. A second part opens UserRegisterSuccessActivity, the guide shown on that result, and
 * follows its first button. The other tests cover the protocol link, whose page is fetched over
 * HTTP, and the checks that block submission.
 */
package io.influx.app.watermelondiscount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.influx.app.watermelondiscount.model.User;
import io.influx.library.influxbase.BaseUser;
import io.influx.library.influxweb.WebParams;
import io.influx.library.swaphandle.SwapHandle;

public class AccountRegisterTest extends AccountBaseTest {

    @Test
    public void registeringLogsTheNewUserInAndTheGuideLeadsOn() throws Exception {
        UserLoginActivity login = open(UserLoginActivity.class);
        click(login, R.id.user_login_register);
        // The form was started for a result, so the intent comes from the for-result queue. It is
        // kept because receiveResult below must be given the same intent.
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        UserRegisterActivity register = show(UserRegisterActivity.class, started);
        assertEquals("注册", text(register, R.id.basetitlebar_centre_title));
        type(register, R.id.user_register_username, "13900000003");
        type(register, R.id.user_register_password, "abc123");
        type(register, R.id.user_register_invite, "13800000001");
        click(register, R.id.basetitlebar_right_text);

        // Registration finishes asynchronously. The screen finishing is not enough on its own: the
        // cached user info must also be loaded before its gold can be read.
        waitFor(() -> register.isFinishing() && User.getUserInfos() != null);
        assertEquals(10, shadowOf(register).getResultCode());
        Map<String, Object> user = store().find("users", "cellphone", "13900000003");
        assertEquals("abc123", user.get("password"));
        // The invite field held the cellphone of an existing user, and the store records that
        // user's id, "1", as the inviter.
        assertEquals("1", user.get("inviter"));
        assertEquals(user.get("id"), BaseUser.getUserId(register));
        assertEquals("0", User.getUserInfos().getGold());
        // Replays the form's result into the login screen, which passes the code 10 straight on
        // and finishes.
        shadowOf(login).receiveResult(started, 10, null);
        assertEquals(10, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());

        // on result 10 the main screen shows the guide
        UserRegisterSuccessActivity guide = open(UserRegisterSuccessActivity.class);
        // The guide fills its buttons asynchronously, so the test waits for the third to appear.
        // The fourth stays hidden.
        waitFor(() -> shown(guide, R.id.user_register_success_button_3));
        assertFalse(shown(guide, R.id.user_register_success_button_4));
        assertEquals("验证手机号码", text(guide, R.id.user_register_success_button_2));
        // Colours are ARGB ints taken from each button's GradientDrawable background.
        assertEquals(0xffe94e4e, colour(guide, R.id.user_register_success_button_1));
        assertEquals(0xff3d8ee8, colour(guide, R.id.user_register_success_button_2));
        click(guide, R.id.user_register_success_button_1);
        assertTrue(guide.isFinishing());
        Application app = RuntimeEnvironment.getApplication();
        // The first button finishes the guide and starts SwapHandle. Building that SwapHandle
        // activity is what starts UserCompleteInfoActivity next.
        show(SwapHandle.class, shadowOf(app).getNextStartedActivity());
        assertEquals(UserCompleteInfoActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theProtocolOpensAsAWebPage() throws Exception {
        UserRegisterActivity register = open(UserRegisterActivity.class);
        click(register, R.id.user_register_protocol_text2);
        // The protocol link opens a web page activity, and its WebParams travel as the
        // serializable extra "params_tag".
        WebParams page = (WebParams) shadowOf(register).getNextStartedActivity().getSerializableExtra("params_tag");
        assertEquals("用户协议", page.getTitle());
        // The URL is actually opened, so this test depends on the page being reachable. It then
        // checks that the body contains the agreement's title.
        try (InputStream in = new URL(page.getUrl()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("西瓜折扣用户协议"));
        }
    }

    @Test
    public void registeringNeedsTheProtocolTickedAndANewPhone() throws Exception {
        UserRegisterActivity register = open(UserRegisterActivity.class);
        type(register, R.id.user_register_username, "13800000001");
        type(register, R.id.user_register_password, "abc123");
        // The protocol box starts ticked, so this click unticks it and submission is refused with
        // the agree-protocol toast.
        click(register, R.id.user_register_protocol_image);
        click(register, R.id.basetitlebar_right_text);
        assertEquals(register.getString(R.string.user_register_agree_protocol), toast());

        // Ticking the box again lets the request reach the server, which rejects the cellphone
        // already held by user 1. The form stays open and the store keeps its two users.
        click(register, R.id.user_register_protocol_image);
        click(register, R.id.basetitlebar_right_text);
        waitFor(() -> "该手机号已注册".equals(toast()));
        assertFalse(register.isFinishing());
        assertEquals(2, store().list("users").size());
    }

    private static int colour(UserRegisterSuccessActivity guide, int id) {
        // The cast fails unless the button's background is a GradientDrawable. Only its default
        // fill colour is read.
        return ((GradientDrawable) ((Button) guide.findViewById(id)).getBackground()).getColor().getDefaultColor();
    }
}
