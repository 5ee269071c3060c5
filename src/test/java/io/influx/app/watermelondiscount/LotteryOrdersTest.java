/*
 * Covers the my-orders screen: filtering orders by tab, paying an unpaid order again through
 * Alipay, and a won order's detail with its delivery address. unpaid() inserts orders straight
 * into the server store and returns the row map the store holds, so later reads of that map see
 * the status and trade number the server sets. tab() waits for earlier loads to settle before it
 * switches tabs. tap() clears toasts and waits for either a started activity or a toast, so both a
 * payment and a refusal can be observed.
 */
package io.influx.app.watermelondiscount;

import static io.influx.app.watermelondiscount.LotteryShopTest.shown;
import static io.influx.app.watermelondiscount.LotteryShopTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;

import io.influx.library.swaphandle.SwapHandle;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** My orders by tab, paying an unpaid one again, and an order's detail. */
public class LotteryOrdersTest extends LotteryBaseTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theTabsListTheOrdersAndAnUnpaidOneIsPaidAgainByAlipay() throws Exception {
        logIn("1");
        // Adds an unpaid 2-share order of user 1 for pid 2, period 1, which becomes the first row.
        Map<String, Object> order = unpaid("1", "2", "1", "1");
        Activity orders = orders();
        ListView rows = rows(orders);
        // The "all" tab holds 7 orders. Switching to the other tabs gives 3, 4 and 1 rows.
        assertEquals(7, count(rows));
        assertEquals("未付款|(第1期)懒人手机支架|已参与|5|总需|20|剩余|15|本期参与：|2|人次|", row(rows, 0));
        String won = "已中奖|(第2期)品牌编织数据线|获奖者：小西瓜|揭晓时间：|2015-03-02 14:02:18|本期参与：|6|人次|";
        assertEquals(won, row(rows, 3));
        tab(orders, R.id.lottery_my_order_list_radio_on, 3);
        assertEquals("进行中...|(第3期)品牌编织数据线|已参与|4|总需|10|剩余|6|本期参与：|1|人次|", row(rows, 1));
        tab(orders, R.id.lottery_my_order_list_radio_known, 4);
        tab(orders, R.id.lottery_my_order_list_radio_won, 1);
        assertEquals(won, row(rows, 0));

