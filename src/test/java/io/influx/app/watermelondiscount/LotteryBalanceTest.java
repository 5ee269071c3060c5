/*
 * Tests the lottery balance screens for user 1, whose balance is 50.00: the bill list, top-up and
 * withdrawal. Each screen is started through SwapHandle from the application, so its intent is
 * read back from the application's shadow, and the base class's started() brings it up. Bills are
 * added straight to the stub server with bill(), and each test checks both the toasts and the
 * server's users, bills and lottery_topups rows. withdrawal() and confirm() reset the toasts
 * before clicking, so a check reads only a toast raised by that click.
 */
package io.influx.app.watermelondiscount;

import static io.influx.app.watermelondiscount.LotteryShopTest.shown;
import static io.influx.app.watermelondiscount.LotteryShopTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.library.swaphandle.SwapHandle;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My balance and its bill, topping it up and withdrawing it. */
public class LotteryBalanceTest extends LotteryBaseTest {
    /**
     * Screens here are started from the application, so started activities are read from its
     * shadow rather than from an activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void myBalanceShowsTheBalanceAndTheBillNewestFirst() throws Exception {
        logIn("1");
        bill("0", "100.00", "支付宝充值", "2015-02-28 20:00:00");
        bill("1", "50.00", "夺宝订单Y20150301091231001", "2015-03-01 09:12:31");
        Activity balance = open(LotteryMyBalanceActivity.class);
        ListView rows = ((PullToRefreshListView) balance.findViewById(R.id.lottery_my_balance_list)).getRefreshableView();
        // Both bills showing and the progress bar gone mark the end of loading, since the two are
        // set apart.
        waitFor(() -> count(rows) == 2 && balance.findViewById(R.id.lottery_my_balance_gold_pgbar).getVisibility() == View.GONE);
        // the balance counts up for a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("50.00", shown(balance, R.id.lottery_my_balance_value));
        // Bills are listed newest first, and event "1" is shown as a spending and "0" as a top-up.
        assertEquals("夺宝订单Y20150301091231001|2015-03-01 09:12:31|50.00|消费|", row(rows, 0));
        assertEquals("支付宝充值|2015-02-28 20:00:00|100.00|充值|", row(rows, 1));
        balance.findViewById(R.id.lottery_my_balance_recharge_bt).performClick();
        assertEquals(LotteryMyBalanceRechargeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        balance.findViewById(R.id.lottery_my_balance_withdraw_bt).performClick();
        assertEquals(LotteryMyBalanceWithdrawActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTopUpTakesAnAmountAndAModeAndAlipayAnsweringUnpaidLeavesTheBalance() throws Exception {
        logIn("1");
        Activity topUp = open(LotteryMyBalanceRechargeActivity.class);
        GridView amounts = topUp.findViewById(R.id.lottery_my_balance_recharge_money_grid);
        ListView modes = topUp.findViewById(R.id.lottery_my_balance_recharge_tool_list);
        // Six amounts and two payment ways must be laid out as child views before texts() can read
        // them.
        waitFor(() -> amounts.getChildCount() == 6 && modes.getChildCount() == 2);
        assertEquals("10元|20元|50元|100元|200元|其他金额|", texts(amounts));
        assertEquals("支付宝|推荐有支付宝账号的用户使用|PayPal|境外用户使用|", texts(modes));
        confirm(topUp);
        assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());

        // Position 5 is the "other amount" entry, and the looper must run before its input field
        // appears in child 5.
        amounts.performItemClick(null, 5, 5);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) amounts.getChildAt(5).findViewById(R.id.lottery_my_balance_money_list_item_input)).setText("30");
        modes.performItemClick(null, 1, 1);
        assertEquals("PayPal支付暂未开通", ShadowToast.getTextOfLatestToast());
        modes.performItemClick(null, 0, 0);
        confirm(topUp);
        // The stub payment reports the payment as unpaid, so the trade is stored at 30.00 with
        // status 0, and no bill is added and the balance is not changed.
        waitFor(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> trade = store().find("lottery_topups", "uid", "1");
        assertEquals("30.00/0", trade.get("money") + "/" + trade.get("status"));
        assertEquals("50.00", store().find("users", "id", "1").get("balance"));
        assertNull(store().find("bills", "uid", "1"));
    }

    @Test
    public void aWithdrawalTakesTheAmountFromTheBalance() throws Exception {
        logIn("1");
        Activity withdraw = withdraw();
        withdrawal(withdraw, "20", "王小西", "13800000001");
        waitFor(withdraw::isFinishing);
        assertEquals("提现申请已提交，将在3个工作日内到账", ShadowToast.getTextOfLatestToast());
        // 50.00 less the 20 withdrawn leaves 30.00, and the bill records event 3 with the
        // account's name and number in its note.
        assertEquals("30.00", store().find("users", "id", "1").get("balance"));
        Map<String, Object> bill = store().find("bills", "uid", "1");
        assertEquals("3/20.00/提现到支付宝13800000001（王小西）", bill.get("event") + "/" + bill.get("money") + "/" + bill.get("note"));
    }

    @Test
    public void moreThanTheBalanceOrNoAccountIsNotWithdrawn() throws Exception {
        logIn("1");
        Activity withdraw = withdraw();
        withdrawal(withdraw, "80", "王小西", "13800000001");
        // 80 exceeds the 50.00 balance, and this toast is checked right after the click without a
        // wait.
        assertEquals("提现金额不能大于余额", ShadowToast.getTextOfLatestToast());
        withdrawal(withdraw, "20", "王小西", "");
        // The missing-account toast comes only after a wait, so the test polls for it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请填写支付宝姓名和账号", ShadowToast.getTextOfLatestToast());
        assertFalse(withdraw.isFinishing());
        assertEquals("50.00", store().find("users", "id", "1").get("balance"));
        assertNull(store().find("bills", "uid", "1"));
    }

    private Activity open(Class<? extends Activity> screen) {
        SwapHandle.startActivity(app, screen);
        return started(screen);
    }

    /** The withdraw screen, as the balance screen opens it, with the balance loaded. */
    private Activity withdraw() throws Exception {
        Activity withdraw = open(LotteryMyBalanceWithdrawActivity.class);
        TextView total = withdraw.findViewById(R.id.lottery_my_balance_withdraw_money_total);
        waitFor(() -> total.getText().toString().equals("50.00"));
        return withdraw;
    }

