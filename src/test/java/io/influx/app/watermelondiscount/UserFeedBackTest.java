/*
 * Checks the feedback compose screen and its send queue against the stub server. A post first
 * lands in the local queue. A successful upload removes it and, with a picture, deletes the picked
 * file. A refused upload stays queued with status 0 and is later resent from the list screen.
 * Blank content or a missing user is refused on the screen before anything is queued. compose()
 * builds the screen from any intent, so the same helper opens both a fresh screen and one started
 * by the resend button.
 */
package io.influx.app.watermelondiscount;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import io.influx.app.watermelondiscount.db.service.UserSendFeedBackService;
import io.influx.library.influxbase.BaseUser;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class UserFeedBackTest extends WithServer {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The local queue of posts the server has not yet accepted.
     */
    private final UserSendFeedBackService queue = new UserSendFeedBackService();

    @Test
    public void feedbackWithAPictureReachesTheServerAndLeavesTheQueue() throws Exception {
        BaseUser.saveUserId(app, "1");
        UserFeedBackActivity screen = compose(new Intent(), "签到页面打不开");
        screen.findViewById(R.id.user_feed_back_pic).performClick();
        // The picture button starts the picker for a result.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CommunityPostTopicPicActivity.class.getName(), pick.getComponent().getClassName());
        File picture = new File(app.getFilesDir(), "shot.png");
        // Four bytes are enough, because only their round trip to the server is checked.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // The result carries the file path under FILE_PATH, as the picker returns it.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(CommunityPostTopicPicActivity.FILE_PATH, picture.getAbsolutePath()));

        screen.findViewById(R.id.user_feed_back_post).performClick();
        // The screen closes right after posting while the upload goes on, so the empty queue and
        // the deleted file have to be awaited.
        assertTrue(screen.isFinishing());
        waitFor(() -> queue.listAll().isEmpty() && !picture.exists());
        Map<String, Object> posted = store().find("feedbacks", "content", "签到页面打不开");
        assertEquals("1", posted.get("uid"));
        // The server's stored picture is fetched back by its URL and must equal the bytes written.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, fetched((String) posted.get("pic_url")));
    }

    @Test
    public void emptyContentOrALoggedOutUserIsRefusedOnTheScreen() throws Exception {
        BaseUser.saveUserId(app, "1");
        UserFeedBackActivity screen = compose(new Intent(), "   ");
        screen.findViewById(R.id.user_feed_back_post).performClick();
        // Content of spaces only counts as empty.
        assertEquals(screen.getString(R.string.user_feedback_content_tx), ShadowToast.getTextOfLatestToast());

        // An empty user id counts as logged out.
        BaseUser.saveUserId(app, "");
        ((EditText) screen.findViewById(R.id.user_feed_back_content)).setText("能否增加夜间模式");
        screen.findViewById(R.id.user_feed_back_post).performClick();
        assertEquals(screen.getString(R.string.community_post_topic_toast_logintitle), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // Neither refusal reached the server or the queue; only the feedback already in the store
        // remains.
        assertEquals(1, store().list("feedbacks").size());
        assertTrue(queue.listAll().isEmpty());
    }

    @Test
    public void aRefusedPostStaysQueuedAndIsResentFromTheList() throws Exception {
        // a user the server does not know (e.g. a removed account) is refused
        BaseUser.saveUserId(app, "9");
        UserFeedBackActivity screen = compose(new Intent(), "优惠券领不了");
        screen.findViewById(R.id.user_feed_back_post).performClick();
        // The server refuses user 9, so the post stays queued with status 0 and the server still
        // holds one feedback.
        waitFor(() -> queue.listAll().size() == 1 && queue.listAll().get(0).getStatus() == 0);
        assertEquals(1, store().list("feedbacks").size());

        BaseUser.saveUserId(app, "1");
        ActivityController<UserFeedBackListActivity> controller = Robolectric.buildActivity(UserFeedBackListActivity.class).setup();
        UserFeedBackListActivity list = controller.get();
        waitFor(() -> list.findViewById(R.id.community_post_by_me_list_item_resend) != null
                && list.findViewById(R.id.community_post_by_me_list_item_resend).isShown());
        list.findViewById(R.id.community_post_by_me_list_item_resend).performClick();
        // The resend button starts the compose screen with an intent that carries the queued post.
        Intent resend = shadowOf(app).getNextStartedActivity();
        // Passing null keeps the text the screen fills in from that intent.
        screen = compose(resend, null);
        assertEquals("优惠券领不了", ((EditText) screen.findViewById(R.id.user_feed_back_content)).getText().toString());
        screen.findViewById(R.id.user_feed_back_post).performClick();
        waitFor(() -> queue.listAll().isEmpty());
        // The resent post is stored under the current user, 1, not 9.
        assertEquals("1", store().find("feedbacks", "content", "优惠券领不了").get("uid"));
        controller.destroy();
    }

    /** Opens the compose screen with the intent its caller sends and types the content, if any. */
    private static UserFeedBackActivity compose(Intent intent, String content) {
        UserFeedBackActivity screen = Robolectric.buildActivity(UserFeedBackActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), UserFeedBackActivity.class)).setup().get();
        // Null content leaves the field as the screen set it.
        if (content != null)
            ((EditText) screen.findViewById(R.id.user_feed_back_content)).setText(content);
        return screen;
    }
}
