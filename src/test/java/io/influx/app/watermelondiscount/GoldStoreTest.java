/*
 * Tests the gold store screen: its hot slot, its recently-added slots and the goods list built two
 * per row. The tests also cover the day's gold lottery, which the store draws once per day and
 * announces through a GoldAddSuccessActivity popup, and a pull-to-refresh that reloads edited
 * server data. open() starts the store from a bare activity and waits for the list to become
 * visible. The lottery's once-a-day rule is tested by seeding a ledger entry for today before the
 * store opens.
 */
package io.influx.app.watermelondiscount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.app.watermelondiscount.model.User;
import io.influx.library.swaphandle.SwapHandle;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class GoldStoreTest extends GoldTest {

    private GoldStoreActivity open() throws Exception {
        Activity market = caller();
        SwapHandle.startActivity(market, GoldStoreActivity.class);
        GoldStoreActivity store = next(market);
        // The list turns visible once the goods have loaded, so the slot texts can be read right
        // after.
        waitFor(() -> store.findViewById(R.id.gold_store_activity_lv).getVisibility() == View.VISIBLE);
        return store;
    }

    /** Pulls the list down (a drag, the header shown, then pulled past) and lets go, as a user refreshes it. */
    private static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        // The finger moves 500 pixels down in three steps 20 ms apart and lifts at 100 ms, far
        // enough past the header to start a refresh.
        int[] ys = {100, 130, 180, 600};
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, ys[3], 0));
    }

    @Test
    public void theStoreShowsItsShelvesDrawsTheDaysGoldAndRefreshesOnPull() throws Exception {
        login("1");
        GoldStoreActivity store = open();
        assertEquals("304不锈钢保温杯", text(store, R.id.gold_store_hot_title));
        assertEquals("100", text(store, R.id.gold_store_hot_gold));
        assertEquals("编织数据线", text(store, R.id.gold_store_putaway_lately_title_2));
        // five more goods: two rows of two and the fifth alone
        PullToRefreshListView list = store.findViewById(R.id.gold_store_activity_lv);
        ListAdapter rows = list.getRefreshableView().getAdapter();
        // The list adapter counts one entry ahead of the goods rows, so index 3 is the last goods
        // row.
        assertEquals(1 + 3, rows.getCount());
        View last = rows.getView(3, null, list.getRefreshableView());
        assertEquals("西瓜钥匙扣", text(last.findViewById(R.id.gold_store_activity_listview_item_main_1), R.id.gold_store_gridview_item_title));
        assertEquals(View.INVISIBLE, last.findViewById(R.id.gold_store_activity_listview_item_main_2).getVisibility());

        // the day's gold lottery, in the popup's second view
        waitFor(() -> shadowOf(store).peekNextStartedActivity() != null);
        Intent popup = shadowOf(store).getNextStartedActivity();
        assertEquals(GoldAddSuccessActivity.class.getName(), popup.getComponent().getClassName());
        // The lottery is shown with animation type 1, the popup's second view, and the default of
        // 0 would be read if the extra were missing.
        assertEquals(1, popup.getIntExtra(GoldAddSuccessActivity.ANIM_TYPE, 0));
        assertEquals(1, logged("1", "entry"));
        // The prize is not fixed, so it is read back as the stored gold less the starting 120.
        int prize = Integer.parseInt(gold("1")) - 120;
        assertEquals("恭喜你抽中" + prize + "金币", popup.getStringExtra(GoldAddSuccessActivity.GOLD_PROMPT));
        assertTrue(User.hasGoldLottery(store));

        data().find("gold_goods", "id", "1").put("name", "保温杯（新款）");
        pull(list);
        // Only a new request can pick up the renamed goods, so the title changing shows that the
        // pull reloaded the data.
        waitFor(() -> text(store, R.id.gold_store_hot_title).equals("保温杯（新款）"));
    }

    @Test
    public void theGoldLotteryIsDrawnOnceADay() throws Exception {
        login("1");
        Map<String, Object> drawn = new HashMap<>();
        // An entry of kind "entry" dated today is what the store treats as today's draw already
        // made.
        for (String[] field : new String[][]{{"uid", "1"}, {"date", LocalDate.now().toString()}, {"kind", "entry"},
                {"ref", ""}, {"title", "金币抽奖"}, {"value", "5"}})
            drawn.put(field[0], field[1]);
        data().add("gold_log", drawn);
        GoldStoreActivity store = open();
        waitFor(() -> User.hasGoldLottery(store));
        // No popup is started and the gold stays at 120, so no second draw is made.
        assertNull(shadowOf(store).getNextStartedActivity());
        assertGold("1", 120);
    }

    @Test
    public void anEmptyHotListLeavesItsSlotAndShowsTheRest() throws Exception {
        // Moving the only hot goods to the MORE shelf empties the hot list while the other shelves
        // keep their goods.
        data().find("gold_goods", "id", "1").put("shelf", "MORE");
        GoldStoreActivity store = open();
        assertEquals("", text(store, R.id.gold_store_hot_title));
        assertEquals("晴雨两用折叠伞", text(store, R.id.gold_store_putaway_lately_title_1));
        assertEquals(1 + 3, ((PullToRefreshListView) store.findViewById(R.id.gold_store_activity_lv)).getRefreshableView().getAdapter().getCount());
        // The header's empty view stays hidden even with no hot goods, since the other shelves
        // still have goods.
        assertEquals(View.GONE, store.findViewById(R.id.gold_store_activity_header_empty_view).getVisibility());
    }
}