    /** Types an amount (taking it instead of the whole balance), the account's name and number, and submits. */
    private static void withdrawal(Activity withdraw, String amount, String name, String account) {
        ShadowToast.reset();
        EditText typed = withdraw.findViewById(R.id.lottery_my_balance_withdraw_money_input);
        // The amount field gets focus before its text is set, matching the helper's note that a
        // typed amount is taken instead of the whole balance.
        typed.requestFocus();
        typed.setText(amount);
        ((EditText) withdraw.findViewById(R.id.lottery_my_balance_withdraw_account_name_input)).setText(name);
        ((EditText) withdraw.findViewById(R.id.lottery_my_balance_withdraw_account_alipay_input)).setText(account);
        withdraw.findViewById(R.id.lottery_my_balance_withdraw_submit).performClick();
    }

    private static void confirm(Activity topUp) {
        ShadowToast.reset();
        topUp.findViewById(R.id.lottery_my_balance_recharge_bt_ok).performClick();
    }

    private static void bill(String event, String money, String note, String time) throws Exception {
        // Map.of builds an unmodifiable map that rejects nulls, so it is copied into a HashMap to
        // give the server a row it can change.
        store().add("bills", new HashMap<>(Map.of("uid", "1", "event", event, "money", money, "note", note, "display_time", time)));
    }
}
