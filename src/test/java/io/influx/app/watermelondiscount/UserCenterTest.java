/*
 * Checks the user tab of the main screen for a logged-in user: the unread dot on the tab bar, the
 * profile header, the server-driven menu, and where the menu rows lead. The test seeds the
 * server's user and a local read record, then builds MainActivity. It switches to the user tab and
 * reads the tab fragment's view once that view has loaded.
 */
package io.influx.app.watermelondiscount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import io.influx.app.watermelondiscount.db.service.UserReadMsgHistoryService;
import io.influx.app.watermelondiscount.model.User;
import io.influx.app.watermelondiscount.model.UserReadMsgHistory;
import io.influx.library.influxbase.BaseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class UserCenterTest extends WithServer {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theUserTabShowsTheProfileTheServersMenuAndTheUnreadCount() throws Exception {
        BaseUser.saveUserId(app, "1");
        // Clearing the cached user info makes the screens load the profile from the server, so the
        // changed nickname is the one shown.
        User.setUserInfos(null);
        store().find("users", "id", "1").put("nickname", "西瓜达人");
        UserReadMsgHistory read = new UserReadMsgHistory();
        read.setKey("k1");
        read.setUid("1");
        read.setMid("S1");
        // System message S1 is recorded as read for user 1. Of the four messages this user has
        // (two system and two personal, as UserMessageTest counts them), three stay unread.
        new UserReadMsgHistoryService().insert(read);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        TabWidget bar = tabs.getTabWidget(); // the user tab is the server's last
        TextView dot = bar.getChildTabViewAt(bar.getTabCount() - 1).findViewById(R.id.usercenter_message_text);
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        tabs.setCurrentTabByTag("usercenteractivity");
        // Opening the user tab hides the dot on the tab bar.
        assertEquals(View.GONE, dot.getVisibility());

        // The fragment's view exists only after the main looper runs the pending transaction.
        ShadowLooper.idleMainLooper();
        View tab = main.getSupportFragmentManager().findFragmentByTag("usercenteractivity").getView();
        TextView unread = tab.findViewById(R.id.user_act_message_tv);
        ListView menu = tab.findViewById(R.id.user_listview);
        // The unread count and the seven menu rows load asynchronously, so they are awaited
        // together.
        waitFor(() -> "3".equals(unread.getText().toString()) && menu.getCount() == 7);
        assertEquals("西瓜达人", ((TextView) tab.findViewById(R.id.user_act_username)).getText().toString());
        float dp = app.getResources().getDisplayMetrics().density; // a group's separator and a row keep their heights
        // Heights are in pixels: 12 dp and 48 dp scaled by density, so 18/72 at density 1.5. Child
        // 4 is a group separator and child 0 is a normal row.
        assertEquals(Math.round(12 * dp) + "/" + Math.round(48 * dp), menu.getChildAt(4).getHeight() + "/" + menu.getChildAt(0).getHeight());
        assertEquals("1", ((TextView) tab.findViewById(R.id.user_act_favor_tv)).getText().toString());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.user_act_message_tv_point).getVisibility());

        shadowOf(menu).clickFirstItemContainingText("我发起的话题");
        // Each click starts one activity, and getNextStartedActivity consumes it, so the checks
        // must follow click order.
        assertEquals(CommunityPostByMeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(menu).clickFirstItemContainingText("我参与的话题");
        assertEquals(CommunityJoinActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(menu).clickFirstItemContainingText("意见反馈");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UserFeedBackListActivity.class.getName(), next.getComponent().getClassName());
        shadowOf(menu).clickFirstItemContainingText("帮助中心");
        next = shadowOf(main).getNextStartedActivity();
        // The help row opens the web screen with the URL taken from the server's menu entry.
        assertEquals(store().find("usermenu", "name", "帮助中心").get("value"), next.getStringExtra(TitleAndWebview.URL));
    }
}
