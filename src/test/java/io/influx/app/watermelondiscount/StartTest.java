/*
 * Covers the start-up path: the splash launch, and the common data load that feeds the tab bar,
 * online parameters and push keys. It also covers the one-time welcome pages, the update prompt
 * and the crash log upload. Tests change the stub server's store and rerun
 * InfluxInitial.initAsyncData where the change must reach the app's loaded data. Then they launch
 * or open screens and follow the intents those screens start. launch() returns the intent the
 * splash starts, so it is also called just to run the start-up work.
 */
package io.influx.app.watermelondiscount;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushConfig;

import java.io.File;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.library.influxcheckupdate.AppUpdateActivity;
import io.influx.library.influxfile.FileUtils;
import io.influx.library.influxinitial.InfluxInitial;
import io.influx.library.influxissuelog.CrashHandler;
import io.influx.library.influxonlineparameters.OnlineParameters;
import io.influx.library.xinge.XingeParameters;

/** The splash and what it loads: common data, tabs, welcome pages, update prompt, crash log, parameters, push. */
public class StartTest extends StartBase {

    @Test
    public void theSplashLoadsTheServersTabsIntoTheTabBar() throws Exception {
        // Switching one server tab off makes the expected bar differ from the fixed one, which
        // shows that the server's list is the one used.
        store().find("tabs", "name", "LotteryActivity").put("on", "0");

        // On a first start the splash goes to the welcome pages, not the main screen.
        assertEquals(WelcomeActivity.class.getName(), launch().getComponent().getClassName());

        MainActivity main = open(new Intent(app, MainActivity.class));
        assertEquals(asList("折扣", "社区", "专题", "我的"), texts(main.findViewById(android.R.id.tabs)));
    }

    @Test
    public void withoutTabsFromTheServerTheTabBarIsTheFixedOne() throws Exception {
        // With every tab off the server offers none, so the bar falls back to its fixed four
        // titles.
        for (Map<String, Object> tab : store().list("tabs"))
            tab.put("on", "0");
        // The common data is loaded again so that the main screen reads the switched-off tabs.
        InfluxInitial.initAsyncData(app);

        MainActivity main = open(new Intent(app, MainActivity.class));
        assertEquals(asList("折扣", "夺宝", "专题", "我的"), texts(main.findViewById(android.R.id.tabs)));
    }

    @Test
    public void theWelcomePagesShowOnceThenTheSplashGoesStraightToTheMainScreen() throws Exception {
        WelcomeActivity welcome = open(launch());
        ViewPager pages = welcome.findViewById(R.id.id_viewpager);
        View start = welcome.findViewById(R.id.start_Button);
        assertEquals(4, pages.getAdapter().getCount());
        // There are four pages, indices 0 to 3, and the start button stays hidden until the last
        // one is current.
        assertEquals(View.GONE, start.getVisibility());

        pages.setCurrentItem(3);
        start.performClick();

        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        // The stored welcome key marks the pages as seen, so the next launch goes straight to the
        // main screen.
        assertEquals("watermelondiscount", AppUtils.getWelcomeKey(app));
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void aReleaseOnTheServerIsOfferedAsAnUpdate() throws Exception {
        Map<String, Object> release = new LinkedHashMap<>();
        release.put("app_name", "watermelondiscount");
        release.put("release_note", "1. 新增夺宝专区\n2. 修复若干问题");
        release.put("url", "http://api.shop.example/download/watermelondiscount.apk");
        store().add("releases", release);
        // The release reaches the app only through the reloaded common data, and the main screen
        // then starts the update prompt.
        InfluxInitial.initAsyncData(app);
        open(new Intent(app, MainActivity.class));

        AppUpdateActivity update = open(next());
        assertEquals("1. 新增夺宝专区\n2. 修复若干问题",
                ((TextView) update.findViewById(R.id.library_app_update_popup_content)).getText().toString());
        update.findViewById(R.id.library_app_update_popup_ok).performClick();

        Intent download = next();
        // Confirming hands the download URL to a VIEW intent instead of downloading inside the
        // app.
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://api.shop.example/download/watermelondiscount.apk", download.getDataString());
    }

    @Test
    public void aCrashIsKeptAndSentOnTheNextStart() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the crash can't be sent and is written to the private crashLog
        // file instead. The original network info is kept so it can be restored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // handleException is private, so reflection is used to run the handler directly without
        // crashing the test thread.
        Method crash = CrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
        crash.setAccessible(true);
        crash.invoke(CrashHandler.getInstance(), new IllegalStateException("商品列表为空"));
        File log = FileUtils.getPrivateFile(app, "log", "crashLog", false, false);
        assertTrue(log.exists());
        assertTrue(store().list("crashes").isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The next start finds the log, uploads it and deletes the file.
        launch();

        Map<String, Object> sent = store().list("crashes").get(0);
        assertEquals("java.lang.IllegalStateException", sent.get("issue_name"));
        assertEquals("java.lang.IllegalStateException: 商品列表为空", sent.get("issue_reason"));
        // The message holds the stack trace, which includes this test method because the exception
        // was created here.
        assertTrue(((String) sent.get("message")).contains("StartTest.aCrashIsKeptAndSentOnTheNextStart"));
        assertFalse(log.exists());
    }

    @Test
    public void onlineParametersComeWithTheCommonDataElseFromTheirOwnCallAndAreCached() throws Exception {
        // SIGN_GOLD is stored as the number 10 but read back as the string "10".
        store().map("parameters").put("SIGN_GOLD", 10);
        InfluxInitial.initAsyncData(app);
        waitFor(() -> OnlineParameters.getParameters(app) != null);
        assertEquals("10", OnlineParameters.getParameters(app).get("SIGN_GOLD"));
        assertEquals("西瓜折扣", OnlineParameters.getParameters(app).get("ASMS_VCR"));

        store().map("parameters").put("ASMS_VCR", "西瓜折扣2");
        // Dropping the parameters from the common data makes updateParameters fetch them with its
        // own call.
        InfluxInitial.commonData.remove("OnlineParameters");
        OnlineParameters.updateParameters(app);
        waitFor(() -> "西瓜折扣2".equals(OnlineParameters.getParameters(app).get("ASMS_VCR")));

        // With the in-memory cacheData cleared, the new value can only come from a stored copy.
        setStatic(OnlineParameters.class, "cacheData", null);
        assertEquals("西瓜折扣2", OnlineParameters.getParameters(app).get("ASMS_VCR"));
    }

    @Test
    public void pushRegistersWithTheServersAccessIdAndKey() throws Exception {
        store().map("push").put("push_accessid", 2100000099L);
        store().map("push").put("push_accesskey", "SERVERXGKEY99");
        InfluxInitial.initAsyncData(app);
        waitFor(() -> XingeParameters.getParameters(app) != null);

        // Push registration happens at start-up, after the keys have been loaded.
        launch();

        assertEquals(2100000099L, XGPushConfig.getAccessId(app));
        assertEquals("SERVERXGKEY99", XGPushConfig.getAccessKey(app));
    }
}
