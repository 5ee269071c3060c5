/*
 * Drives the lottery cart screen, the pay screen that settling it opens and the pay result screen
 * through Robolectric, checking what they show and the rows the server store holds afterwards.
 * Each test seeds the local cart with cart(), which logs in when given a uid, adds the requested
 * shares per pid at the item's current period and opens the cart. pay() then settles that cart and
 * waits for the four payment modes, and choose() taps one mode, confirms and returns the result
 * screen's intent. The @Before reset runs before every test, because the cart database and the
 * badge count would otherwise carry rows and counts from one test into the next.
 */
package io.influx.app.watermelondiscount;

import static io.influx.app.watermelondiscount.LotteryShopTest.shown;
import static io.influx.app.watermelondiscount.LotteryShopTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.app.watermelondiscount.db.service.LotteryCartService;
import io.influx.app.watermelondiscount.model.LotteryCartBean;
import io.influx.app.watermelondiscount.model.User;
import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The cart, paying for it and the pay result. */
public class LotteryCartTest extends WithServer {
    /**
     * Activities are started from this application context, and its shadow records the intents
     * they start, which the tests read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the same local cart database the cart screen writes to, so a click on the screen can
     * be checked against the stored count.
     */
    private final LotteryCartService carts = new LotteryCartService();

    /** The cart database, its badge count and the billing stand-in outlive a test (static); reset them. */
    @Before
    public void emptyCart() {
        carts.deleteAll();
        LotteryActivity.CART_COUNT = 0;
    }

