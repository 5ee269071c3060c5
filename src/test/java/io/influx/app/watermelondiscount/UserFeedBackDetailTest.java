/*
 * Checks the feedback detail screen: it shows the feedback passed in its intent with the server's
 * replies under it. It then posts a reply, deletes the user's own reply, and finally deletes the
 * whole feedback. The server's reply list is grown first, and the activity is built with the
 * feedback as a serializable extra. Each change is confirmed both in the list and in the server's
 * store. Deletions go through the confirmation popup, pressed with UserMessageTest.pressInPopup.
 */
package io.influx.app.watermelondiscount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import io.influx.app.watermelondiscount.model.UserFeedBack;
import io.influx.library.influxbase.BaseUser;
import io.influx.library.influxjson.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class UserFeedBackDetailTest extends WithServer {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theDetailShowsTheFeedbackWithItsRepliesTakesAReplyAndRemovesOnesOwn() throws Exception {
        BaseUser.saveUserId(app, "1");
        for (int i = 2; i <= 10; i++) { // ten replies of the staff: the user's own will be the eleventh
            // Each copy of reply 1 differs only in its id, so nine copies plus the original make
            // ten.
            Map<String, Object> reply = new HashMap<>(store().find("feedback_replies", "id", "1"));
            reply.put("id", String.valueOf(i));
            store().add("feedback_replies", reply);
        }
        // A Gson round trip turns the server's map into a UserFeedBack, the form the screen takes
        // as its extra.
        UserFeedBack topic = JsonUtils.getGson().fromJson(JsonUtils.getGson().toJson(store().find("feedbacks", "id", "1")), UserFeedBack.class);
        UserFeedBackDetailActivity screen = Robolectric.buildActivity(UserFeedBackDetailActivity.class,
                new Intent(app, UserFeedBackDetailActivity.class).putExtra("UserFeedBack", topic)).setup().get();
        ListView replies = screen.findViewById(R.id.community_topicdetail_respond_listview);
        // the header holds the feedback; the feedback's own replies follow it
        waitFor(() -> replies.getCount() == 11);
        assertEquals("希望能增加更多数码类的折扣商品", text(screen, R.id.community_topicdetail_content_text));
        assertEquals("小西瓜", text(screen, R.id.community_topicdetail_usernickname));
        assertEquals("感谢您的建议，我们会尽快增加数码类商品。", ((UserFeedBack) replies.getItemAtPosition(1)).getContent());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.community_topicdetail_content_delete).getVisibility());

        EditText reply = screen.findViewById(R.id.community_topicdetail_respond_et);
        shadowOf(screen).setCurrentFocus(reply);
        reply.setText("好的，谢谢");
        screen.findViewById(R.id.community_topicdetail_respond_bt).performClick();
        // The new reply is appended after the ten existing ones, at position 11.
        waitFor(() -> replies.getCount() == 12);
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        assertEquals("好的，谢谢", ((UserFeedBack) replies.getItemAtPosition(11)).getContent());

        // Position 11 has id 10: ids count from the first reply, so each is one less than its
        // position because of the header.
        replies.performItemClick(null, 11, 10);
        UserMessageTest.pressInPopup(screen, R.id.community_delete_popupview_bt1);
        // Deleting one's own reply removes it from both the list and the server.
        waitFor(() -> replies.getCount() == 11);
        assertNull(store().find("feedback_replies", "content", "好的，谢谢"));

        screen.findViewById(R.id.community_topicdetail_content_delete).performClick();
        UserMessageTest.pressInPopup(screen, R.id.community_delete_popupview_bt1);
        // Deleting the feedback closes the screen at once, and the server then removes the
        // feedback together with all its replies.
        assertTrue(screen.isFinishing());
        Store server = store();
        waitFor(() -> server.list("feedbacks").isEmpty());
        assertTrue(store().list("feedback_replies").isEmpty());
    }

    private static String text(UserFeedBackDetailActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
