package io.influx.app.watermelondiscount;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.influx.app.watermelondiscount.model.User;
import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import stubserver.Store;

/** What the account tests share: starting a screen as the app does, typing, clicking, and the server's users. */
public abstract class AccountBaseTest extends WithServer {

    /** The cached profile is static, so a test starts without one. */
    @Before
    public void forgetProfile() {
        User.setUserInfos(null);
    }

    /** Starts the target through SwapHandle from a screen of the app, as its callers do, and shows it. */
    static <T extends Activity> T open(Class<T> target, SwapParamBean... params) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SwapHandle.startActivity(caller, target, params);
        return show(target, shadowOf(caller).getNextStartedActivity());
    }

    static <T extends Activity> T show(Class<T> target, Intent intent) {
        return Robolectric.buildActivity(target, intent).setup().get();
    }

    static Map<String, Object> user(String uid) {
        return data().find("users", "id", uid);
    }

    /** The code the server keeps for the phone, as the SMS would bring it, or null. */
    static String code(String cellphone) {
        Map<String, Object> sent = data().find("codes", "cellphone", cellphone);
        return sent == null ? null : (String) sent.get("code");
    }

    /** The server's store, for use inside waitFor. */
    static Store data() {
        try {
            return store();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void type(Activity screen, int id, String text) {
        EditText field = (EditText) screen.findViewById(id);
        field.requestFocus();
        // the shadow answers getCurrentFocus() from its own field, which the window never sets
        shadowOf(screen).setCurrentFocus(field);
        field.setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Clicks a button of the popup window shown last. */
    static void clickInPopup(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
