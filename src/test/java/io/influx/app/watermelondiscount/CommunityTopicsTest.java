/*
 * Tests the community board against the stub server. The main screen's community tab lists topics
 * newest first and refreshes when pulled. The joined-topics screen lists the topics the user
 * replied to. The topic detail screen posts replies and lets an author delete a reply or the whole
 * topic. Loading is asynchronous, so each test changes the store and then waits for the lists to
 * catch up. The static helpers are also used by the posting tests.
 */
package io.influx.app.watermelondiscount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.app.watermelondiscount.model.CommunityTopic;
import io.influx.library.influxbase.BaseUser;
import io.influx.library.influxinitial.InfluxInitial;
import io.influx.library.influxjson.JsonUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommunityTopicsTest extends WithServer {

    @After
    public void forgetCommonData() {
        InfluxInitial.commonData = null;
    }

    /** MainActivity with the tabs the server names, showing the community tab. */
    static MainActivity communityTab() {
        // Loads the common data that names the main screen's tabs. The tab lookup by tag relies on
        // it.
        InfluxInitial.initAsyncData(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.fTabHost.setCurrentTabByTag("communityactivity");
        // Runs the work queued by the tab switch, so the fragment and its view exist when the
        // screen is returned.
        shadowOf(main.getMainLooper()).idle();
        return main;
    }

    static ListView list(View root, int id) {
        // The pull-to-refresh wrapper holds the real ListView, and counts and adapters are read
        // from that.
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    /** Pulls the list down from its top and lets go, as a finger would. */
    static void pull(PullToRefreshListView view) {
        // Finger heights in pixels: down at 5, moving to 400, then up at 400. This long drag from
        // the top is what the list treats as a refresh.
        int[] ys = {5, 40, 120, 400, 400};
        for (int i = 0; i < ys.length; i++) {
            // The first event is DOWN, the last is UP, and every event in between is MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // x stays at 50, and i * 50 spaces the events 50 ms apart: 0, 50, 100, 150 and 200.
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, action, 50, ys[i], 0));
        }
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theTabListsTheBoardsTopicsNewestFirstAndOpensOne() throws Exception {
        MainActivity main = communityTab();
        View tab = main.getSupportFragmentManager().findFragmentByTag("communityactivity").getView();
        ListView topics = list(tab, R.id.community_activity_pulllistview);
        waitFor(() -> topics.getCount() == 4);
        // Rows are built through the adapter directly rather than read from laid-out children.
        assertEquals("新人报到", text(topics.getAdapter().getView(0, null, topics), R.id.community_listview_item_title));
        assertEquals("小西瓜", text(topics.getAdapter().getView(1, null, topics), R.id.community_listview_item_nickname));

        Map<String, Object> topic = new LinkedHashMap<>();
        topic.put("uid", "1");
        topic.put("bid", "0");
        topic.put("title", "又到周末");
        // Only uid, bid and title are given for the new topic.
        store().add("topics", topic);
        // The list does not reload by itself, so the new topic appears only after a pull.
        pull((PullToRefreshListView) tab.findViewById(R.id.community_activity_pulllistview));
        waitFor(() -> "又到周末".equals(text(topics.getAdapter().getView(0, null, topics), R.id.community_listview_item_title)));
        assertEquals(5, topics.getCount());

        // Position 1 now holds the topic that was first before the refresh, because the new topic
        // took position 0.
        topics.performItemClick(topics.getChildAt(1), 1, 1);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CommunityTopicDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("新人报到", ((CommunityTopic)
                detail.getSerializableExtra(CommunityActivity.CommunityTopic)).getTitle());
    }

    @Test
    public void joinedTopicsAreTheOnesTheUserRepliedTo() throws Exception {
        // User 2's new reply goes to topic 3, which joins the topics already in the joined list.
        BaseUser.saveUserId(RuntimeEnvironment.getApplication(), "2");
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("tid", "3");
        reply.put("uid", "2");
        reply.put("content", "同款");
        store().add("replies", reply);
        CommunityJoinActivity join = Robolectric.buildActivity(CommunityJoinActivity.class).setup().get();
        ListView topics = list(join.getWindow().getDecorView(), R.id.community_post_by_me_pulllistview);
        waitFor(() -> topics.getCount() == 3);
        // Topic 3, just replied to, comes first.
        String[] titles = {"晒晒我的午睡枕", "求推荐性价比高的耳机", "西瓜季来了，大家都买了什么？"};
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], text(topics.getAdapter().getView(i, null, topics), R.id.community_post_by_me_list_item_title));

        // The click goes to the row view itself, not through the list's item listener.
        topics.getAdapter().getView(0, null, topics).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("3", ((CommunityTopic) detail.getSerializableExtra(CommunityActivity.CommunityTopic)).getId());
    }

    static CommunityTopicDetailActivity detail(String tid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityTopicDetailActivity.class);
        // Only the id is set. The detail screen loads the title, content and replies from the
        // server by that id.
        intent.putExtra(CommunityActivity.CommunityTopic, JsonUtils.getGson().fromJson("{\"id\":\"" + tid + "\"}", CommunityTopic.class));
        return Robolectric.buildActivity(CommunityTopicDetailActivity.class, intent).setup().get();
    }

    static void confirm() {
        // Deleting asks for confirmation in a PopupWindow, and its first button confirms.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.community_delete_popupview_bt1).performClick();
    }

    @Test
    public void aReplyIsPostedShownAndDeletedByItsAuthor() throws Exception {
        BaseUser.saveUserId(RuntimeEnvironment.getApplication(), "1");
        CommunityTopicDetailActivity detail = detail("2");
        ListView replies = (ListView) detail.findViewById(R.id.community_topicdetail_respond_listview);
        // Topic 2 starts with three replies. Its delete button stays hidden for user 1, who sees
        // it on topic 1 in the next test.
        waitFor(() -> replies.getCount() == 3);
        assertEquals("求推荐性价比高的耳机", text(detail.getWindow().getDecorView(), R.id.community_topicdetail_content_title));
        assertEquals(View.GONE, detail.findViewById(R.id.community_topicdetail_content_delete).getVisibility());

        ((EditText) detail.findViewById(R.id.community_topicdetail_respond_et)).setText("我也想知道");
        detail.findViewById(R.id.community_topicdetail_respond_bt).performClick();
        // The new reply is appended last, at position 3.
        waitFor(() -> replies.getCount() == 4);
        assertEquals("我也想知道", text(replies.getAdapter().getView(3, null, replies), R.id.community_topicdetail_listview_item_content));
        // Its store id is kept to prove that the server row is deleted, not just the list entry.
        String rid = (String) store().find("replies", "content", "我也想知道").get("id");

        // Clicking a reply that user 1 wrote opens the delete confirmation.
        replies.performItemClick(null, 3, replies.getItemIdAtPosition(3));
        confirm();
        waitFor(() -> replies.getCount() == 3);
        assertNull(store().find("replies", "id", rid));
    }

    @Test
    public void theAuthorDeletesATopicWithItsRepliesAndTheCallerIsToldToReload() throws Exception {
        BaseUser.saveUserId(RuntimeEnvironment.getApplication(), "1");
        CommunityTopicDetailActivity detail = detail("1");
        waitFor(() -> detail.findViewById(R.id.community_topicdetail_content_delete).getVisibility() == View.VISIBLE);

        detail.findViewById(R.id.community_topicdetail_content_delete).performClick();
        confirm();
        waitFor(detail::isFinishing);
        // Result code 1 tells the caller to reload, as the posting test's tab does with the same
        // code.
        assertEquals(1, shadowOf(detail).getResultCode());
        assertNull(store().find("topics", "id", "1"));
        // The topic's replies are removed along with the topic.
        assertNull(store().find("replies", "tid", "1"));
    }

    @Test
    public void replyingWhileLoggedOutOpensTheLoginScreen() throws Exception {
        CommunityTopicDetailActivity detail = detail("2");
        ((EditText) detail.findViewById(R.id.community_topicdetail_respond_et)).setText("路过");
        detail.findViewById(R.id.community_topicdetail_respond_bt).performClick();
        // With no saved user id, sending opens the login screen and nothing reaches the server.
        assertEquals(UserLoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertNull(store().find("replies", "content", "路过"));
    }
}
