/*
 * Tests the login screen. A correct phone and password finish the screen and cache the profile and
 * user id. The phone field is checked as it is typed and again when focus leaves it. An empty
 * password is refused before any request, and a wrong one is refused by the server while the
 * screen stays open.
 */
package io.influx.app.watermelondiscount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;

import io.influx.app.watermelondiscount.model.User;
import io.influx.library.influxbase.BaseUser;

public class AccountLoginTest extends AccountBaseTest {

    @Test
    public void phoneAndPasswordLogInAndCacheTheProfile() throws Exception {
        UserLoginActivity login = open(UserLoginActivity.class);
        assertEquals("登录", text(login, R.id.basetitlebar_centre_title));
        type(login, R.id.user_login_username, "13800000001");
        type(login, R.id.user_login_password, "123456");
        // The login button is the title bar's right-hand text.
        click(login, R.id.basetitlebar_right_text);

        // Finishing waits for the server's answer.
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("登录成功", toast());
        assertEquals("1", BaseUser.getUserId(login));
        assertEquals("小西瓜", User.getUserInfos().getNickname());
        assertEquals("120", User.getUserInfos().getGold());
    }

    @Test
    public void thePhoneIsCheckedWhileTypingAndOnLeavingTheField() {
        UserLoginActivity login = open(UserLoginActivity.class);
        // A prefix of 13 passes while typing, but 12 or a non-digit shows the error.
        type(login, R.id.user_login_username, "1385");
        assertFalse(shown(login, R.id.user_login_username_error));
        type(login, R.id.user_login_username, "1285");
        assertTrue(shown(login, R.id.user_login_username_error));
        type(login, R.id.user_login_username, "1|85");
        assertTrue(shown(login, R.id.user_login_username_error));
        type(login, R.id.user_login_username, "1385");
        // Typing into the password field moves focus off the phone field, and the still-short
        // number is then flagged.
        type(login, R.id.user_login_password, "123456");
        assertTrue(shown(login, R.id.user_login_username_error));

        click(login, R.id.basetitlebar_right_text);
        // The incomplete phone is caught locally, so the toast is already there with no waiting.
        assertEquals(login.getString(R.string.findpswd_activity_input_phone_num), toast());
        assertFalse(BaseUser.isLogin(login));
    }

    @Test
    public void anEmptyOrWrongPasswordDoesNotLogIn() throws Exception {
        UserLoginActivity login = open(UserLoginActivity.class);
        type(login, R.id.user_login_username, "13800000001");
        click(login, R.id.basetitlebar_right_text);
        // With no password the prompt comes at once, before any request.
        assertEquals(login.getString(R.string.findpswd_activity_input_password), toast());

        type(login, R.id.user_login_password, "654321");
        click(login, R.id.basetitlebar_right_text);
        // A wrong password is only known after the server replies.
        waitFor(() -> "密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        assertFalse(BaseUser.isLogin(login));
    }
}
