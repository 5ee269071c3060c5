/*
 * Exercises the lottery tab inside MainActivity, an item's detail screen for a given pid and
 * period, the period history popup, the purchase records and the winning-code computation,
 * checking screen texts against draws and orders in the server store. detail() opens the detail
 * screen through SwapHandle and waits until its scroll content is visible. The static shown() and
 * texts() helpers flatten view texts into "|"-joined strings, and the other lottery test classes
 * import them too. The cart database and the static badge count are emptied before every test.
 */
package io.influx.app.watermelondiscount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.app.watermelondiscount.db.service.LotteryCartService;
import io.influx.app.watermelondiscount.model.LotteryCartBean;
import io.influx.library.influxweb.WebParams;
import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The lottery tab, an item's periods, their purchase records and how their winners were drawn. */
public class LotteryShopTest extends WithServer {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The cart database and its badge count outlive a test (static); empty them. */
    @Before
    public void emptyCart() {
        new LotteryCartService().deleteAll();
        LotteryActivity.CART_COUNT = 0;
    }

    @Test
    public void theTabListsItemsInTheirCurrentPeriodsAndPutsOneShareInTheCart() throws Exception {
        // Builds MainActivity through its lifecycle and then switches the tab host to the lottery
        // tab by its tag. The fragment is attached asynchronously, so the test waits for it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("lotteryactivity");
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("lotteryactivity") != null);
        View tab = main.getSupportFragmentManager().findFragmentByTag("lotteryactivity").getView();
        ListView rows = ((PullToRefreshListView) tab.findViewById(R.id.lottery_activity_pulllistview)).getRefreshableView();
        waitFor(() -> texts(rows).contains("品牌编织数据线"));
        // periods 1 and 2 of the cable are full: the server drew them and opened period 3
        assertTrue(texts(rows).contains("(第3期)品牌编织数据线|已参与|4|总需|10|剩余|6|(第1期)懒人手机支架"));
        assertEquals("3", store().find("lottery_items", "id", "1").get("curr_period"));
        assertEquals(3, store().list("lottery_draws").size());

