package io.influx.app.watermelondiscount;

import static io.influx.app.watermelondiscount.LotteryShopTest.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.RuntimeEnvironment;

/** What the tests of my orders, winner shows, winners and balance share: their list screens. */
public abstract class LotteryBaseTest extends WithServer {

    /**
     * Lets the loads a list screen started answer before the test goes on: some screens ask for
     * their first page twice, or for the page after their last once their list is laid out.
     */
    static void settle() throws Exception {
        long start = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() > start + 400);
    }

    static ListView rows(Activity activity, int list) {
        return ((PullToRefreshListView) activity.findViewById(list)).getRefreshableView();
    }

    /** A list screen started by an intent, as the lottery tab's header starts it, once it shows rows. */
    static ListView opened(Class<? extends Activity> screen, int list, int rows) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.startActivity(new Intent(app, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ListView shown = rows(started(screen), list);
        waitFor(() -> count(shown) == rows);
        return shown;
    }

    /** Taps row i and returns the intent of the screen it starts. */
    static Intent tapped(ListView rows, int i) {
        rows.performItemClick(null, rows.getHeaderViewsCount() + i, i);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The rows the list holds (not only those laid out). */
    static int count(ListView rows) {
        return rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
    }

    /** The texts of the list's row i. */
    static String row(ListView rows, int i) {
        return texts(rows.getAdapter().getView(rows.getHeaderViewsCount() + i, null, rows));
    }
}
