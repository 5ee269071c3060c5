/*
 * Tests the gold details screen. Two entries dated today are written straight into the server's
 * gold_log, and the user's stored gold total is set. The list then groups the ledger by day,
 * newest day first. Each day row holds its own inner list of entries, and the header shows the
 * total.
 */
package io.influx.app.watermelondiscount;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.library.swaphandle.SwapHandle;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class GoldDetailsTest extends GoldTest {

    private static void log(String kind, String title, String value) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("uid", "1");
        // Dated today, so both entries fall under the first day row, ahead of the older days
        // already in the store.
        entry.put("date", LocalDate.now().toString());
        entry.put("kind", kind);
        entry.put("ref", "");
        entry.put("title", title);
        entry.put("value", value);
        data().add("gold_log", entry);
    }

    @Test
    public void theDetailsListTheLedgerByDayNewestFirst() throws Exception {
        login("1");
        // today's sign-in and an exchange, as those jobs write them
        log("sign", "每日签到", "10");
        log("exchange", "兑换304不锈钢保温杯", "-100");
        // The header shows this stored total, which is set separately from the logged entries.
        data().find("users", "id", "1").put("gold", "30");
        Activity mine = caller();
        SwapHandle.startActivity(mine, GoldDetailsActivity.class);
        GoldDetailsActivity details = next(mine);
        PullToRefreshListView list = details.findViewById(R.id.activity_gold_details_listview);
        // Five day rows: today plus four older days from the store, the oldest last.
        waitFor(() -> list.getRefreshableView().getAdapter().getCount() == 5);
        assertEquals("30", text(details, R.id.headview_gold_details_listview_goldsum));

        ListAdapter days = list.getRefreshableView().getAdapter();
        View today = days.getView(0, null, list.getRefreshableView());
        assertEquals(LocalDate.now().toString(), text(today, R.id.item_gold_details_listview_date));
        ListView entries = today.findViewById(R.id.item_gold_details_listview_list);
        // Within a day the later entry comes first, so the exchange, logged second, is row 0.
        View exchange = entries.getAdapter().getView(0, null, entries);
        assertEquals("兑换304不锈钢保温杯", text(exchange, R.id.item_item_listview_gold_details_desc));
        TextView taken = exchange.findViewById(R.id.item_item_listview_gold_details_value);
        assertEquals("-100", taken.getText().toString());
        // Negative values keep their minus sign and are shown in red. Positive ones gain a plus,
        // so "10" appears as "+10".
        assertEquals(details.getResources().getColor(R.color.color_red_e94e4e), taken.getCurrentTextColor());
        assertEquals("+10", text(entries.getAdapter().getView(1, null, entries), R.id.item_item_listview_gold_details_value));
        assertEquals("2015-03-01", text(days.getView(4, null, list.getRefreshableView()), R.id.item_gold_details_listview_date));
    }
}
