/*
 * Drives the main screen's Market tab against the stub server's data and checks what it shows and
 * what it reports back. Each test edits the server store through store() and opens MainActivity
 * with open(). It waits with waitFor() for the asynchronous loads, then inspects views or the next
 * started intent from next(). rows() turns the goods list into one string per row, and
 * assertShown() matches those strings against the server's goods titles. drag() feeds a synthetic
 * touch gesture that triggers paging or pull-to-refresh.
 */
package io.influx.app.watermelondiscount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import io.influx.app.watermelondiscount.adapter.MarketGridviewAdapter;
import io.influx.app.watermelondiscount.adapter.MarketListviewAdapter;
import io.influx.library.influxadpush.AdPushPopupActivity;

/** The Market tab of the main screen: goods, categories, subjects, the ad banner and the popup ad. */
public class StartMarketTest extends StartBase {

    @Test
    public void theMarketShowsTheServersGoodsInAGridWithCategoriesAndSubjectsPagesOnScrollAndCountsASubjectsClick() throws Exception {
        store().list("ads").removeIf(ad -> "popup".equals(ad.get("place"))); // the screens started here are the subject's
        // Seven goods are left. With two goods to a grid row, the first page of four fills two
        // rows, and after paging the fourth row holds only the seventh good, since ceil(7 / 2) =
        // 4.
        store().list("goods").subList(7, store().list("goods").size()).clear(); // an odd count: its last good has a row of its own
        MainActivity main = open(new Intent(app, MainActivity.class));
        ListView list = main.findViewById(android.R.id.list);
        View catalogs = main.findViewById(R.id.market_activity_list_header_catelog);
        ViewGroup subjects = main.findViewById(R.id.market_activity_list_header_subject);
        // The first page is two grid rows, goods 0 to 3. The categories and subjects are awaited
        // in the same condition, so no assertion runs before all three have loaded.
        waitFor(() -> rows(list).size() == 2 && !texts(catalogs).isEmpty() && subjects.getChildCount() > 0);

        // The list wraps its adapter to hold header views, so the goods adapter is reached through
        // getWrappedAdapter. Without a list_type change the grid adapter is used.
        assertTrue(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof MarketGridviewAdapter);
        assertShown(rows(list), 0, 4);
        assertEquals(List.of("全部分类", "女装", "数码", "家居"), texts(catalogs));
        assertEquals(store().list("subjects").size(), subjects.getChildCount());

        // An upward swipe from y 1000 to 300 scrolls the list to its end, which loads the next
        // page. The wait then expects four rows holding all seven goods.
        drag(main.findViewById(R.id.market_activity_list), 1000, 300);
        waitFor(() -> rows(list).size() == 4);
        assertShown(rows(list), 0, 7);

        // Clicking the first subject starts a screen, and opening that screen makes it start the
        // category screen. That intent carries the subject's category map, and the server counts
        // one click for subject 1.
        subjects.getChildAt(0).performClick();
        open(next());
        Intent target = next();
        assertEquals(MarketCatelogActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("家居", ((Map<?, ?>) target.getSerializableExtra("param_cate")).get("name"));
        assertEquals("1", store().find("subjects", "id", "1").get("clicks"));
    }

    @Test
    public void withTheListLayoutEachGoodHasARowAndAPullRefreshesThem() throws Exception {
        // list_type 0 switches the market to one good per row, so the first page of four goods
        // gives four rows.
        store().map("layout").put("list_type", "0");
        MainActivity main = open(new Intent(app, MainActivity.class));
        ListView list = main.findViewById(android.R.id.list);
        waitFor(() -> rows(list).size() == 4);
        assertTrue(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof MarketListviewAdapter);
        assertShown(rows(list), 0, 4);

        // Only the server's copy of the title changes. A pull down from y 300 to 1200 refreshes
        // the list. The new title in the first row shows the data was fetched again, and the
        // unchanged count of four shows the refresh replaced the rows rather than appending to
        // them.
        store().list("goods").get(0).put("title", "纯棉条纹长袖T恤（春季新款）");
        drag(main.findViewById(R.id.market_activity_list), 300, 1200);
        waitFor(() -> rows(list).get(0).contains("纯棉条纹长袖T恤（春季新款）"));
        assertEquals(4, rows(list).size());
    }

    @Test
    public void theBannerShowsTheServersAdsTurnsByItselfAndCountsAClick() throws Exception {
        // With the popup ad gone, every screen started in this test comes from the banner click.
        store().list("ads").removeIf(ad -> "popup".equals(ad.get("place")));
        MainActivity main = open(new Intent(app, MainActivity.class));
        ViewPager banner = main.findViewById(R.id.library_ad_rotator_view_page);
        waitFor(() -> banner.getAdapter() != null);
        assertEquals(3, banner.getAdapter().getCount());
        // The index strip under the banner has one dot per ad, three here.
        assertEquals(3, ((GridView) main.findViewById(R.id.library_ad_rotator_view_index)).getAdapter().getCount());
        // No swipe is sent, so reaching page 1 shows that the banner advances on its own.
        waitFor(() -> banner.getCurrentItem() == 1);

        // ViewPager lays each page at position times its width, so the visible page is the child
        // whose left edge equals currentItem * width. With currentItem 1 and width W, that is the
        // child at left W.
        for (int i = 0; i < banner.getChildCount(); i++)
            if (banner.getChildAt(i).getLeft() == banner.getCurrentItem() * banner.getWidth())
                banner.getChildAt(i).performClick();
        open(next());

        Intent target = next();
        assertEquals(MarketCatelogActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("数码", ((Map<?, ?>) target.getSerializableExtra("param_cate")).get("name"));
        // The click at banner position 1 is counted against ad 3 on the server.
        assertEquals("1", store().find("ads", "ad_id", "3").get("clicks"));
    }

    @Test
    public void thePopupAdShowsAfterTheStartAndItsClickIsCounted() throws Exception {
        open(new Intent(app, MainActivity.class));
        // With the popup ads left in the store, the first intent after start is the popup screen,
        // which carries the ad's map under data_map_tag.
        Intent popup = next();
        assertEquals(AdPushPopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("1", ((HashMap<?, ?>) popup.getSerializableExtra("data_map_tag")).get("ad_id"));

        // Clicking the popup image starts a screen, and opening it starts the catalog screen.
        // After that, ad 1's click count is 1.
        open(popup).findViewById(R.id.ad_push_popup_content_image).performClick();
        open(next());

        assertEquals(CatelogActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("1", store().find("ads", "ad_id", "1").get("clicks"));
    }

    /** The texts of each goods row, as the list's adapter makes them. */
    private static List<String> rows(ListView list) {
        // Positions between the header and footer views are the goods rows. Each is built with a
        // null convertView so a fresh view is made, and its texts are joined by spaces. A null
        // adapter gives an empty list, which lets waitFor poll before the first load.
        List<String> rows = new ArrayList<>();
        if (list.getAdapter() != null)
            for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
                rows.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
        return rows;
    }

    /** The rows show the titles of the server's goods from..to, in its order, and no others. */
    private static void assertShown(List<String> rows, int from, int to) throws Exception {
        String shown = String.join(" ", rows);
        List<Map<String, Object>> goods = store().list("goods");
        for (int i = 0; i < goods.size(); i++)
            assertEquals(goods.get(i).get("title").toString(), i >= from && i < to, shown.contains((String) goods.get(i).get("title")));
    }

    /** A finger drawn down the view from one height to another. */
    private static void drag(View view, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        // All events share the same down time and a fixed x of 360, so the view takes them as one
        // gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 360, fromY, 0));
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, 360, fromY + (toY - fromY) * i / 10, 0));
        // The finger lifts 20 ms after the last move, at the end height.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, 360, toY, 0));
    }
}
