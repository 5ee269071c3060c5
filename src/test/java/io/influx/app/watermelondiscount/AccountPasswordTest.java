/*
 * Covers resetting a forgotten password with an SMS code, and changing it while logged in. A code
 * request is confirmed by the button's countdown text. The code typed in is read from the server's
 * store. After a reset, only the new password logs in on the login screen that is still open.
 * Codes shorter than four characters, or codes that differ from the sent one, leave the stored
 * password as it was. The change screen asks for the new password first and the old one second.
 */
package io.influx.app.watermelondiscount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class AccountPasswordTest extends AccountBaseTest {

    @Test
    public void aResetCodeSetsANewPasswordAndOnlyTheNewOneLogsIn() throws Exception {
        UserLoginActivity login = open(UserLoginActivity.class);
        click(login, R.id.user_login_findpswd);
        UserFindPswdActivity find = show(UserFindPswdActivity.class, shadowOf(login).getNextStartedActivity());
        assertEquals("找回密码", text(find, R.id.basetitlebar_centre_title));
        type(find, R.id.user_findpswd_username, "13800000001");
        click(find, R.id.user_findpswd_authcode_bt);
        // The countdown text appears once the server has accepted the request.
        waitFor(() -> text(find, R.id.user_findpswd_authcode_bt).endsWith("s后可重发"));
        assertFalse(shown(find, R.id.user_findpswd_authcode_progressbar));
        assertEquals("验证码已发送", toast());

        // The code is read from the server's store, as the SMS would bring it.
        type(find, R.id.user_findpswd_authcode, code("13800000001"));
        type(find, R.id.user_findpswd_newpswd, "xigua888");
        click(find, R.id.basetitlebar_right_text);
        waitFor(find::isFinishing);
        assertEquals("xigua888", user("1").get("password"));

        // The login screen stays open under the reset screen, so it is reused here.
        type(login, R.id.user_login_username, "13800000001");
        type(login, R.id.user_login_password, "123456");
        click(login, R.id.basetitlebar_right_text);
        waitFor(() -> "密码错误".equals(toast()));
        type(login, R.id.user_login_password, "xigua888");
        click(login, R.id.basetitlebar_right_text);
        waitFor(login::isFinishing);
    }

    @Test
    public void aCodeShorterThanFourOrNotTheSentOneChangesNothing() throws Exception {
        UserFindPswdActivity find = open(UserFindPswdActivity.class);
        type(find, R.id.user_findpswd_username, "13800000001");
        click(find, R.id.user_findpswd_authcode_bt);
        waitFor(() -> text(find, R.id.user_findpswd_authcode_bt).endsWith("s后可重发"));
        type(find, R.id.user_findpswd_newpswd, "xigua888");
        // Three characters are refused locally, so the toast is checked with no waiting.
        type(find, R.id.user_findpswd_authcode, "123");
        click(find, R.id.basetitlebar_right_text);
        assertEquals(find.getString(R.string.findpswd_activity_input_authcode), toast());

        // Always differs from the sent code: 888888 when the sent code is 999999, otherwise
        // 999999.
        String wrong = code("13800000001").equals("999999") ? "888888" : "999999";
        type(find, R.id.user_findpswd_authcode, wrong);
        click(find, R.id.basetitlebar_right_text);
        waitFor(() -> "验证码错误".equals(toast()));
        // The store still holds the password from before.
        assertEquals("123456", user("1").get("password"));
        assertFalse(find.isFinishing());
    }

    @Test
    public void changingThePasswordNeedsBothPasswords() throws Exception {
        logIn("1");
        UserInfoChangeActivity info = open(UserInfoChangeActivity.class);
        click(info, R.id.change_changepassword);
        UserChangePswdActivity change = show(UserChangePswdActivity.class, shadowOf(info).getNextStartedActivity());
        // With both fields empty, the new password is asked for first, then the old one.
        click(change, R.id.userpswd_commit_bt);
        assertEquals(change.getString(R.string.userpswd_change_new_tx), toast());
        type(change, R.id.userpswd_change_new, "xigua888");
        click(change, R.id.userpswd_commit_bt);
        assertEquals(change.getString(R.string.userpswd_change_old_tx), toast());

        type(change, R.id.userpswd_change_old, "123456");
        click(change, R.id.userpswd_commit_bt);
        waitFor(change::isFinishing);
        assertEquals("密码已修改", toast());
        assertEquals("xigua888", user("1").get("password"));
        assertTrue(change.isFinishing());
    }
}
