package io.influx.app.watermelondiscount;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.influx.library.influxinitial.InfluxInitial;
import io.influx.library.influxonlineparameters.OnlineParameters;
import io.influx.library.xinge.XingeParameters;

/** Launching, following and reading the screens of the start path (StartApp and the Start*Test classes). */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class StartBase extends WithServer {
    protected final Application app = RuntimeEnvironment.getApplication();

    /** The common data and the parameters cached from an earlier test's start would stand in for this one's. */
    @Before
    public void forgetCommonData() throws Exception {
        InfluxInitial.commonData = null;
        setStatic(OnlineParameters.class, "cacheData", null);
        setStatic(XingeParameters.class, "cacheData", null);
    }

    /** Launches the manifest's launcher activity and lets its splash run; returns the screen it starts. */
    protected Intent launch() throws Exception {
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return next();
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity that the app starts, waiting while its threads work. */
    protected static Intent next() throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The texts of the visible TextViews in the view and its children. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        texts(view, texts);
        return texts;
    }

    private static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), texts);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
