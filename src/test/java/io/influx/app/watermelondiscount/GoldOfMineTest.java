/*
 * Tests the "my gold" screen for user 1: the balance, the counts of goods it can and did buy, and
 * the two sections that expand into those lists. The tests also cover exchanging from a row, a
 * refused load, and recharge codes. open() waits for the progress bar to go before any check.
 * expand() clicks a section header, lets the main looper run out the header animation, and then
 * polls until the list's adapter has rows. charge() fills in the newest recharge dialog and
 * returns the answer dialog that follows.
 */
package io.influx.app.watermelondiscount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import io.influx.app.watermelondiscount.view.InputGoldRechargeDialog;
import io.influx.library.influxbase.BaseUser;
import io.influx.library.influxbase.BaseWarnLogInDialog;
import io.influx.library.swaphandle.SwapHandle;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class GoldOfMineTest extends GoldTest {

    private GoldOfMineActivity open() throws Exception {
        login("1");
        Activity store = caller();
        SwapHandle.startActivity(store, GoldOfMineActivity.class);
        GoldOfMineActivity mine = next(store);
        // The progress bar hides when the load completes, whether it succeeds or fails.
        waitFor(() -> mine.findViewById(R.id.my_gold_activity_progress).getVisibility() == View.GONE);
        return mine;
    }

    /** Opens a section (its arrow turns, then its list is asked for) and waits for its rows. */
    private static ListView expand(Activity mine, int header, int list) throws InterruptedException {
        mine.findViewById(header).performClick();
        // Idling for a second lets the header's animation finish, and the list is asked for only
        // after it does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView rows = mine.findViewById(list);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        return rows;
    }

    @Test
    public void myGoldShowsTheBalanceWhatItBuysAndWhatItBought() throws Exception {
        GoldOfMineActivity mine = open();
        assertEquals("120", text(mine, R.id.my_gold_activity_gold_count));
        assertEquals("可兑换的商品（7）", text(mine, R.id.my_gold_activity_gold_exchange));
        assertEquals("已兑换的商品（1）", text(mine, R.id.my_gold_activity_exchanged_cargo));

        ListView buyable = expand(mine, R.id.my_gold_activity_gold_exchange_layout, R.id.my_gold_activity_gold_exchange_list);
        // The section shows one row at first, and "more" expands it to all rows: 7 goods, two per
        // row, make 4 rows, and the last row holds one goods with its second slot invisible.
        assertEquals(1, buyable.getAdapter().getCount());
        mine.findViewById(R.id.my_gold_activity__gold_exchange_more_cargo).performClick();
        assertEquals(4, buyable.getAdapter().getCount());
        View last = buyable.getAdapter().getView(3, null, buyable);
        assertEquals("西瓜钥匙扣", text(last.findViewById(R.id.gold_store_activity_listview_item_main_1), R.id.gold_store_gridview_item_title));
        assertEquals(View.INVISIBLE, last.findViewById(R.id.gold_store_activity_listview_item_main_2).getVisibility());

        ListView bought = expand(mine, R.id.my_gold_activity_gold_exchanged_cargo_layout, R.id.my_gold_activity_exchanged_cargo_list);
        View row = bought.getAdapter().getView(0, null, bought);
        assertEquals("编织数据线", text(row.findViewById(R.id.gold_store_activity_listview_item_main_1), R.id.gold_store_gridview_item_title));

        // a row's exchange runs the store's exchange
        last.findViewById(R.id.gold_store_gridview_item_exchange).performClick();
        BaseWarnLogInDialog confirm = dialog();
        done(confirm);
        waitFor(() -> shadowOf(mine).peekNextStartedActivity() != null);
        assertEquals(".GoldStoreExchangeSuccessActivity", started(mine));
        // The last goods costs 10 gold, since the balance goes from 120 to 110 after the exchange.
        assertGold("1", 110);
    }

    @Test
    public void aRefusalWithoutCountsHidesBothSections() throws Exception {
        login("1");
        // The cached profile stays user 1's, but the stored id becomes "99", so the load is made
        // for that id and gets a refusal that carries no counts.
        BaseUser.saveUserId(RuntimeEnvironment.getApplication(), "99");
        Activity store = caller();
        SwapHandle.startActivity(store, GoldOfMineActivity.class);
        GoldOfMineActivity mine = next(store);
        waitFor(() -> mine.findViewById(R.id.my_gold_activity_progress).getVisibility() == View.GONE);
        assertEquals(View.GONE, mine.findViewById(R.id.my_gold_activity_gold_exchange_layout).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.my_gold_activity_gold_exchanged_cargo_layout).getVisibility());
    }

    /** Types a code in the recharge dialog just opened and confirms it; returns the answer's dialog. */
    private static BaseWarnLogInDialog charge(String code) throws InterruptedException {
        // The latest dialog must be the recharge input at this point, and the cast fails on any
        // other dialog.
        InputGoldRechargeDialog input = (InputGoldRechargeDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.dialog_input_gold_recharge_text)).setText(code);
        input.findViewById(R.id.dialog_input_gold_recharge_done).performClick();
        // dialog() takes the latest dialog at call time, here still the input, as its baseline and
        // waits for a newer one to show.
        return dialog();
    }

    @Test
    public void aRechargeCodeAddsItsGoldOnceAndAWrongOneNothing() throws Exception {
        GoldOfMineActivity mine = open();
        mine.findViewById(R.id.my_gold_activity_recharge_tips).performClick();
        BaseWarnLogInDialog answer = charge("XIGUA0050");
        assertEquals("充值成功，获得50金币", content(answer));
        // A valid code adds its 50 gold to the 120 balance and records the user's id on the code
        // row, which makes a second use of the code fail.
        assertGold("1", 170);
        assertEquals("1", data().find("gold_codes", "code", "XIGUA0050").get("used_by"));

        // "重新输入" opens a new code dialog
        done(answer);
        answer = charge("XIGUA0050");
        assertEquals("该充值码已被使用", content(answer));
        done(answer);
        assertEquals("充值码无效", content(charge("XIGUA9999")));
        assertGold("1", 170);
        // The ledger count is checked only after all three attempts, so it pins the total charge
        // entries and not which attempt wrote them.
        assertEquals(2, logged("1", "charge"));
    }
}
