/*
 * Drives the winner-show screens against the stub server's store: posting a show for an item,
 * listing one item's shows, opening a show to reply and delete, and the square of every show. Each
 * test seeds records through store() or the static show and reply helpers, and starts a screen
 * through SwapHandle. It then polls with waitFor until the list, toast or finish settles, and
 * checks both the rendered rows and what the store now holds. Launching and reading rows come from
 * LotteryBaseTest. show is package-visible and static, so other tests can seed shows the same way.
 */
package io.influx.app.watermelondiscount;

import static io.influx.app.watermelondiscount.LotteryShopTest.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Posting a winner show, an item's shows with their replies, and the show square. */
public class LotteryWinnerShowTest extends LotteryBaseTest {
    /**
     * The Robolectric application, used to start screens and to give a cache directory for the
     * picture file.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aWinnerShowIsPostedWithItsPicture() throws Exception {
        logIn("1");
        // User 1 posts for item 1, so the stored show must carry uid 1 and res_id 1.
        Activity post = post("1");
        post.findViewById(R.id.lottery_my_order_winner_show_post_topic_pic).performClick();
        // The picture button starts the picker for a result; the test takes that intent instead of
        // running the picker.
        IntentForResult toPicker = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(CommunityPostTopicPicActivity.class.getName(), toPicker.intent.getComponent().getClassName());
        // A real file in the cache directory, so the result can name a path; its exact bytes are
        // compared after the upload.
        File photo = new File(app.getCacheDir(), "prize.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        }
        // Answers the picker's request as a successful pick would, passing the path under
        // FILE_PATH.
        shadowOf(post).receiveResult(toPicker.intent, Activity.RESULT_OK, new Intent().putExtra("FILE_PATH", photo.getPath()));

        write(post, "数据线到手了", "质量不错，感谢夺宝");
        // The screen finishes only after the post is accepted, so waiting on isFinishing waits out
        // the server round trip.
        waitFor(post::isFinishing);
        assertEquals("晒单成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> show = store().find("topics", "title", "数据线到手了");
        // Four stored fields are joined into one string so one assertion shows every mismatch;
        // res_type Y is the winner-show type the show helper also writes.
        assertEquals("1/Y/1/质量不错，感谢夺宝", show.get("uid") + "/" + show.get("res_type") + "/" + show.get("res_id") + "/" + show.get("content"));
        // Fetching the stored pic_url from the server must give back the same bytes written above,
        // so the picture was uploaded unchanged.
        assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3}, fetched((String) show.get("pic_url")));
    }

    @Test
    public void aShowWithoutTextIsNotPosted() throws Exception {
        logIn("1");
        Activity post = post("1");
        // Content of a single space counts as blank, so the toast appears and the screen stays
        // open.
        write(post, "数据线到手了", " ");
        assertEquals("标题和内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(post.isFinishing());
        // No topic of type Y exists, so nothing reached the store.
        assertNull(store().find("topics", "res_type", "Y"));
    }

    @Test
    public void anItemsShowsListAndOneTakesRepliesAndDropsOnesOwn() throws Exception {
        logIn("1");
        // Item 1 gets shows from users 2 and 1, and item 3 gets one that must not be listed; user
        // 2's reply goes on user 1's show.
        show("2", "1", "第一期就中了");
        show("1", "3", "耳机音质很好");
        Map<String, Object> mine = show("1", "1", "又中了一次");
        reply(mine, "2", "羡慕");
        SwapHandle.startActivity(app, LotteryMyOrderWinnerShowList.class, new SwapParamBean("pid", "1"));
        Activity list = started(LotteryMyOrderWinnerShowList.class);
        ListView rows = rows(list, R.id.lottery_my_order_winner_show_list_pulllistview);
        // Two rows, because item 3's show is left out.
        waitFor(() -> count(rows) == 2);
        // Both shows have the same display time, and the one added last comes first; user 2's row
        // starts with an empty nickname.
        assertEquals("小西瓜|2015-06-10 10:00|又中了一次|", row(rows, 0));
        assertEquals("|2015-06-10 10:00|第一期就中了|", row(rows, 1));

        // Item positions include header views, so the first show is at the header count; this
        // opens user 1's own show.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Activity detail = started(LotteryMyOrderWinnerShowDetail.class);
        ListView replies = rows(detail, R.id.lottery_my_order_winner_show_detail_pull);
        TextView title = detail.findViewById(R.id.lottery_my_order_winner_show_head_title);
        // The replies and the head are filled by separate loads, so both are awaited.
        waitFor(() -> count(replies) == 1 && title.length() > 0);
        assertEquals("小西瓜|2015-06-10 10:00|又中了一次|晒晒奖品", shown(detail, R.id.lottery_my_order_winner_show_head_nickname,
                R.id.lottery_my_order_winner_show_list_item_time, R.id.lottery_my_order_winner_show_head_title,
                R.id.lottery_my_order_winner_show_head_content));
        // the loaded show asks for the replies once more: let that answer come before replying
        settle();
        ((EditText) detail.findViewById(R.id.lottery_my_order_winner_show_detail_ed)).setText("谢谢");
        detail.findViewById(R.id.lottery_my_order_winner_show_detail_send).performClick();
        // The sent reply is appended after the seeded one.
        waitFor(() -> count(replies) == 2);
        assertEquals("羡慕|谢谢", content(replies, 0) + "|" + content(replies, 1));
        // The reply is stored under the logged-in user, 1.
        assertEquals("1", store().find("replies", "content", "谢谢").get("uid"));

        // Position of the second reply, the user's own, after the headers.
        int own = replies.getHeaderViewsCount() + 1;
        replies.performItemClick(null, own, replies.getItemIdAtPosition(own));
        // Tapping one's own reply opens a popup whose first button confirms the delete.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.community_delete_popupview_bt1).performClick();
        waitFor(() -> count(replies) == 1);
        assertNull(store().find("replies", "content", "谢谢"));
        // The other user's reply offers no delete: tapping it leaves the last popup closed.
        replies.performItemClick(null, own - 1, replies.getItemIdAtPosition(own - 1));
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());

        // The head's delete button removes the whole show, and the screen finishes once the server
        // has done so.
        detail.findViewById(R.id.lottery_my_order_winner_show_delete).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.community_delete_popupview_bt1).performClick();
        waitFor(detail::isFinishing);
        assertNull(store().find("topics", "title", "又中了一次"));
    }

    @Test
    public void theSquareListsEveryShowWithItsItem() throws Exception {
        // No one logs in here: the square lists shows of every item.
        show("2", "1", "第一期就中了");
        show("1", "3", "耳机音质很好");
        ListView rows = opened(LotteryShowOrderActivity.class, R.id.lottery_showorder_activity_pulllistview, 2);
        // Each square row also names the item found by the show's res_id.
        assertEquals("小西瓜|2015-06-10 10:00|蓝牙运动耳机|耳机音质很好|", row(rows, 0));
        assertEquals("|2015-06-10 10:00|品牌编织数据线|第一期就中了|", row(rows, 1));
        Intent detail = tapped(rows, 1);
        assertEquals(LotteryMyOrderWinnerShowDetail.class.getName(), detail.getComponent().getClassName());
        // Tapping a row passes the topic's store id as the ID extra.
        assertEquals(store().find("topics", "title", "第一期就中了").get("id"), detail.getStringExtra("ID"));
    }

    /** The post screen, as an order's detail opens it for its item. */
    private Activity post(String pid) throws Exception {
        // res_id is the extra the post screen reads to know the item.
        SwapHandle.startActivity(app, LotteryMyOrderWinnerShow.class, new SwapParamBean("res_id", pid));
        return started(LotteryMyOrderWinnerShow.class);
    }