        // The first data row sits after the list's headers, so the child index skips them.
        rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.lottery_activity_listview_item_cart).performClick();
        // Idles the main looper for two seconds so the badge update posted after the cart click
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("1", ((TextView) tab.findViewById(R.id.lottery_title_bar_to_cart_text)).getText().toString());
        LotteryCartBean row = new LotteryCartService().listAll().get(0);
        // One share of pid 1 in period 3 was added to the cart.
        assertEquals("1/3/1", row.getId() + "/" + row.getPeriod() + "/" + row.getCount());

        // The header WebView's last loaded URL is fetched to check what it serves. The help button
        // passes its page as WebParams under "params_tag".
        assertTrue(fetch(shadowOf((WebView) tab.findViewById(R.id.lotter_activity_header_webview)).getLastLoadedUrl())
                .contains("lottery_banner.png"));
        tab.findViewById(R.id.lotter_activity_header_help).performClick();
        WebParams help = (WebParams) shadowOf(app).getNextStartedActivity().getSerializableExtra("params_tag");
        assertTrue(fetch(help.getUrl()).contains("一元一份"));
    }

    @Test
    public void theCurrentPeriodShowsItsSharesAndTheLastWinnerAndIsBoughtOrCarted() throws Exception {
        Activity detail = detail("1", "3");
        // For the current period 3, 4 of 10 shares are taken and 6 remain.
        assertEquals("第3期|品牌编织数据线|10.00|4|10|6", shown(detail, R.id.lottery_activity_market_detail_history,
                R.id.lottery_activity_market_detail_marketname, R.id.lottery_activity_market_detail_price,
                R.id.lottery_activity_market_detail_join_num, R.id.lottery_activity_market_detail_sum_num,
                R.id.lottery_activity_market_detail_lack_num));
        // The current period shows the last winner, from period 2 with code 10000007, and keeps
        // the past-period head hidden.
        assertEquals("小西瓜|10000007", shown(detail, R.id.lottery_activity_market_detail_winner_name,
                R.id.lottery_activity_market_detail_winner_lucknum));
        assertEquals(View.GONE, detail.findViewById(R.id.lottery_activity_market_detail_head).getVisibility());
        Map<String, Object> draw = store().find("lottery_draws", "code", "10000007");
        assertEquals("1/2/1", draw.get("pid") + "/" + draw.get("period") + "/" + draw.get("uid"));

        detail.findViewById(R.id.lottery_activity_market_detail_incart).performClick();
        // Adding to the cart bumps the badge to 1.
        assertEquals(1, LotteryActivity.CART_COUNT);
        detail.findViewById(R.id.lottery_activity_market_detail_buy).performClick();
        assertEquals(LotteryCartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        LotteryCartBean row = new LotteryCartService().listAll().get(0);
        // Buying adds a second share, so the first cart row now holds 2 shares for pid 1, period
        // 3, and the cart screen opens.
        assertEquals("1/3/2", row.getId() + "/" + row.getPeriod() + "/" + row.getCount());
        detail.findViewById(R.id.lottery_activity_market_detail_explain).performClick();
        WebParams page = (WebParams) shadowOf(app).getNextStartedActivity().getSerializableExtra("params_tag");
        assertTrue(fetch(page.getUrl()).contains("耐弯折"));
    }

    @Test
    public void anEarlierPeriodPickedInTheHistoryShowsItsWinner() throws Exception {
        Activity detail = detail("1", "3");
        detail.findViewById(R.id.lottery_activity_market_detail_history).performClick();
        // The history button opens a popup whose grid lists the periods, newest first.
        GridView periods = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lottery_history_popup_gridview);
        waitFor(() -> periods.getChildCount() == 3);
        assertEquals("第3期|第2期|第1期|", texts(periods));

        // Grid index 1 is period 2. Picking it shows that period's winner in the head view:
        // nickname, code 10000007 and 6 shares bought.
        periods.performItemClick(periods.getChildAt(1), 1, 1);
        waitFor(() -> detail.findViewById(R.id.lottery_activity_market_detail_head).getVisibility() == View.VISIBLE);
        assertEquals("第2期|小西瓜|10000007|6", shown(detail, R.id.lottery_activity_market_detail_history,
                R.id.lottery_activity_market_detail_head_nickname, R.id.lottery_activity_market_detail_head_lucknum,
                R.id.lottery_activity_market_detail_head_buynum));
        // The lower winner slot then shows code 10000002 with an empty name, which is the draw the
        // store credits to user 2. The view button is hidden.
        assertEquals("|10000002", shown(detail, R.id.lottery_activity_market_detail_winner_name,
                R.id.lottery_activity_market_detail_winner_lucknum));
        assertEquals(View.GONE, detail.findViewById(R.id.lottery_activity_market_detail_bt_view).getVisibility());
        assertEquals("2", store().find("lottery_draws", "code", "10000002").get("uid"));
    }

    @Test
    public void aPeriodsPurchaseRecordsListItsPaidOrdersNewestFirst() throws Exception {
        // Opens the records of period 2.
        detail("1", "2").findViewById(R.id.lottery_activity_market_detail_buyhistory).performClick();
        Activity records = started(LotteryBuyHistoryActivity.class);
        ListView rows = ((PullToRefreshListView) records.findViewById(R.id.lottery_buyhistory_activity_pulllistview)).getRefreshableView();
        waitFor(() -> texts(rows).contains("小西瓜"));
        // The records show two paid orders, newest first; the second one's nickname is empty.
        assertEquals("小西瓜|2015-03-02 14:02:18.495|本期参与：|6|人次||2015-03-02 09:20:33.760|本期参与：|4|人次|", texts(rows));

        // Tapping the second record opens its buyer's page with usid "2".
        rows.performItemClick(rows.getChildAt(rows.getHeaderViewsCount() + 1), rows.getHeaderViewsCount() + 1, 1);
        assertEquals("2", shadowOf(app).getNextStartedActivity().getStringExtra("usid"));
        // the loading footer's row has the id -1 and opens nothing
        rows.performItemClick(null, rows.getCount() - 1, -1);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anItemTheServerDoesNotKnowShowsNoDetailAndAddsNothingToTheCart() throws Exception {
        // For pid 99 the server knows no item, so tapping add-to-cart leaves the badge at 0.
        detail("99", "1").findViewById(R.id.lottery_activity_market_detail_incart).performClick();
        assertEquals(0, LotteryActivity.CART_COUNT);
    }

    @Test
    public void theComputationShowsTheFiveTimesSummedIntoTheWinningCode() throws Exception {
        // The result button on a drawn period's detail opens the computation screen.
        detail("1", "2").findViewById(R.id.lottery_activity_market_detail_head_result).performClick();
        Activity compute = started(LotteryComputeModeActivity.class);
        TextView sum = compute.findViewById(R.id.lottery_compute_mode_tag_des_calc);
        waitFor(() -> sum.getText().length() > 0);
        Map<String, Object> draw = store().find("lottery_draws", "code", "10000007");
        // Worked example: 531627486 % 10 = 6, and 6 + 10000001 = 10000007, the winning code of
        // period 2.
        assertEquals("求和(" + draw.get("sum") + ") % 总需人次(10) + 10000001 = 幸运号码(10000007)", sum.getText().toString());
        assertEquals("531627486", draw.get("sum"));
        ListView counted = compute.findViewById(R.id.lottery_compute_mode_pulllistview2);
        // Five purchase times are summed. The first one, 14:02:18.495, is counted as the digits
        // 140218495.
        assertEquals(5, counted.getAdapter().getCount());
        assertTrue(texts(counted).startsWith("2015-03-02|14:02:18.495|140218495|小西瓜|"));
        assertEquals(3, ((ListView) compute.findViewById(R.id.lottery_compute_mode_pulllistview1)).getAdapter().getCount());
    }

    @Test
    public void theComputationOfAnItemTheServerRefusesShowsTheRetryView() throws Exception {
        // The server refuses pid 99, so the screen shows its retry view and hides the scroll view.
        SwapHandle.startActivity(app, LotteryComputeModeActivity.class, new SwapParamBean(LotteryActivity.LOTTERY_KEY_PID, "99"),
                new SwapParamBean(LotteryActivity.LOTTERY_KEY_PERIOD, "1"));
        Activity compute = started(LotteryComputeModeActivity.class);
        waitFor(() -> compute.findViewById(R.id.lottery_compute_mode_emptycommonview).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, compute.findViewById(R.id.scrollView1).getVisibility());
    }

    private Activity detail(String pid, String period) throws Exception {
        // The pid and period reach the screen as SwapHandle extras under the lottery activity's
        // keys.
        SwapHandle.startActivity(app, LotteryMarketDetailActivity.class, new SwapParamBean(LotteryActivity.LOTTERY_KEY_PID, pid),
                new SwapParamBean(LotteryActivity.LOTTERY_KEY_PERIOD, period));
        Activity detail = started(LotteryMarketDetailActivity.class);
        // The wait ends when the scroll content becomes visible.
        waitFor(() -> detail.findViewById(R.id.lottery_activity_market_detail_scrol).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** The texts of the views with these ids, joined by "|". */
    static String shown(Activity activity, int... ids) {
        // A "|" is put before every text and the first character is then dropped, so the ids of
        // "a" and "b" give "a|b" with no trailing bar. At least one id is needed, because
        // substring(1) of an empty builder throws.
        StringBuilder texts = new StringBuilder();
        for (int id : ids)
            texts.append("|").append(((TextView) activity.findViewById(id)).getText());
        return texts.substring(1);
    }

    /** The texts a view shows, each followed by "|". */
    static String texts(View view) {
        // Walks the view tree depth first. A visible TextView, which includes buttons and edit
        // fields, adds its text and a "|". A hidden one adds "". A hidden group skips its whole
        // subtree, and any other view adds nothing. For example, a group with "a" and a hidden "b"
        // gives "a|".
        if (view instanceof TextView)
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + "|" : "";
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
        return texts.toString();
    }
}