    @Test
    public void theCartCountsSharesNeverBelowOneAndSettlesAfterLogin() throws Exception {
        // No uid is given, so the cart opens logged out; this is what lets the test reach the
        // login redirect when settling.
        Activity cart = cart(null, "1", "1", "2", "1");
        ListView rows = rows(cart);
        assertEquals("品牌编织数据线|价值：￥10.00|总需10人次|剩余6人次|-|1|+|懒人手机支架|价值：￥20.00|总需20人次|剩余15人次|-|1|+|",
                texts(rows));
        // The add button raises the first row from 1 to 2. The two reduces that follow would take
        // it to 0, but the count stops at 1.
        rows.getChildAt(0).findViewById(R.id.lottery_cart_list_item_add).performClick();
        assertEquals(2, carts.listAll().get(0).getCount());
        rows.getChildAt(0).findViewById(R.id.lottery_cart_list_item_reduce).performClick();
        rows.getChildAt(0).findViewById(R.id.lottery_cart_list_item_reduce).performClick();
        assertEquals(1, carts.listAll().get(0).getCount());
        // A typed 0 only takes effect when the field loses focus, and it is then put back to 1
        // both in the field and in the database.
        EditText typed = rows.getChildAt(1).findViewById(R.id.lottery_cart_list_item_num);
        typed.requestFocus();
        typed.setText("0");
        typed.clearFocus();
        assertEquals("1", typed.getText().toString());
        assertEquals(1, carts.listAll().get(1).getCount());
        // Deleting the second row leaves one row, and the static badge count follows it down to 1.
        rows.getChildAt(1).findViewById(R.id.lottery_cart_list_item_delete).performClick();
        assertEquals(1, carts.listAll().size());
        assertEquals(1, LotteryActivity.CART_COUNT);

        // Logged out, settling opens the login screen instead of paying.
        cart.findViewById(R.id.lottery_cart_bt_settlement).performClick();
        assertEquals(UserLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        logIn("1");
        // Logged in, settling answers asynchronously, so the test waits until a started activity
        // is recorded before it reads the toast and the intent.
        cart.findViewById(R.id.lottery_cart_bt_settlement).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("商品信息已确认", ShadowToast.getTextOfLatestToast());
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals(LotteryCartPayActivity.class.getName(), pay.getComponent().getClassName());
        // Only the row that was not deleted is handed to the pay screen.
        assertEquals(1, ((List<?>) pay.getSerializableExtra(LotteryCartPayActivity.LOACAL_CARTS)).size());
        assertEquals(14, store().list("lottery_orders").size());
    }

    @Test
    public void balancePaysTheOrdersTakesTheSharesAndDrawsThePeriodItFills() throws Exception {
        // User 1 settles one share of pid 4 and one of pid 2, which is two shares in all.
        Activity pay = pay("1", "4", "1", "2", "1");
        // The balance of 50.00 and the 120 gold shown here are the starting figures for the
        // arithmetic below.
        assertEquals("余额支付|账户余额：50.00元|支付宝|推荐有支付宝账号的用户使用|PayPal|境外用户使用|金币支付|金币：120（10金币抵1元）|",
                texts(pay.findViewById(R.id.lottery_cart_pay_tool_list)));
        assertEquals("(第1期)|懒人手机支架|1|(第1期)|20000毫安移动电源|1|", texts(pay.findViewById(R.id.lottery_cart_pay_goods_list)));
        // Mode 0 is the balance mode.
        Intent result = choose(pay, 0);
        assertEquals("支付成功", result.getStringExtra(LotteryCartPayResultActivity.PARAMS_MSG));
        // The bonus is 2 gold for the two shares bought.
        assertEquals(2, result.getIntExtra(LotteryCartPayResultActivity.GOLD_PARAMS_MSG, 0));
        Map<String, Object> user = store().find("users", "id", "1");
        // The balance goes from 50.00 to 48.00 at one yuan per share, and the gold goes from 120
        // to 122 with the bonus; a 2.00 bill is recorded.
        assertEquals("48.00/122", user.get("balance") + "/" + user.get("gold"));
        assertEquals("2.00", store().find("bills", "uid", "1").get("money"));
        Map<String, Object> order = store().find("lottery_orders", "id", "16");
        // The pid 4 order is paid (status 1) in period 1.
        assertEquals("4/1/1", order.get("pid") + "/" + order.get("period") + "/" + order.get("status"));
        // That share filled pid 4's period 1, so a draw row exists for period 1 and the item's
        // current period moves on to 2.
        Map<String, Object> draw = store().find("lottery_draws", "pid", "4");
        assertEquals("1", draw.get("period"));
        assertEquals("2", store().find("lottery_items", "id", "4").get("curr_period"));
        // Once the orders are paid, the local cart is emptied.
        assertTrue(carts.listAll().isEmpty());
    }

    @Test
    public void theResultShowsTheMessageAndGoldAndListsTheFollowUpTasks() throws Exception {
        logIn("1");
        // Opens the result screen directly, with the same two extras the pay screen passes to it.
        SwapHandle.startActivity(app, LotteryCartPayResultActivity.class, new SwapParamBean("params_msg", "支付成功"),
                new SwapParamBean("gold_params_msg", 2));
        Activity result = started(LotteryCartPayResultActivity.class);
        ListView tasks = result.findViewById(R.id.lottery_cart_pay_task_lv);
        waitFor(() -> tasks.getChildCount() == 2);
        assertEquals("支付成功|恭喜您获得2金币", shown(result, R.id.lottery_cart_pay_result_msg, R.id.lottery_cart_pay_result_backgold_msg));
        // The locally kept user shows 122 gold, which is the 120 seen on the pay screen plus the 2
        // passed in.
        assertEquals("122", User.getUserInfos().getGold());
        assertEquals("每日签到|签到领金币，金币也能夺宝|+5|夺宝攻略|看看怎样提高中奖机会||", texts(tasks));

        // The first task opens the sign-in screen, and the history button opens my orders and
        // finishes this screen.
        tasks.performItemClick(tasks.getChildAt(0), 0, 0);
        assertEquals(UserSigninActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        result.findViewById(R.id.lottery_cart_pay_result_bt_history).performClick();
        assertEquals(LotteryMyOrderListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(result.isFinishing());
    }

    @Test
    public void anItemWhosePeriodSoldOutMeanwhileIsBoughtInTheNextPeriod() throws Exception {
        // The cart holds one share of pid 4 in period 1 while it is on screen.
        Activity cart = cart("1", "4", "1");
        // After the cart has loaded, another user's paid share is added on the server, so period 1
        // is full before settlement.
        store().add("lottery_orders", new HashMap<>(Map.of("uid", "2", "pid", "4",
                "period", "1", "amount", "1", "status", "1", "payment", "0", "trade_no", "Y1", "token", "", "gold", "0",
                "paymented", "2015-03-06 10:00:00.000")));
        cart.findViewById(R.id.lottery_cart_bt_settlement).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity pay = started(LotteryCartPayActivity.class);
        // Settling notices the full period and moves the cart row to period 2. It does this both
        // in the local database and on the pay screen.
        assertEquals("20000毫安移动电源第1期已满员，已换到第2期", ShadowToast.getTextOfLatestToast());
        assertEquals("2", carts.listAll().get(0).getPeriod());
        assertEquals("(第2期)", shown(pay, R.id.lottery_cart_pay_goods_list_item_period));
        // The draw stays on period 1, the period that became full.
        assertEquals("1", store().find("lottery_draws", "pid", "4").get("period"));

        waitFor(() -> ((ListView) pay.findViewById(R.id.lottery_cart_pay_tool_list)).getChildCount() == 4);
        assertEquals("支付成功", choose(pay, 0).getStringExtra(LotteryCartPayResultActivity.PARAMS_MSG));
        Map<String, Object> order = store().find("lottery_orders", "id", "16");
        // The user's own order is then paid in period 2.
        assertEquals("2/1", order.get("period") + "/" + order.get("status"));
    }

    @Test
    public void tooLittleBalanceLeavesTheOrderUnpaid() throws Exception {
        Activity pay = pay("1", "2", "1");
        // The balance is lowered on the server only after the pay screen has loaded, so the
        // balance mode can still be picked but 0.50 cannot cover the 1.00 share.
        store().find("users", "id", "1").put("balance", "0.50");
        Intent result = choose(pay, 0);
        assertEquals("余额不足，请先充值", result.getStringExtra(LotteryCartPayResultActivity.PARAMS_MSG));
        assertEquals(0, result.getIntExtra(LotteryCartPayResultActivity.GOLD_PARAMS_MSG, 0));
        // On failure the order stays unpaid (status 0), and neither the balance nor the gold
        // changes.
        assertEquals("0", store().find("lottery_orders", "id", "15").get("status"));
        assertEquals("0.50/120", store().find("users", "id", "1").get("balance") + "/" + store().find("users", "id", "1").get("gold"));
    }

    @Test
    public void goldPaysAtTenCoinsAYuanWithoutBonus() throws Exception {
        // Mode 3 pays two shares with gold: 2 yuan at 10 coins per yuan is 20 coins, so the gold
        // goes from 120 to 100.
        Intent result = choose(pay("1", "2", "1", "3", "1"), 3);
        assertEquals("支付成功", result.getStringExtra(LotteryCartPayResultActivity.PARAMS_MSG));
        assertEquals(0, result.getIntExtra(LotteryCartPayResultActivity.GOLD_PARAMS_MSG, 0));
        // The balance stays at 50.00, and no bonus is given for paying with gold.
        assertEquals("100/50.00", store().find("users", "id", "1").get("gold") + "/" + store().find("users", "id", "1").get("balance"));
        assertEquals("1", store().find("lottery_orders", "id", "16").get("status"));
    }

    @Test
    public void disabledModesSayWhyAndAlipayAnsweringUnpaidTakesNoShares() throws Exception {
        // User 2 has too little balance and gold, so modes 0 and 3 only toast a reason, and PayPal
        // (mode 2) is not offered at all.
        Activity pay = pay("2", "2", "1");
        ListView modes = pay.findViewById(R.id.lottery_cart_pay_tool_list);
        modes.performItemClick(modes.getChildAt(0), 0, 0);
        assertEquals("余额不足，请先充值", ShadowToast.getTextOfLatestToast());
        modes.performItemClick(modes.getChildAt(2), 2, 2);
        assertEquals("PayPal支付暂未开通", ShadowToast.getTextOfLatestToast());
        modes.performItemClick(modes.getChildAt(3), 3, 3);
        assertEquals("金币不足，去赚些金币吧", ShadowToast.getTextOfLatestToast());

        // The Alipay task answers unpaid unless PayTask.setPaid(true) has been called, so the
        // result is a cancel and the order stays at status 0.
        Intent result = choose(pay, 1);
        assertEquals("支付已取消", result.getStringExtra(LotteryCartPayResultActivity.PARAMS_MSG));
        assertEquals(0, result.getIntExtra(LotteryCartPayResultActivity.GOLD_PARAMS_MSG, 0)); // no bonus
        assertEquals("0", store().find("lottery_orders", "id", "15").get("status"));
    }

    /** The cart screen, as the title bar opens it, with the user logged in (unless null) and pid/count pairs added. */
    private Activity cart(String uid, String... pidCounts) throws Exception {
        // A null uid skips the login.
        if (uid != null)
            logIn(uid);
        // pidCounts holds pairs: a pid at each even index and its share count at the next. For
        // example, "1","2" calls addOne twice for pid 1.
        for (int i = 0; i < pidCounts.length; i += 2)
            for (int n = 0; n < Integer.parseInt(pidCounts[i + 1]); n++) {
                LotteryCartBean row = new LotteryCartBean();
                row.setId(pidCounts[i]);
                // Each row takes the item's current period from the server, so it matches what the
                // server will expect when settling.
                row.setPeriod((String) store().find("lottery_items", "id", pidCounts[i]).get("curr_period"));
                carts.addOne(row);
            }
        // The activity is started from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        app.startActivity(new Intent(app, LotteryCartActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Activity cart = started(LotteryCartActivity.class);
        // Waits for one laid-out row per pid pair; for example, four arguments mean two rows.
        waitFor(() -> rows(cart).getChildCount() >= pidCounts.length / 2);
        return cart;
    }

    /** The pay screen reached from the cart, its modes loaded. */
    private Activity pay(String uid, String... pidCounts) throws Exception {
        Activity cart = cart(uid, pidCounts);
        cart.findViewById(R.id.lottery_cart_bt_settlement).performClick();
        // Settling is asynchronous, so the test waits for a started activity and then for all four
        // modes to be laid out.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity pay = started(LotteryCartPayActivity.class);
        waitFor(() -> ((ListView) pay.findViewById(R.id.lottery_cart_pay_tool_list)).getChildCount() == 4);
        return pay;
    }

    /** Picks a payment mode, confirms and returns the pay result screen's intent. */
    private Intent choose(Activity pay, int mode) throws Exception {
        ListView modes = pay.findViewById(R.id.lottery_cart_pay_tool_list);
        // The child index, the position and the id are all the mode index, because the mode list
        // has no headers.
        modes.performItemClick(modes.getChildAt(mode), mode, mode);
        pay.findViewById(R.id.lottery_cart_pay_bt_settlement).performClick();
        // Confirming is asynchronous too. Whatever activity is started next must be the result
        // screen, or the assert fails.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(LotteryCartPayResultActivity.class.getName(), result.getComponent().getClassName());
        return result;
    }

    /**
     * The cart list is wrapped by the pull-to-refresh view, and its rows live in the inner
     * ListView.
     */
    private static ListView rows(Activity cart) {
        return ((PullToRefreshListView) cart.findViewById(R.id.lottery_cart_list_view)).getRefreshableView();
    }
}
