/*
 * Drives the points feature through its screens against the shared server that WithServer resets
 * before each test. Most tests first tie this device to seeded points user 1 through seededUser.
 * They then open the points tab, the exchange, history or help screen, act on the widgets, and
 * call waitFor until the background requests have answered. Assertions read both the views and the
 * maps that store() returns, and they expect those maps to show the app's changes without fetching
 * them again.
 */
package io.influx.fe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.app.watermelondiscount.MainActivity;
import io.influx.app.watermelondiscount.WithServer;
import io.influx.fe.bean.FEUserBean;
import io.influx.library.influxappinfo.AppInfo;
import io.influx.library.influxinitial.InfluxInitial;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxwheel.WheelVerticalView;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class PointsTest extends WithServer {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @After
    public void forgetTabs() {
        // commonData keeps what InfluxInitial.initAsyncData loaded, including the tab that
        // openPointsTab turned on; it is static, so clearing it stops later tests from seeing that
        // tab.
        InfluxInitial.commonData = null;
    }

    @Test
    public void thePointsTabShowsTheUserAndTasksSignsInAndOpensATask() throws Exception {
        // Worked numbers for the seeded user: 1250 points with a wallet of 12.5, and after the
        // sign-in 1260 points with 12.6, so in both readings the wallet is points divided by 100.
        Store s = store();
        Map<String, Object> user = seededUser();
        View page = openPointsTab();
        TextView points = page.findViewById(R.id.fe_main_page_my_points_value);
        ListView tasks = page.findViewById(R.id.fe_main_page_task_list);
        // The profile and the task list arrive from separate requests, so the wait needs both
        // before the other labels are read.
        waitFor(() -> "1250".equals(points.getText().toString()) && tasks.getCount() == 2);
        assertEquals("用户ID1", text(page, R.id.fe_main_page_user_name));
        assertEquals("12.5", text(page, R.id.fe_main_page_my_wallet_value));

        Button sign = page.findViewById(R.id.fe_main_page_button_sign);
        sign.performClick();
        waitFor(() -> "1260".equals(points.getText().toString()));
        assertEquals("12.6", text(page, R.id.fe_main_page_my_wallet_value));
        assertEquals("已签到", sign.getText().toString());
        assertEquals("1260", user.get("points"));
        // The server logs the sign-in as a task row, which is the newest row in points_tasks.
        assertEquals("每日签到", last(s.list("points_tasks")).get("ad_name"));

        // the offer wall's stand-in shows nothing and earns nothing: only the click is counted
        shadowOf(tasks).clickFirstItemContainingText("体验游戏赚积分");
        // Waiting for the list to gain a row and for the progress dialog to close ensures the
        // click's request has finished before its record is read.
        waitFor(() -> !s.list("points_clicks").isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("2", last(s.list("points_clicks")).get("group_id"));
        assertEquals("1260", user.get("points"));
        // The last toast must not be the failure message for starting the offer component, so the
        // click got past that step.
        assertNotEquals("初始化有米组件失败，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewDeviceSignsInOncePerDayOnTheDeviceAndOnTheServer() throws Exception {
        Store s = store();
        View page = openPointsTab();
        // This device has no seeded record, so opening the tab creates a points user; that user is
        // found by the device id and its id appears in the name label.
        Map<String, Object> user = s.find("points_users", "device_id", AppInfo.getInstance(app).getDeviceId());
        assertEquals("用户ID" + user.get("id"), text(page, R.id.fe_main_page_user_name));
        TextView points = page.findViewById(R.id.fe_main_page_my_points_value);
        Button sign = page.findViewById(R.id.fe_main_page_button_sign);
        sign.performClick();
        // A new user's first sign-in leaves 10 points.
        waitFor(() -> "10".equals(points.getText().toString()));

        sign.performClick();
        // The sign-in is remembered on the device for the day, so the second click raises no
        // progress dialog and sends nothing.
        assertFalse("a second sign-in the same day sends nothing", ShadowDialog.getLatestDialog().isShowing());
        // a device that forgot the day's sign-in is refused by the server
        app.getSharedPreferences("finger_earning", 0).edit().clear().commit();
        // With the local record cleared, this click sends a request again. The wait covers it, and
        // afterwards the points stay at 10 both on screen and on the server.
        sign.performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("10", points.getText().toString());
        assertEquals("10", user.get("points"));
    }

    @Test
    public void bindingAlipaySavesTheAccountAndReloadsTheUser() throws Exception {
        Map<String, Object> user = seededUser();
        View page = openPointsTab();
        Button bind = page.findViewById(R.id.fe_main_page_button_binding);
        bind.performClick();
        // The request intent is kept so that it can build the binding screen here and later carry
        // that screen's result back to main.
        Intent request = shadowOf(main).getNextStartedActivity();
        BindingAlipayActivity binding = Robolectric.buildActivity(BindingAlipayActivity.class, request).setup().get();
        EditText account = binding.findViewById(R.id.fe_binding_alipay_account);
        // The account field is prefilled from the bound account of the seeded user, passed in the
        // intent.
        assertEquals("xiaoxi@example.com", account.getText().toString());
        account.setText("13900000009");
        binding.findViewById(R.id.fe_binding_alipay_ok_button).performClick();
        // The screen finishes after the save, so waiting for that lets the request reach the
        // server before the record is checked.
        waitFor(binding::isFinishing);
        assertEquals("13900000009", user.get("account"));
        // The name field was left as prefilled and is sent along with the new account.
        assertEquals("王小西", user.get("name"));

        // Handing the binding screen's result to main is what makes the points page load the user
        // again.
        shadowOf(main).receiveResult(request, shadowOf(binding).getResultCode(), shadowOf(binding).getResultIntent());
        // the reloaded user opens the binding screen with the new account
        waitFor(() -> {
            // The reload runs in the background, so each try clicks again and checks the newest
            // started intent until its user bean has the new account.
            bind.performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            return "13900000009".equals(((FEUserBean) next.getSerializableExtra("fe_user_bean")).getAccount());
        });
    }

    @Test
    public void bindingWithAnEmptyFieldIsRefused() throws Exception {
        Map<String, Object> user = seededUser();
        // The user bean is built from the server's record by a Gson round trip, the same way logIn
        // in WithServer builds a profile.
        Intent intent = new Intent(app, BindingAlipayActivity.class).putExtra(BindingAlipayActivity.FEUSERBEAN_TAG,
                JsonUtils.getGson().fromJson(JsonUtils.getGson().toJson(user), FEUserBean.class));
        BindingAlipayActivity binding = Robolectric.buildActivity(BindingAlipayActivity.class, intent).setup().get();
        ((EditText) binding.findViewById(R.id.fe_binding_alipay_qq)).setText("");
        binding.findViewById(R.id.fe_binding_alipay_ok_button).performClick();
        // An empty QQ field makes the save fail with the retry toast; the screen stays open and
        // the server keeps qq 10001.
        waitFor(() -> "绑定失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(binding.isFinishing());
        assertEquals("10001", user.get("qq"));
    }

    @Test
    public void exchangeTakesThePointsOfTheModeChosenOnTheWheel() throws Exception {
        Map<String, Object> user = seededUser();
        FeExchangeCreditsActivity exchange = openExchange();
        ((WheelVerticalView) exchange.findViewById(R.id.fe_exchange_credits_wheelview)).setCurrentItem(1);
        // Wheel item 1 is mode 2, which costs 1000 points here: 1250 minus 1000 leaves the 250
        // asserted below.
        exchange.findViewById(R.id.fe_exchange_credits_commit).performClick();
        // Toasts are counted per test, so each wait on the count matches exactly one answer from
        // the server.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("提现申请已提交，10.00元将转入您的支付宝", ShadowToast.getTextOfLatestToast());
        assertEquals("250", user.get("points"));
        Map<String, Object> cash = last(store().list("points_cash"));
        assertEquals("2", cash.get("mode"));
        // The cash record takes the account typed in openExchange.
        assertEquals("13900000009", cash.get("account"));
    }

    @Test
    public void exchangeWithoutTurningTheWheelTakesTheModeShownAndTooFewPointsAreRefused() throws Exception {
        Map<String, Object> user = seededUser();
        FeExchangeCreditsActivity exchange = openExchange();
        View commit = exchange.findViewById(R.id.fe_exchange_credits_commit);
        // The wheel starts on item 0, which is mode 1 and costs 500 points: 1250 becomes 750.
        commit.performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("750", user.get("points"));
        assertEquals("1", last(store().list("points_cash")).get("mode"));

        ((WheelVerticalView) exchange.findViewById(R.id.fe_exchange_credits_wheelview)).setCurrentItem(2);
        // Item 2 costs 5000 points, so with 750 the toast reports 4250 missing. No row is added,
        // which leaves the seeded cash row plus this test's one row, for 2 in all.
        commit.performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("积分不足，还差4250积分", ShadowToast.getTextOfLatestToast());
        assertEquals("750", user.get("points"));
        assertEquals(2, store().list("points_cash").size());
    }

    @Test
    public void historyListsTheTasksDoneAndTheCashTaken() throws Exception {
        seededUser();
        // History opens on the task tab, and its list loads for the seeded user without any click.
        FeHistoryActivity history = Robolectric.buildActivity(FeHistoryActivity.class).setup().get();
        assertTrue(((RadioButton) history.findViewById(R.id.fe_history_view_task)).isChecked());
        ListView tasks = list(history, R.id.fe_history_view_pulllistview_task);
        waitFor(() -> tasks.getCount() == 2);
        // The user has two task rows; the sign-in row shows +10.
        assertEquals("+10", text(shadowOf(tasks).findItemContainingText("每日签到"), R.id.fe_history_view_listitem_credits));

        // Clicking the cash radio button switches to the cash list, which then loads the single
        // seeded row with id 1, shown as +5.00.
        history.findViewById(R.id.fe_history_view_cash).performClick();
        ListView cash = list(history, R.id.fe_history_view_pulllistview_cash);
        waitFor(() -> cash.getCount() == 1);
        assertTrue(cash.isShown());
        // The row is found by the account stored in the seeded cash record.
        View row = shadowOf(cash).findItemContainingText((String) store().find("points_cash", "id", "1").get("account"));
        assertEquals("+5.00", text(row, R.id.fe_history_view_listitem_credits));
    }

    @Test
    public void eachHistoryListShowsItsOwnEmptyView() throws Exception {
        // Without seededUser this device has no records, so both lists stay empty.
        FeHistoryActivity history = Robolectric.buildActivity(FeHistoryActivity.class).setup().get();
        ListView tasks = list(history, R.id.fe_history_view_pulllistview_task);
        ListView cash = list(history, R.id.fe_history_view_pulllistview_cash);
        assertTrue(tasks.getEmptyView().isShown());
        history.findViewById(R.id.fe_history_view_cash).performClick();
        waitFor(() -> cash.getEmptyView().isShown());
        // The two lists must not share one empty view, or switching tabs would move a single view
        // between them.
        assertNotSame(tasks.getEmptyView(), cash.getEmptyView());
    }

    @Test
    public void helpShowsTheServersIntroduction() throws Exception {
        // The introduction text is set in the server's settings before help loads.
        store().map("points_settings").put("introduce", "<p>签到送10积分</p>");
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        String url = shadowOf((WebView) help.findViewById(R.id.fe_help_web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://points.example/index.php?Controller=Mobile&action=Introduce&"));
        // The shadow WebView only records the URL, so the page is fetched directly to check that
        // the server served the text.
        String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("签到送10积分"));
    }

    /** Makes this device the seeded points user 1: 1250 points and a bound Alipay account. */
    private Map<String, Object> seededUser() throws Exception {
        // The app finds its points user by device id, as the new-device test shows, so writing
        // this device's id into record 1 makes that record this device's user.
        Map<String, Object> user = store().find("points_users", "id", "1");
        user.put("device_id", AppInfo.getInstance(app).getDeviceId());
        return user;
    }

    /** Turns the points tab on in the server's tab list, loads it as the start does and opens the tab. */
    private View openPointsTab() throws Exception {
        // The tab must be switched on before initAsyncData runs, because the tab list is read in
        // that call.
        store().find("tabs", "name", "FingerEarningMainPage").put("on", "1");
        InfluxInitial.initAsyncData(app);

        // main is kept in a field so that tests can read the activities it starts and send results
        // back to it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric's TabHost keeps the tabs out of the TabWidget: choose the tab by its tag
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("fingerearningmainpage");
        // The tab's fragment is added through a fragment transaction, which may not have run yet,
        // so the test waits until the fragment exists.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("fingerearningmainpage") != null);
        View page = main.getSupportFragmentManager().findFragmentByTag("fingerearningmainpage").getView();
        // The name label is filled only after the profile request answers, so a non-empty name
        // shows the page has loaded.
        waitFor(() -> text(page, R.id.fe_main_page_user_name).length() > 0);
        return page;
    }

    private FeExchangeCreditsActivity openExchange() throws Exception {
        FeExchangeCreditsActivity exchange = Robolectric.buildActivity(FeExchangeCreditsActivity.class).setup().get();
        ((EditText) exchange.findViewById(R.id.fe_exchange_credits_username)).setText("王小西");
        ((EditText) exchange.findViewById(R.id.fe_exchange_credits_account)).setText("13900000009");
        // The wheel's three modes come from the server; turning the wheel before they arrive would
        // pick an item that does not exist yet.
        waitFor(() -> exchange.wheelAdapter.getItemsCount() == 3);
        return exchange;
    }

    private static ListView list(Activity activity, int id) {
        // The layout ids name the pull-to-refresh wrapper, and the ListView that holds the rows
        // sits inside it.
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Map<String, Object> last(List<Map<String, Object>> records) {
        // Returns the newest record, with records kept in the order they were added; an empty list
        // throws.
        return records.get(records.size() - 1);
    }
}