        tab(orders, R.id.lottery_my_order_list_radio_all, 7);
        // The first tap pays through Alipay, which answers unpaid, so the result is a cancel with
        // no bonus.
        Intent result = tap(rows, 0); // Alipay answers unpaid: no bonus
        assertEquals("支付已取消/0", result.getStringExtra(LotteryCartPayResultActivity.PARAMS_MSG) + "/"
                + result.getIntExtra(LotteryCartPayResultActivity.GOLD_PARAMS_MSG, 0));
        PayTask.setPaid(true);
        result = tap(rows, 0);
        assertEquals("支付成功", result.getStringExtra(LotteryCartPayResultActivity.PARAMS_MSG));
        // Once Alipay answers paid, the bonus is 2 gold for the order's 2 shares, and the gold
        // goes from 120 to 122.
        assertEquals(2, result.getIntExtra(LotteryCartPayResultActivity.GOLD_PARAMS_MSG, 0));
        // Alipay's notice reached the server: the order took its shares under a trade of its own
        assertEquals("1", order.get("status"));
        assertNotEquals("Y1", order.get("trade_no"));
        assertEquals("122", store().find("users", "id", "1").get("gold"));
        // The bonus is logged under the order's id.
        assertEquals("lottery_bonus", store().find("gold_log", "ref", (String) order.get("id")).get("kind"));
        // a tab shown again is asked anew, so the paid order is no longer unpaid
        tab(orders, R.id.lottery_my_order_list_radio_won, 1);
        tab(orders, R.id.lottery_my_order_list_radio_all, 7);
        // Switching tabs reloads the list, so the row now shows the order's 2 shares taken: 5
        // joined becomes 7, and 15 remaining becomes 13.
        assertEquals("进行中...|(第1期)懒人手机支架|已参与|7|总需|20|剩余|13|本期参与：|2|人次|", row(rows, 0));
    }

    @Test
    public void anOrderWhosePeriodFilledOrThatWasPaidMeanwhileIsNotPaidAgain() throws Exception {
        logIn("1");
        // Two unpaid orders with payment "0". The row tapped first is the pid 1 order in period 2,
        // and the server reports that period as full.
        Map<String, Object> order = unpaid("1", "2", "1", "0");
        unpaid("1", "1", "2", "0");
        ListView rows = rows(orders());
        tap(rows, 0);
        waitFor(() -> "品牌编织数据线第2期已满员".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("支付成功", tap(rows, 1).getStringExtra(LotteryCartPayResultActivity.PARAMS_MSG));
        // The stand's order is paid from the balance: 50.00 minus 2 shares gives 48.00.
        assertEquals("1/48.00", order.get("status") + "/" + store().find("users", "id", "1").get("balance"));
        // the list still shows it unpaid
        tap(rows, 1);
        // The stale row is refused with a toast, and the balance stays at 48.00, so nothing is
        // charged twice.
        waitFor(() -> "订单已支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("48.00", store().find("users", "id", "1").get("balance"));
    }

    @Test
    public void aWonOrdersDetailShowsItsCodesAndTakesTheDeliveryAddress() throws Exception {
        logIn("2");
        Activity orders = orders();
        ListView rows = rows(orders);
        // User 2's "won" tab holds two rows, and the second is opened.
        tab(orders, R.id.lottery_my_order_list_radio_won, 2);
        rows.performItemClick(null, rows.getHeaderViewsCount() + 1, 1);
        Activity detail = started(LotteryMyOrderDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.lottery_my_order_detail_layout).getVisibility() == View.VISIBLE);
        assertEquals("(第1期)品牌编织数据线|恭喜您获得本期商品！|请填写收货地址|填写地址|晒单|本期参与：|3|人次|10000001|10000002|10000003|",
                texts(detail.findViewById(R.id.lottery_my_order_detail_layout)));

        detail.findViewById(R.id.lottery_my_order_detail_bt_addr).performClick();
        // The address button starts the address screen for a result.
        IntentForResult toAddress = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(UserAddressActivity.class.getName(), toAddress.intent.getComponent().getClassName());
        // saved there, as PUsers/SaveAddress keeps it
        store().find("users", "id", "2").put("address", new HashMap<>(Map.of("name", "李小瓜", "cellphone", "13800000002",
                "zipcode", "100080", "province", "北京市", "city", "北京市", "district", "海淀区", "detail", "中关村1号")));
        // Returning RESULT_OK makes the detail reload the address from the server, show it and
        // hide the fill-in prompt.
        shadowOf(detail).receiveResult(toAddress.intent, Activity.RESULT_OK, null);
        waitFor(() -> detail.findViewById(R.id.lottery_my_order_detail_addr_show_layout).getVisibility() == View.VISIBLE);
        assertEquals("收货人：李小瓜|收货地址：北京市北京市海淀区中关村1号|100080", shown(detail, R.id.lottery_my_order_detail_addr_show_layout_name,
                R.id.lottery_my_order_detail_addr_show_layout_content, R.id.lottery_my_order_detail_addr_show_layout_zipcode));
        assertEquals(View.GONE, detail.findViewById(R.id.lottery_my_order_detail_addr_layout).getVisibility());

        detail.findViewById(R.id.lottery_my_order_detail_bt_show).performClick();
        Intent show = shadowOf(app).getNextStartedActivity();
        assertEquals(LotteryMyOrderWinnerShow.class.getName(), show.getComponent().getClassName());
        // The show button opens the winner show for this order's record, passing res_id "1".
        assertEquals("1", show.getStringExtra("res_id"));
    }

    /** An unpaid order of the user's for one share more than nothing, to be paid with payment. */
    static Map<String, Object> unpaid(String uid, String pid, String period, String payment) throws Exception {
        // Always 2 shares, status 0 and trade number "Y1". The returned map is what tests later
        // read to see the server's changes to the order.
        return store().add("lottery_orders", new HashMap<>(Map.of("uid", uid, "pid", pid, "period", period, "amount", "2",
                "status", "0", "payment", payment, "trade_no", "Y1", "token", "t", "gold", "2", "created", "2015-03-06 10:00:00.000")));
    }

    /** Picks a tab, once the loads before have answered, and waits for its rows. */
    private static void tab(Activity orders, int radio, int rows) throws Exception {
        // Without settling first, a late answer for the previous tab could replace this tab's rows
        // after the row count has already been checked.
        settle();
        orders.findViewById(radio).performClick();
        waitFor(() -> count(rows(orders)) == rows);
    }

    /** Taps row i and returns the pay result screen's intent if one is started. */
    private Intent tap(ListView rows, int i) throws Exception {
        // Clears the last toast so that the wait below only ends on a toast raised by this tap.
        ShadowToast.reset();
        rows.performItemClick(null, rows.getHeaderViewsCount() + i, i);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
        // Returns null when the tap only raised a toast and started no screen.
        return shadowOf(app).getNextStartedActivity();
    }

    /** My orders, as the lottery tab's header opens them, its first page loaded. */
    private Activity orders() throws Exception {
        SwapHandle.startActivity(app, LotteryMyOrderListActivity.class);
        Activity orders = started(LotteryMyOrderListActivity.class);
        // The first page has loaded once any row is held.
        waitFor(() -> count(rows(orders)) > 0);
        return orders;
    }

    private static ListView rows(Activity list) {
        return rows(list, R.id.lottery_my_order_list_pulllistview);
    }
}
