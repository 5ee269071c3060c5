/*
 * Exercises SwapHandle as the screen that opens deep links. The JSON after # names a target class
 * and its parameters. Declared parameters are parsed into their types and undeclared ones are
 * dropped. A target that needs login shows its dialog on SwapHandle's own screen, which finishes
 * after the dialog. A direct start that lacks a required parameter throws.
 */
package io.influx.library.swaphandle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import io.influx.library.influxbase.BaseInfo;
import io.influx.library.influxinitial.R;
import io.influx.library.influxweb.ShowWebContentActivity;
import io.influx.library.influxweb.WebParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SwapHandleTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aDeepLinkStartsItsClassWithTheDeclaredParameterParsedFromJson() {
        // params_tag becomes a WebParams extra, while undeclared is not among the target's
        // parameters and must be left out.
        String link = "watermelondiscount://open#{\"class\":\"ShowWebContentActivity\",\"params\":"
                + "{\"params_tag\":{\"url\":\"http://api.shop.example/help\",\"title\":\"帮助\"},\"undeclared\":\"x\"}}";
        // Setting up SwapHandle with the VIEW intent is enough, because it starts the target
        // screen during setup.
        Robolectric.buildActivity(SwapHandle.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowWebContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://api.shop.example/help", ((WebParams) intent.getSerializableExtra("params_tag")).getUrl());
        assertFalse(intent.hasExtra("undeclared"));

        // The forwarded intent is given to the target screen, to check that the title and URL
        // reach it intact.
        ShowWebContentActivity page = Robolectric.buildActivity(ShowWebContentActivity.class, intent).setup().get();
        assertEquals("帮助", ((TextView) page.findViewById(R.id.library_show_web_content_titlebar01_title)).getText().toString());
        assertEquals("http://api.shop.example/help",
                shadowOf((WebView) page.findViewById(R.id.library_show_web_content_web_view)).getLastLoadedUrl());
    }

    @Test
    public void aLinkToAPageThatNeedsLoginAsksOnItsOwnScreenWhichClosesWithTheDialog() {
        BaseInfo.initLoginActivityName(app, "UserLoginActivity"); // as the app's start does
        String link = "watermelondiscount://open#{\"class\":\"UserCompleteInfoActivity\"}";
        SwapHandle handle = Robolectric.buildActivity(SwapHandle.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's context wraps the SwapHandle activity rather than the application, and that
        // activity stays open while the dialog asks.
        assertSame(handle, ((ContextWrapper) dialog.getContext()).getBaseContext());
        assertFalse(handle.isFinishing());

        dialog.findViewById(R.id.library_dialog_warn_login_done).performClick();
        // Idling runs whatever the click posted to the main looper before the start and the finish
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("io.influx.app.watermelondiscount.UserLoginActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Once the login screen has been started, SwapHandle finishes, so no empty screen is left
        // behind.
        assertTrue(handle.isFinishing());
    }

    @Test(expected = RuntimeException.class)
    public void aMissingRequiredParameterIsRefused() {
        // No parameters are given, while ShowWebContentActivity requires params_tag, so the start
        // is refused with a RuntimeException.
        SwapHandle.startActivity(app, ShowWebContentActivity.class);
    }
}
