/*
 * Tests the daily sign-in screen for user 1, opened from a bare caller activity and ready once the
 * sign-in button is visible. The week grid holds seven UserSign entries, and today's entry is
 * found from the day of the week. Signing in raises the shown and stored gold by that day's
 * amount, starts the GoldAddSuccessActivity popup, and writes a ledger entry, and a second sign-in
 * is refused. A task list of three kinds of task (web page, screen, share) is also checked for
 * opening its target and crediting gold.
 */
package io.influx.app.watermelondiscount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import io.influx.app.watermelondiscount.model.UserSign;
import io.influx.library.influxshare.InfluxShareView;
import io.influx.library.influxweb.WebParams;
import io.influx.library.swaphandle.SwapHandle;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GoldSigninTest extends GoldTest {

    private UserSigninActivity open() throws Exception {
        Activity market = caller();
        SwapHandle.startActivity(market, UserSigninActivity.class);
        UserSigninActivity screen = next(market);
        waitFor(() -> screen.findViewById(R.id.user_signin_signin_bt).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void signingInCountsUpTheDaysGoldOnceADayAndShowsThePopup() throws Exception {
        login("1");
        UserSigninActivity screen = open();
        GridView week = screen.findViewById(R.id.user_signin_anim_img);
        // getDayOfWeek runs from Monday as 1 to Sunday as 7, so subtracting 1 gives indices 0 to 6
        // in the grid, e.g. Wednesday is 3 - 1 = 2.
        int today = LocalDate.now().getDayOfWeek().getValue() - 1;
        assertEquals(7, week.getAdapter().getCount());
        assertEquals("0", ((UserSign) week.getAdapter().getItem(today)).getIssign());
        // The day's amount is read from the grid, not fixed, so every later check is 120 plus this
        // value.
        int dayGold = Integer.parseInt(((UserSign) week.getAdapter().getItem(today)).getGold());

        screen.findViewById(R.id.user_signin_signin_bt).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The popup is started before the gold counter finishes, so the looper is run on for a
        // second before the shown number is compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(String.valueOf(120 + dayGold), text(screen, R.id.user_signin_mygold_num));
        assertEquals(screen.getString(R.string.user_signin_sign_state_yes), text(screen, R.id.user_signin_signin_bt));
        Intent popup = shadowOf(screen).getNextStartedActivity();
        assertEquals(GoldAddSuccessActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("签到成功，获得" + dayGold + "金币", popup.getStringExtra(GoldAddSuccessActivity.GOLD_PROMPT));
        waitFor(() -> "1".equals(((UserSign) week.getAdapter().getItem(today)).getIssign()));
        assertGold("1", 120 + dayGold);
        // The ledger already holds a sign entry for user 1, so one sign-in makes the count 2.
        assertEquals(2, logged("1", "sign"));

        // a second sign-in the same day is refused and adds nothing
        screen.findViewById(R.id.user_signin_signin_bt).performClick();
        waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(String.valueOf(120 + dayGold), text(screen, R.id.user_signin_mygold_num));
        assertGold("1", 120 + dayGold);
        // The count stays at 2, so a refused sign-in writes no ledger entry.
        assertEquals(2, logged("1", "sign"));
    }

    @Test
    public void eachKindOfTaskOpensItsTargetAndEarnsItsGoldOnce() throws Exception {
        login("1");
        UserSigninActivity screen = open();
        ListView tasks = screen.findViewById(R.id.user_signin_task_lv);
        // Rows are read as child views, so the wait lasts until all three are laid out, not just
        // until the adapter has them.
        waitFor(() -> tasks.getChildCount() == 3);
        assertEquals("阅读金币攻略", text(tasks.getChildAt(0), R.id.user_sign_tasklist_item_name));
        assertEquals("+5", text(tasks.getChildAt(2), R.id.user_sign_tasklist_item_gold));

        // "0": a web page
        tasks.performItemClick(tasks.getChildAt(0), 0, 0);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(SwapHandle.class.getName(), page.getComponent().getClassName());
        assertTrue(((WebParams) page.getSerializableExtra("params_tag")).getUrl().contains("action=GoldHelp"));
        // "1": a screen
        tasks.performItemClick(tasks.getChildAt(1), 1, 1);
        assertEquals(GoldStoreActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The web-page and screen tasks together bring the task count to 2 and the gold from 120
        // to 125.
        waitFor(() -> logged("1", "task") == 2);
        assertGold("1", 125);
        // a task's gold comes once a day
        tasks.performItemClick(tasks.getChildAt(0), 0, 0);
        // Clicking a task again still opens its target, and the started intent is taken so it does
        // not stay queued for later checks.
        shadowOf(screen).getNextStartedActivity();

        // "2": a share, whose gold comes once the share completes
        tasks.performItemClick(tasks.getChildAt(2), 2, 2);
        InfluxShareView share = next(screen);
        assertEquals("invite", share.getIntent().getStringExtra(InfluxShareView.SHARE_APP_KEY));
        GridView ways = share.findViewById(io.influx.library.influxinitial.R.id.gridview_share);
        // Choosing the first share way ends the share screen, and only then does the share task's
        // ledger entry and its 5 gold arrive, making 130.
        ways.performItemClick(null, 0, 0);
        assertTrue(share.isFinishing());
        waitFor(() -> logged("1", "task") == 3);
        assertGold("1", 130);
    }
}
