/*
 * While logged out, SwapHandle.startActivity for a screen that needs login starts nothing and
 * shows a login dialog instead. The login screen, registered through BaseInfo, is started only
 * when the dialog's done button is pressed. The test relies on the fresh Robolectric application
 * having no saved user id.
 */
package io.influx.library.swaphandle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import io.influx.app.watermelondiscount.UserChangePswdActivity;
import io.influx.app.watermelondiscount.UserLoginActivity;
import io.influx.library.influxbase.BaseInfo;
import io.influx.library.influxinitial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SwapHandleLoginFirstTest {

    @Test
    public void aScreenThatNeedsLoginOpensTheLoginScreenWhileLoggedOut() {
        Activity starter = Robolectric.buildActivity(Activity.class).setup().get();
        // The login screen is registered by its simple name, yet the started intent carries the
        // full class name from the app's package.
        BaseInfo.initLoginActivityName(starter, "UserLoginActivity");

        SwapHandle.startActivity(starter, UserChangePswdActivity.class);

        // A null here proves that the target screen was held back.
        assertNull(shadowOf(starter).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.library_dialog_warn_login_done).performClick();
        Intent intent = shadowOf(starter).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), intent.getComponent().getClassName());
    }
}
