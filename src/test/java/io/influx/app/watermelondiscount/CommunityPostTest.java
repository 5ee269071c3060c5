/*
 * Tests posting community topics through the compose screen and the picture picker. The picker
 * returns either a gallery file or a camera shot. Sent posts go through CommunitySendTopicService,
 * a local queue that uploads in the background to the stub server's store, which starts with four
 * topics. The queue is empty once a post has been sent. A post made with no network stays queued
 * with status 0 until it is resent from the "my topics" screen.
 */
package io.influx.app.watermelondiscount;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import io.influx.app.watermelondiscount.db.DBHelper;
import io.influx.app.watermelondiscount.db.service.CommunitySendTopicService;
import io.influx.library.influxbase.BaseUser;
import io.influx.library.influxinitial.InfluxInitial;
import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.Store;

public class CommunityPostTest extends WithServer {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A second handle on the app's send queue. The tests read it to see whether a post is still
     * waiting, has failed or is gone.
     */
    private final CommunitySendTopicService queue = new CommunitySendTopicService();

    @After
    public void forgetCommonData() {
        // communityTab loads this static through InfluxInitial, so it is cleared after each test
        // to keep one test's data out of the next.
        InfluxInitial.commonData = null;
    }

    private CommunityPostTopicActivity compose(Intent intent) {
        // setup() drives the activity through create, start and resume, so its views exist before
        // the helpers touch them.
        return Robolectric.buildActivity(CommunityPostTopicActivity.class, intent).setup().get();
    }

    private static void write(Activity compose, String title, String content) {
        ((EditText) compose.findViewById(R.id.community_post_topic_title)).setText(title);
        ((EditText) compose.findViewById(R.id.community_post_topic_content)).setText(content);
        // The right title-bar button is the send action. Whether the screen then finishes depends
        // on the login and empty-field checks.
        compose.findViewById(R.id.community_titlebar_right_bt).performClick();
    }

    private void network(boolean on) {
        // Off installs no active network at all (null) rather than a disconnected one. On installs
        // a connected Wi-Fi network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    @Test
    public void aTopicWithAGalleryPictureIsPostedFromTheTabWhichThenShowsIt() throws Exception {
        BaseUser.saveUserId(app, "1");
        MainActivity main = CommunityTopicsTest.communityTab();
        View tab = main.getSupportFragmentManager().findFragmentByTag("communityactivity").getView();
        ListView topics = CommunityTopicsTest.list(tab, R.id.community_activity_pulllistview);
        waitFor(() -> topics.getCount() == 4);
        tab.findViewById(R.id.community_titlebar_right_bt).performClick();
        // This intent is kept so that compose's result code 1 can later be handed back to the tab,
        // which makes it reload.
        Intent toCompose = shadowOf(main).getNextStartedActivityForResult().intent;
        CommunityPostTopicActivity compose = compose(toCompose);

        compose.findViewById(R.id.community_post_topic_pic).performClick();
        Intent toPicker = shadowOf(compose).getNextStartedActivityForResult().intent;
        CommunityPostTopicPicActivity picker = Robolectric.buildActivity(CommunityPostTopicPicActivity.class, toPicker).setup().get();
        picker.findViewById(R.id.community_post_topic_pic_pick_one).performClick();
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File photo = new File(app.getCacheDir(), "melon.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Five bytes starting with the JPEG marker are enough, since the test only checks that
            // they reach the server unchanged.
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        }
        // The gallery answers with a file Uri. The picker then finishes, and its result intent is
        // passed to compose as the picker's answer.
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(picker.isFinishing());
        shadowOf(compose).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        write(compose, "西瓜到货", "今天的西瓜很甜");
        // Sending finishes the screen at once with code 1. The upload happens afterwards through
        // the queue, hence the wait.
        assertTrue(compose.isFinishing());
        assertEquals(1, shadowOf(compose).getResultCode());
        Store server = store();
        // Waits both for the server row and for the queue to drain, so the picture upload is
        // complete before it is fetched.
        waitFor(() -> server.find("topics", "title", "西瓜到货") != null && queue.listAll().isEmpty());
        // The stored pic_url is downloaded and compared byte for byte with the file written above.
        assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3}, fetched((String) server.find("topics", "title", "西瓜到货").get("pic_url")));

