package io.influx.app.watermelondiscount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowLooper;

import io.influx.app.watermelondiscount.db.DBHelper;
import io.influx.app.watermelondiscount.model.User;
import io.influx.app.watermelondiscount.model.UserInfo;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxbase.BaseUser;

import com.alipay.sdk.app.PayTask;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Base of the tests that need the app's server: it is started once per JVM and its store is reset
 * to data.json before each test. The runner keeps the server's classes out of Robolectric's
 * sandboxes, so every sandbox shares the one server.
 */
@RunWith(WithServer.Runner.class)
public abstract class WithServer {

    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // a class left out counts in the sandbox's key (a package does not), so these tests never
            // reuse a plain runner's sandbox, which loads the server's classes anew
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("stubserver.").doNotAcquireClass(StubServer.class.getName()).build();
        }
    }

    /**
     * Resets the server's store, logs out (the user id is cached in a static field across tests) and
     * drops the app's database singleton, which also outlives a test, so each test gets a new one.
     */
    @Before
    public void resetServer() throws Exception {
        store().reset();
        PayTask.setPaid(false); // the billing stand-in answers unpaid unless the test itself says otherwise
        BaseUser.saveUserId(RuntimeEnvironment.getApplication(), "");
        Field helper = DBHelper.class.getDeclaredField("dBHelper");
        helper.setAccessible(true);
        if (helper.get(null) != null)
            ((DBHelper) helper.get(null)).close();
        helper.set(null, null);
    }

    /**
     * Logs out in this test's preferences too: a screen of this test that goes on loading in the
     * next tests would read its user id back into the static cache that the next test cleared.
     */
    @After
    public void logOutHere() {
        BaseUser.saveUserId(RuntimeEnvironment.getApplication(), "");
    }

    /** Logs in as UserLoginActivity leaves it: the user id stored and the profile cached. */
    protected static void logIn(String uid) throws Exception {
        BaseUser.saveUserId(RuntimeEnvironment.getApplication(), uid);
        User.setUserInfos(JsonUtils.getGson().fromJson(JsonUtils.getGson().toJson(store().find("users", "id", uid)), UserInfo.class));
    }

    /** The activity the app just started, built from its intent. */
    protected static <T extends Activity> T started(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, giving the app's background threads time to answer. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** What the server answers at the url. */
    static byte[] fetched(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** What a web view shows at the url. */
    static String fetch(String url) throws Exception {
        return new String(fetched(url), StandardCharsets.UTF_8);
    }

    /** The server's data, for setting up a test and for assertions. */
    protected static Store store() throws Exception {
        return StubServer.start().store();
    }
}
