/*
 * Checks the push path end to end. A feedback broadcast with the push library's receiver action,
 * carrying a message text and a deep link, is sent to the application. The main looper is then run
 * so the app can add its banner window. Clicking that banner must start a VIEW intent with exactly
 * the same link, which the package manager resolves to SwapHandle.
 */
package io.influx.app.watermelondiscount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushBaseReceiver;

import io.influx.library.swaphandle.SwapHandle;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class UserPushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aShownNotificationRaisesTheBannerWhoseClickOpensItsLink() {
        String link = "watermelondiscount://open#{\"class\":\"UserMessageListActivity\"}";
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "您的反馈有了新回复")
                .putExtra(XGPushBaseReceiver.EXTRA_ACTIVITY, link));
        // Broadcast delivery and the banner's window are both posted to the main looper; without
        // idling, the window list would not hold the banner yet.
        ShadowLooper.idleMainLooper();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The banner is taken to be the window added last, at the end of the shadow window
        // manager's list.
        View banner = windows.get(windows.size() - 1);
        assertEquals("您的反馈有了新回复", ((TextView) banner.findViewById(R.id.push_msg_notification_content)).getText().toString());

        banner.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(link, open.getDataString());
        // Resolving the intent, instead of reading a component from it, shows the link reaches
        // SwapHandle through an intent filter rather than by class name.
        assertEquals(SwapHandle.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
    }
}