        shadowOf(main).receiveResult(toCompose, 1, null);
        // After result 1 the tab reloads and the new topic leads the list, making five rows.
        waitFor(() -> "西瓜到货".equals(CommunityTopicsTest.text(topics.getAdapter().getView(0, null, topics), R.id.community_listview_item_title)));
        assertEquals(5, topics.getCount());
    }

    @Test
    public void postingNeedsALoginAndATitleAndContent() throws Exception {
        CommunityPostTopicActivity compose = compose(new Intent(app, CommunityPostTopicActivity.class));
        // No user id is saved yet, so the login check rejects the post first.
        write(compose, "西瓜到货", "今天的西瓜很甜");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        BaseUser.saveUserId(app, "1");
        // A title of only spaces counts as empty, just like the empty content in the next attempt.
        write(compose, "  ", "今天的西瓜很甜");
        assertEquals("标题和内容不能为空", ShadowToast.getTextOfLatestToast());
        write(compose, "西瓜到货", "");
        assertEquals("标题和内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(compose.isFinishing());
        // None of the three attempts reached the server, so the store still holds its four topics.
        assertEquals(4, store().list("topics").size());
    }

    /** A database of the first version, which had no send queue: DBHelper upgrades it. */
    private void versionOneDatabase() {
        // Only the version number is written and the file has no tables. Opening it through the
        // app therefore runs the upgrade from version 1.
        File file = app.getDatabasePath(DBHelper.DB_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.setVersion(1);
        db.close();
    }

    @Test
    public void aPostThatFailedWaitsInMyTopicsAndIsResent() throws Exception {
        versionOneDatabase();
        BaseUser.saveUserId(app, "1");
        // With no active network the send fails, leaving one queued post with status 0.
        network(false);
        write(compose(new Intent(app, CommunityPostTopicActivity.class)), "周末去哪儿", "求推荐");
        waitFor(() -> queue.listAll().size() == 1 && queue.listAll().get(0).getStatus() == 0);
        network(true);

        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens "my topics" the way the user centre does, through SwapHandle with the title passed
        // as INTENT_INFO.
        SwapHandle.startActivity(menu, CommunityPostByMeActivity.class, new SwapParamBean(UserCenterActivity.INTENT_INFO, "我发起的话题"));
        ActivityController<CommunityPostByMeActivity> mine = Robolectric.buildActivity(CommunityPostByMeActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup();
        assertEquals("我发起的话题", ((TextView) mine.get().findViewById(R.id.community_titlebar_title)).getText().toString());
        ListView topics = CommunityTopicsTest.list(mine.get().getWindow().getDecorView(), R.id.community_post_by_me_pulllistview);
        // Three rows: the failed draft first, then the server's topics for user 1.
        waitFor(() -> topics.getCount() == 3);
        View draft = topics.getAdapter().getView(0, null, topics);
        assertEquals("周末去哪儿", CommunityTopicsTest.text(draft, R.id.community_post_by_me_list_item_title));
        assertEquals("晒晒我的午睡枕", CommunityTopicsTest.text(topics.getAdapter().getView(1, null, topics), R.id.community_post_by_me_list_item_title));

        // The draft's resend button opens a compose screen filled in from the queued post.
        draft.findViewById(R.id.community_post_by_me_list_item_resend).performClick();
        CommunityPostTopicActivity resend = compose(shadowOf(app).getNextStartedActivity());
        assertEquals("求推荐", ((EditText) resend.findViewById(R.id.community_post_topic_content)).getText().toString());
        resend.findViewById(R.id.community_titlebar_right_bt).performClick();
        // Success means three things. The queue is empty. There are still three rows, because the
        // draft became the server's copy rather than a duplicate. The top row no longer shows a
        // resend button.
        waitFor(() -> queue.listAll().isEmpty() && topics.getCount() == 3
                && topics.getAdapter().getView(0, null, topics).findViewById(R.id.community_post_by_me_list_item_resend).getVisibility() == View.GONE);
        assertEquals("周末去哪儿", CommunityTopicsTest.text(topics.getAdapter().getView(0, null, topics), R.id.community_post_by_me_list_item_title));
        assertEquals("1", store().find("topics", "title", "周末去哪儿").get("uid"));

        // The screen is torn down inside the test, so the background queue stops here instead of
        // carrying on into the next test.
        mine.pause().stop().destroy();
        Thread.sleep(600); // the queue's poller sees the screen gone
    }

    @Test
    public void aCameraShotBecomesThePictureFile() {
        CommunityPostTopicPicActivity picker = Robolectric.buildActivity(CommunityPostTopicPicActivity.class).setup().get();
        // The second picker button asks for the camera, whose thumbnail comes back as the Bitmap
        // extra "data".
        picker.findViewById(R.id.community_post_topic_pic_take_one).performClick();
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        // The picker saves that bitmap as a .jpg file and returns its path under FILE_PATH.
        File shot = new File(shadowOf(picker).getResultIntent().getStringExtra(CommunityPostTopicPicActivity.FILE_PATH));
        assertTrue(shot.getName().endsWith(".jpg") && shot.length() > 0);
    }
}