    private static void write(Activity post, String title, String content) {
        // Cleared so the caller reads this post's toast and not an earlier one.
        ShadowToast.reset();
        ((EditText) post.findViewById(R.id.lottery_my_order_winner_show_post_topic_title)).setText(title);
        ((EditText) post.findViewById(R.id.lottery_my_order_winner_show_post_topic_content)).setText(content);
        post.findViewById(R.id.lottery_my_order_winner_show_post).performClick();
    }

    /** A winner show as PForum/PostTopic keeps it. */
    static Map<String, Object> show(String uid, String pid, String title) throws Exception {
        // Map.of is immutable, so the fields are copied into a HashMap for the store; the returned
        // record carries the id that reply and the assertions read.
        return store().add("topics", new HashMap<>(Map.of("uid", uid, "bid", "0", "title", title, "content", "晒晒奖品",
                "pic_url", "", "display_time", "2015-06-10 10:00", "res_type", "Y", "res_id", pid)));
    }

    private static void reply(Map<String, Object> topic, String uid, String content) throws Exception {
        // tid ties the reply to the given topic's id.
        store().add("replies", new HashMap<>(Map.of("tid", topic.get("id"), "uid", uid, "content", content,
                "display_time", "2015-06-10 11:00")));
    }

    private static String content(ListView replies, int i) {
        // Builds the row fresh from the adapter at the header-adjusted position and reads its
        // content text.
        return ((TextView) replies.getAdapter().getView(replies.getHeaderViewsCount() + i, null, replies).findViewById(R.id.content)).getText().toString();
    }
}
