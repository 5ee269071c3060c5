package io.influx.app.watermelondiscount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import io.influx.app.watermelondiscount.model.User;
import io.influx.app.watermelondiscount.model.UserInfo;
import io.influx.library.influxbase.BaseUser;
import io.influx.library.influxbase.BaseWarnLogInDialog;
import io.influx.library.influxinitial.R;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** What the gold tests share: a logged-in user, screens started as their callers start them, the user's gold. */
@Config(qualifiers = "w360dp-h1000dp")
public abstract class GoldTest extends WithServer {

    /** No cached profile and no record of today's sign-in or gold lottery (kept across tests). */
    @Before
    public void forgetUser() {
        User.setUserInfos(null);
        for (String prefs : new String[]{User.USER_PREFERENCES, "GoldLotteryTime"})
            RuntimeEnvironment.getApplication().getSharedPreferences(prefs, 0).edit().clear().commit();
    }

    /** Logs in as login does: the user id, and the profile with its gold. */
    protected static void login(String uid) {
        BaseUser.saveUserId(RuntimeEnvironment.getApplication(), uid);
        UserInfo info = new UserInfo();
        info.setGold(gold(uid));
        User.setUserInfos(info);
    }

    /** A screen to start others from, as the Market tab and the user screens do. */
    protected static Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The screen that from started last, now running. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    /** The class of the screen that from started last. */
    protected static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getShortClassName();
    }

    /** The server's data (store() without its checked exception, for waitFor's conditions). */
    protected static Store data() {
        try {
            return store();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected static String gold(String uid) {
        return (String) data().find("users", "id", uid).get("gold");
    }

    /** How many entries of this kind the user's ledger holds. */
    protected static long logged(String uid, String kind) {
        List<Map<String, Object>> log = data().list("gold_log");
        return log.stream().filter(e -> uid.equals(e.get("uid")) && kind.equals(e.get("kind"))).count();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Waits for the next dialog and returns it once shown. */
    @SuppressWarnings("unchecked")
    protected static <T extends Dialog> T dialog() throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (T) ShadowDialog.getLatestDialog();
    }

    protected static String content(BaseWarnLogInDialog d) {
        return ((TextView) d.findViewById(R.id.library_dialog_warn_login_text)).getText().toString();
    }

    protected static void done(Dialog d) {
        d.findViewById(R.id.library_dialog_warn_login_done).performClick();
    }

    protected static void assertGold(String uid, int expected) {
        assertEquals(String.valueOf(expected), gold(uid));
    }
}
