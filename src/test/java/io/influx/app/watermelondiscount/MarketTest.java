/*
 * Exercises the market screens against the stub server that WithServer runs: categories, a
 * category's goods, a good's web page with its tracing, history and favourites, the special tab,
 * and sharing. Tests seed or damage records through store(), start screens through SwapHandle or
 * Robolectric.buildActivity, and poll with waitFor. They then compare what the views show,
 * flattened by texts, with what the server recorded. detail builds a goods screen from a store
 * record. share taps a platform and returns the server's record once completed. drag fakes an
 * upward swipe so a list loads its next page.
 */
package io.influx.app.watermelondiscount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.app.watermelondiscount.model.Good;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.library.influxbase.BaseUser;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxshare.InfluxShareParams;
import io.influx.library.influxshare.InfluxShareView;
import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class MarketTest extends WithServer {
    /**
     * The Robolectric application, used to start screens and to read shadows of started activities
     * and strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void allCategoriesOpenOneCategorysGoodsPageByPage() throws Exception {
        // A copy of good 9 filed under category 1 with a new id gives that category a fifth good;
        // the copy leaves the stored good 9 unchanged.
        Map<String, Object> fifth = new HashMap<>(store().find("goods", "id", "9"));
        fifth.put("id", "11");
        fifth.put("catalog", "1");
        store().add("goods", fifth);
        SwapHandle.startActivity(app, CatelogActivity.class);
        CatelogActivity all = started(CatelogActivity.class);
        GridView grid = all.findViewById(R.id.catelog_gridviewview);
        // Five cells: the all-categories cell plus four categories.
        waitFor(() -> grid.getChildCount() == 5);
        assertEquals("全部分类女装数码家居美食", texts(grid));

        grid.performItemClick(grid.getChildAt(0), 0, 0); // type "1": stays here
        // null means no activity was started by the first cell.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The second cell opens that category's goods screen with its name as title.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        MarketCatelogActivity women = started(MarketCatelogActivity.class);
        assertEquals("女装", ((TextView) women.findViewById(R.id.market_catelog_activity_title)).getText().toString());
        PullToRefreshListView list = women.findViewById(R.id.market_catelog_activity_pulllistview);
        ListView rows = list.getRefreshableView();
        waitFor(() -> texts(rows).contains("雪纺印花连衣裙"));
        // The first page stops before the fifth good.
        assertFalse(texts(rows).contains("竹纤维毛巾三条装"));

        waitFor(() -> drag(rows) && texts(rows).contains("竹纤维毛巾三条装")); // page 1: the fifth good, on a row of its own
        // Five goods, two to a row with the fifth alone, make three rows once headers and footers
        // are left out.
        assertEquals(3, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
    }

    @Test
    public void theCategoriesComeOnRetryAfterTheServerFailed() throws Exception {
        store().list("catalogs").add(null); // a damaged record: the server answers 500
        SwapHandle.startActivity(app, CatelogActivity.class);
        CatelogActivity all = started(CatelogActivity.class);
        View failure = all.findViewById(R.id.catelog_activity_emptycommonview);
        // The failed load shows the shared empty view instead of the grid.
        waitFor(() -> failure.getVisibility() == View.VISIBLE);

        // With the damaged record gone, the refresh button must reload and fill the grid.
        store().list("catalogs").remove(null);
        failure.findViewById(R.id.empty_common_1_bt_refresh).performClick();
        GridView grid = all.findViewById(R.id.catelog_gridviewview);
        waitFor(() -> grid.getChildCount() == 5);
        // The failure view is hidden again once the categories arrive.
        assertEquals(View.GONE, failure.getVisibility());
    }

    @Test
    public void theGoodsPageIsTracedKeptInHistoryAndFavouredOnAndOff() throws Exception {
        // A saved user id makes opening the page write a history record.
        BaseUser.saveUserId(app, "1");
        Store s = store();
        GoodDetailsActivity detail = detail("1");
        WebView web = detail.findViewById(R.id.goods_webview);
        // Fetches from the server the page the WebView was told to load.
        String page = fetch(shadowOf(web).getLastLoadedUrl());
        assertTrue(page.contains("<h1>纯棉条纹长袖T恤</h1>"));
        List<Map<String, Object>> history = s.list("history");
        // The newest history record is for good 1.
        assertEquals("1", history.get(history.size() - 1).get("good_id"));

        // Finds the link to another good in the fetched page.
        Matcher link = Pattern.compile("href=\"([^\"]*)\">修身牛仔半身裙").matcher(page);
        assertTrue(link.find());
        String url = link.group(1);
        // Calls the client's override as the WebView would on a tap; the click must be traced on
        // the server and the URL loaded.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        waitFor(() -> !s.list("traces").isEmpty());
        assertEquals(url, s.list("traces").get(0).get("url"));
        // The trace carries the linked good's num_iid.
        assertEquals("520000000001", s.list("traces").get(0).get("num_iid"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        ImageButton favor = detail.findViewById(R.id.goods_favor_imgbt);
        favor.performClick();
        // Waiting until the button is clickable again waits out the favourite request.
        waitFor(favor::isClickable);
        // The drawable's resource id shows the favoured state.
        assertEquals(R.drawable.btnfavor_2x, shadowOf(favor.getDrawable()).getCreatedFromResId());
        assertEquals("1", s.find("favors", "good_id", "1").get("uid"));
        favor.performClick();
        waitFor(favor::isClickable);
        assertEquals(R.drawable.btnunfavor_2x, shadowOf(favor.getDrawable()).getCreatedFromResId());
        // A second tap removes the favourite record.
        assertNull(s.find("favors", "good_id", "1"));
    }

    @Test
    public void aVisitorIsAskedToLogInForAFavouriteAndLeavesNoHistory() throws Exception {
        // No user id is saved, so the page is opened as a visitor.
        GoodDetailsActivity detail = detail("1");
        // Fetching the page does what a loaded WebView would, so a history write would happen here
        // if any.
        fetch(shadowOf((WebView) detail.findViewById(R.id.goods_webview)).getLastLoadedUrl());
        detail.findViewById(R.id.goods_favor_imgbt).performClick();

        // The favourite button sends a visitor to log in.
        assertEquals(UserLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The counts stay at 1 and 2, taken as the seeded ones: neither the tap nor the page view
        // added a record.
        assertEquals(1, store().list("favors").size());
        assertEquals(2, store().list("history").size());
    }

    @Test
    public void theFavouritesListShowsWhatTheUserKeeps() throws Exception {
        BaseUser.saveUserId(app, "1");
        // The same activity shows favourites or history depending on the title extra.
        SwapHandle.startActivity(app, FavorAndHistoryActivity.class,
                new SwapParamBean(UserCenterActivity.TITLE, UserCenterActivity.TITLE_FAVOR));
        FavorAndHistoryActivity favors = started(FavorAndHistoryActivity.class);
        ListView rows = ((PullToRefreshListView) favors.findViewById(R.id.pulltorefresh_listview)).getRefreshableView();
        waitFor(() -> texts(rows).contains("蓝牙无线耳机"));
        assertEquals("我的收藏", ((TextView) favors.findViewById(R.id.basetitlebar_centre_title)).getText().toString());

        // The first data row sits after the headers; clicking it starts the goods screen with a
        // Good extra.
        rows.getChildAt(rows.getHeaderViewsCount()).performClick();
        Good good = (Good) shadowOf(app).getNextStartedActivity().getSerializableExtra("Good");
        // A good opened from favourites is marked as favoured.
        assertEquals("1", good.getIs_favor());
    }

    @Test
    public void clearingTheHistoryEmptiesItOnTheServerAndOffersShopping() throws Exception {
        BaseUser.saveUserId(app, "1");
        for (String good : new String[] {"4", "5", "6"}) // five seen: the first one seen comes on the second page
            store().add("history", new HashMap<>(Map.of("uid", "1", "good_id", good)));
        FavorAndHistoryActivity history = history();
        ListView rows = ((PullToRefreshListView) history.findViewById(R.id.pulltorefresh_listview)).getRefreshableView();
        waitFor(() -> texts(rows).contains("记忆棉午睡枕"));
        // The first page holds four of the five seen goods.
        assertEquals(4, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        waitFor(() -> drag(rows) && texts(rows).contains("纯棉条纹长袖T恤"));
        // The good seen first comes after a later-seen one, so the list runs newest first.
        assertTrue(texts(rows).indexOf("北欧陶瓷马克杯") < texts(rows).indexOf("纯棉条纹长袖T恤"));

        // The title bar's right button asks to clear; the dialog's done button confirms.
        history.findViewById(R.id.basetitlebar_right_bt).performClick();
        ShadowDialog.getLatestDialog().findViewById(io.influx.library.influxinitial.R.id.library_dialog_warn_login_done).performClick();
        View empty = history.findViewById(R.id.history_empty_view);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("浏览记录已清空", ShadowToast.getTextOfLatestToast());
        // No history record for user 1 is left on the server.
        assertNull(store().find("history", "uid", "1"));

        // The empty view's button opens the categories and closes the history screen.
        empty.findViewById(R.id.empty_common_2_bt_refresh).performClick();
        assertEquals(CatelogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(history.isFinishing());
    }

    @Test
    public void clearingAnEmptyHistoryOnlySaysSo() throws Exception {
        // User 2 has no history, so the empty view shows.
        BaseUser.saveUserId(app, "2");
        FavorAndHistoryActivity history = history();
        waitFor(() -> history.findViewById(R.id.history_empty_view).getVisibility() == View.VISIBLE);

        history.findViewById(R.id.basetitlebar_right_bt).performClick();
        // With nothing to clear, no confirm dialog is shown, only the empty-history toast.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(app.getString(R.string.favor_and_history_activity_history_is_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSpecialTabShowsItsPageAndALinkOpensTheScreenItNames() throws Exception {
        // setup takes the activity through create, start and resume; the tab is then picked by tag
        // and the main looper idled so the tab's page loads.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("specialactivity");
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = main.findViewById(R.id.special_activity_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The special page is requested with the Special action and the iswap flag.
        assertTrue(url, url.startsWith(AppUtils.getAppRequestUrl() + "?Controller=PMobile&action=Special&") && url.contains("iswap=1"));

        // Finds the page's link for the home-goods category.
        Matcher link = Pattern.compile("href='([^']*)'><img[^>]*><br>家居好物").matcher(fetch(url));
        assertTrue(link.find());
        // A link naming a screen is not loaded: the client starts the category screen with the
        // category map as PARAM_CATE.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MarketCatelogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("家居", ((Map<?, ?>) intent.getSerializableExtra(MarketCatelogActivity.PARAM_CATE)).get("name"));

        String secure = "https://api.shop.example/index.php?Controller=PMobile&action=Special";
        // An https link to the special action is loaded in the WebView, with more parameters
        // appended after it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, secure);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(secure + "&"));
    }

    @Test
    public void sharingAGoodReportsTheClickAndItsCompletion() throws Exception {
        // Sharing good 2 starts the share screen with its platform grid.
        GoodDetailsActivity detail = detail("2");
        detail.findViewById(R.id.goods_share_imgbt).performClick();
        InfluxShareView view = started(InfluxShareView.class);
        GridView grid = view.findViewById(R.id.gridview_share);
        // Six platforms in this order.
        assertEquals("微信好友朋友圈QQ好友QQ空间短信邮件", texts(grid));

        Map<String, Object> share = share(grid, 0);
        assertEquals("SHARETOWX", share.get("share_mode"));
        // The shared link is built from good 2's num_iid.
        assertEquals(AppUtils.getAppRequestUrl() + "?Controller=Mobile&action=SDetail&iswap=1&num_iid=520000000002", share.get("share_url"));
        // The share screen closes once a platform is tapped.
        assertTrue(view.isFinishing());
    }

    @Test
    public void aCompletedShareSendsTheFeedbackItWasGiven() throws Exception {
        BaseUser.saveUserId(app, "1");
        // A feedback request that saves good 3 as a favourite, passed to the share screen to send
        // once a share completes.
        UrlBuilder feedback = new UrlBuilder(app);
        feedback.setRequestUrl(AppUtils.getAppRequestUrl());
        feedback.addParameter("Controller", "PFavor");
        feedback.addParameter("action", "Save");
        feedback.addParameter("id", "3");
        InfluxShareParams params = new InfluxShareParams();
        params.setShareUrl("http://api.shop.example/invite");
        params.setFeetbackUrl(feedback);
        // Starts the share screen directly with a two-platform list and the app key invite.
        SwapHandle.startActivity(app, InfluxShareView.class,
                new SwapParamBean(InfluxShareView.SHARE_SDK_KEY, app.getString(R.string.share_appkey)),
                new SwapParamBean(InfluxShareView.SHARE_MODE_LIST, new ArrayList<>(List.of("SHARETOSINAWEIBO", "SHARETOEMAIL"))),
                new SwapParamBean(InfluxShareView.SHARE_PARAMS, params),
                new SwapParamBean(InfluxShareView.SHARE_APP_KEY, "invite"));
        GridView grid = started(InfluxShareView.class).findViewById(R.id.gridview_share);
        assertEquals("新浪微博邮件", texts(grid));

        // Position 1 is email in this two-platform list.
        Map<String, Object> share = share(grid, 1);
        assertEquals("SHARETOEMAIL", share.get("share_mode"));
        assertEquals("invite", share.get("share_key"));
        Store s = store();
        // A favourite for good 3 appears once the feedback request has reached the server.
        waitFor(() -> s.find("favors", "good_id", "3") != null);
    }

    /**
     * Taps a platform and returns the share the server recorded, once completed. The server must
     * have the click before the main looper runs the stand-in's completion, which reuses its request.
     */
    private static Map<String, Object> share(GridView grid, int platform) throws Exception {
        // Taps the platform cell, sending the click to the server.
        grid.performItemClick(grid.getChildAt(platform), platform, platform);
        Store s = store();
        // Plain sleeping rather than waitFor, so the main looper does not run the completion
        // before the server has the click; gives up after ten seconds.
        for (long end = System.currentTimeMillis() + 10000; s.list("shares").isEmpty() && System.currentTimeMillis() < end; )
            Thread.sleep(20);
        // Now the looper may run, and the completion marks the share record completed.
        waitFor(() -> "1".equals(s.list("shares").get(0).get("completed")));
        return s.list("shares").get(0);
    }

    private GoodDetailsActivity detail(String id) throws Exception {
        // A copy of the stored good with is_favor 0, turned into a Good by a Gson round trip
        // through JSON.
        Map<String, Object> record = new HashMap<>(store().find("goods", "id", id));
        record.put("is_favor", "0");
        Good good = JsonUtils.getGson().fromJson(JsonUtils.getGson().toJson(record), Good.class);
        Intent intent = new Intent(app, GoodDetailsActivity.class).putExtra("Catelog", "1").putExtra("Good", good);
        // Built and taken through setup directly rather than started and looked up.
        return Robolectric.buildActivity(GoodDetailsActivity.class, intent).setup().get();
    }

    private FavorAndHistoryActivity history() {
        // The title extra picks the history view of the shared screen.
        SwapHandle.startActivity(app, FavorAndHistoryActivity.class,
                new SwapParamBean(UserCenterActivity.TITLE, UserCenterActivity.TITLE_HISTORY));
        return started(FavorAndHistoryActivity.class);
    }

    /** The texts a view shows, in order. */
    static String texts(View view) {
        // An invisible TextView adds nothing; a view that is neither a TextView nor a group adds
        // nothing either.
        if (view instanceof TextView)
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
        return texts.toString();
    }

    /** A finger dragging the list up, as to see more (the list ignores it while a page loads). */
    private static boolean drag(View list) {
        // Every event is timed from this one instant.
        long t = SystemClock.uptimeMillis();
        // Down at y 50, then moves to 40, 30, 20, 10 and 0 at 10 ms steps: a 50-pixel upward
        // swipe.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 40; y >= 0; y -= 10)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        // Returns whether the list took the final up event, so waitFor retries the swipe until a
        // page load has added the expected text.
        return list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 0, 0));
    }
}
