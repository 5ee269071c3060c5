/*
 * Checks the user's message screen, where the system messages form a list used as the header of
 * the pull-to-refresh list of personal messages. Read state is kept in the local read-history
 * table, so the tests check it through UserReadMsgHistoryService, and deletions are checked in the
 * server's store. Every test starts from openMessages, which logs in user 1 and waits for both
 * lists. Actions in the edit popup go through pressInPopup, which UserFeedBackDetailTest also
 * uses.
 */
package io.influx.app.watermelondiscount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.app.watermelondiscount.db.service.UserReadMsgHistoryService;
import io.influx.app.watermelondiscount.model.UserMessage;
import io.influx.library.influxbase.BaseUser;
import io.influx.library.influxweb.WebParams;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class UserMessageTest extends WithServer {
    private final Application app = RuntimeEnvironment.getApplication();
    private final UserReadMsgHistoryService read = new UserReadMsgHistoryService();
    private UserMessageListActivity screen;
    private ListView system;
    private ListView personal;

    @Before
    public void openMessages() throws Exception {
        BaseUser.saveUserId(app, "1");
        screen = Robolectric.buildActivity(UserMessageListActivity.class).setup().get();
        system = screen.findViewById(R.id.user_message_system_lv);
        personal = ((PullToRefreshListView) screen.findViewById(R.id.user_message_pulllistview)).getRefreshableView();
        // the personal list has the system list as its header
        waitFor(() -> system.getCount() == 2 && personal.getCount() == 3);
    }

    @Test
    public void openingAMessageMarksItReadAndShowsItsPage() throws Exception {
        // Position 2 is the second personal message, after the header at 0.
        assertEquals("您的反馈有了新回复", title(personal, 2));
        View row = shadowOf(system).findItemContainingText("金币商城上新啦");
        row.findViewById(R.id.user_message_listview_item).performClick();

        // Only the opened system message, S2, is marked read.
        assertEquals(Arrays.asList("S2"), read.hasReadSystemMsgId("1"));
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals("http://api.shop.example/index.php?Controller=PNotify&action=Show&id=S2",
                ((WebParams) page.getSerializableExtra("params_tag")).getUrl());
    }

    @Test
    public void markAllReadThenDeleteAllClearsThePersonalMessagesOnTheServer() throws Exception {
        edit(R.id.selete_pop_bt2);
        // Marking all read records all four messages, two system and two personal.
        waitFor(() -> read.hasReadMsgId("1").size() == 4);
        assertEquals(Arrays.asList("U1", "U2"), read.hasReadPersonalMsgId("1"));

        edit(R.id.selete_pop_bt1);
        // After deleting, only the header is left in the personal list.
        waitFor(() -> personal.getCount() == 1);
        assertEquals(screen.getString(R.string.user_message_delete_success), ShadowToast.getTextOfLatestToast());
        assertTrue(read.hasReadPersonalMsgId("1").isEmpty());
        // Deleting all affects personal messages only: their read records go, while the two system
        // records stay.
        assertEquals(2, read.hasReadSystemMsgId("1").size());
        assertNull(store().find("messages", "id", "U2"));
        // U2 is gone on the server, which still holds three messages.
        assertEquals(3, store().list("messages").size());
    }

    private static String title(ListView list, int position) {
        return ((UserMessage) list.getItemAtPosition(position)).getTitle();
    }

    /** Opens the edit popup from the title bar and presses one of its buttons. */
    private void edit(int button) {
        // The right-hand text of the title bar opens the edit popup.
        screen.findViewById(R.id.basetitlebar_right_text).performClick();
        pressInPopup(screen, button);
    }

    /** Presses a button of the popup shown last over the activity. */
    static void pressInPopup(Activity activity, int button) {
        // The window manager's shadow lists the views added as windows in order, so the last one
        // is the newest popup.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The button is found by id inside that popup and clicked; with no window shown, get(-1)
        // throws.
        windows.get(windows.size() - 1).findViewById(button).performClick();
    }
}
