/*
 * Checks the recent-winners list and another user's home page against the stub server's seeded
 * draws and orders. Each test opens a screen and waits for the expected row count. It compares
 * rows flattened by row() and follows a tap to check the item and period in the started intent.
 */
package io.influx.app.watermelondiscount;

import static io.influx.app.watermelondiscount.LotteryOrdersTest.unpaid;
import static io.influx.app.watermelondiscount.LotteryShopTest.shown;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Recent winners and another user's page. */
public class LotteryWinnersTest extends LotteryBaseTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void recentWinnersListTheDrawnPeriodsLatestFirst() throws Exception {
        // Three drawn periods are expected, the latest first and the earliest at index 2.
        ListView rows = opened(LotteryRecentWinnerActivity.class, R.id.lottery_recent_winner_list, 3);
        assertEquals("(第2期)品牌编织数据线|获奖者：|小西瓜|幸运号码：|10000007|2015-03-02 14:02:18|", row(rows, 0));
        assertEquals("(第1期)品牌编织数据线|获奖者：||幸运号码：|10000002|2015-03-01 11:18:59|", row(rows, 2));
        assertEquals("10000025", store().find("lottery_draws", "pid", "3").get("code"));
        // a row opens its item in the period on sale now
        Intent detail = tapped(rows, 0);
        // The row for item 1's second period opens period 3, the period on sale.
        assertEquals("1/3", detail.getStringExtra(LotteryActivity.LOTTERY_KEY_PID) + "/" + detail.getStringExtra(LotteryActivity.LOTTERY_KEY_PERIOD));
    }

    @Test
    public void theirPageShowsThemWithTheirPaidOrdersAndWins() throws Exception {
        // An unpaid order for user 2; the page's list of paid orders is expected to leave it out.
        unpaid("2", "2", "1", "0");
        SwapHandle.startActivity(app, LotteryTheirHomePageActivity.class, new SwapParamBean(LotteryTheirHomePageActivity.USID, "2"));
        Activity page = started(LotteryTheirHomePageActivity.class);
        TextView name = page.findViewById(R.id.lottery_their_home_person_name);
        ListView rows = rows(page, R.id.lottery_their_home_list_view);
        // The person head and the order list load separately, so both are awaited.
        waitFor(() -> name.length() > 0 && count(rows) == 8);
        assertEquals("138****0002|1级", shown(page, R.id.lottery_their_home_person_name, R.id.lottery_their_home_person_level));
        assertEquals("进行中...|(第1期)懒人手机支架|已参与|5|总需|20|剩余|15|本期参与：|5|人次|", row(rows, 3));

        // a tab picked while a load runs is not loaded
        settle();
        // The win tab replaces the rows with the user's wins, two of them.
        page.findViewById(R.id.lottery_their_home_radio_win).performClick();
        waitFor(() -> count(rows) == 2);
        assertEquals("已中奖|(第1期)蓝牙运动耳机|获奖者：|揭晓时间：|2015-03-02 08:45:10|本期参与：|15|人次|", row(rows, 0));
        Intent detail = tapped(rows, 0);
        // Tapping a win opens its own item and period, item 3 period 1.
        assertEquals("3/1", detail.getStringExtra(LotteryActivity.LOTTERY_KEY_PID) + "/" + detail.getStringExtra(LotteryActivity.LOTTERY_KEY_PERIOD));
    }
}
