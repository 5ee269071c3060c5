/*
 * Checks the list of the user's feedback, which merges the server's sent feedback with posts still
 * waiting in the local send queue. A queued post is inserted into the database while the screen is
 * open. The list must pick it up, place it above the sent one and mark it for resending. Only rows
 * for sent feedback open the detail screen.
 */
package io.influx.app.watermelondiscount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.app.watermelondiscount.db.service.UserSendFeedBackService;
import io.influx.app.watermelondiscount.model.UserFeedBack;
import io.influx.app.watermelondiscount.model.UserSendFeedBack;
import io.influx.library.influxbase.BaseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class UserFeedBackListTest extends WithServer {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aFeedbackQueuedLaterIsListedFirstAndOnlyASentOneOpens() throws Exception {
        BaseUser.saveUserId(app, "1");
        ActivityController<UserFeedBackListActivity> controller = Robolectric.buildActivity(UserFeedBackListActivity.class).setup();
        ListView list = ((PullToRefreshListView) controller.get().findViewById(R.id.user_feed_back_list_pulllistview)).getRefreshableView();
        // At first only the server's one feedback is listed.
        waitFor(() -> list.getChildCount() == 1);
        // The title shows the first eleven characters of the content 希望能增加更多数码类的折扣商品, followed by
        // "...".
        assertEquals("希望能增加更多数码类的...", text(list.getChildAt(0), R.id.community_post_by_me_list_item_title));

        // what the compose screen leaves in the queue when a post fails
        UserSendFeedBack failed = new UserSendFeedBack();
        failed.setKey("k1");
        failed.setUid("1");
        failed.setContent("图片加载很慢");
        new UserSendFeedBackService().insertOrUpdate(failed);
        // No refresh is triggered, so the list itself must notice the queue change.
        waitFor(() -> list.getChildCount() == 2);
        View queued = list.getChildAt(0);
        assertEquals("图片加载很慢", text(queued, R.id.community_post_by_me_list_item_title));
        // A queued post is shown under the nickname 我 rather than a name from the server.
        assertEquals("我", text(queued, R.id.community_post_by_me_list_item_nickname));
        assertEquals(View.VISIBLE, queued.findViewById(R.id.community_post_by_me_list_item_resend).getVisibility());
        queued.performClick();
        // A queued row starts nothing when clicked; it can only be sent again with its resend
        // button.
        assertNull(shadowOf(app).getNextStartedActivity());

        View sent = list.getChildAt(1);
        assertEquals("小西瓜", text(sent, R.id.community_post_by_me_list_item_nickname));
        sent.performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(UserFeedBackDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the sent feedback itself as a serializable extra.
        assertEquals("1", ((UserFeedBack) detail.getSerializableExtra("UserFeedBack")).getId());
        controller.destroy();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
