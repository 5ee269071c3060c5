package io.influx.app.watermelondiscount;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches the manifest's launcher activity with the server running,
 * follows the splash to the welcome pages and on to the main screen, then launches again. Each
 * screen's shown texts are printed and its screenshot written to target/screens/NN-Screen.png.
 * Named so that `mvn verify` does not run it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class StartApp extends WithServer {
    private final Application app = RuntimeEnvironment.getApplication();
    private int shots;

    @Test
    public void start() throws Exception {
        new File("target/screens").mkdirs();
        Activity welcome = open(splash());
        ViewPager pages = welcome.findViewById(R.id.id_viewpager);
        for (int i = 1; i < pages.getAdapter().getCount(); i++) {
            pages.setCurrentItem(i, false);
            show(welcome, "WelcomeActivity");
        }
        welcome.findViewById(R.id.start_Button).performClick();
        main(open(next()));

        System.out.println("== second launch");
        main(open(splash()));
    }

    /** Launches the launcher activity and lets its splash run; returns the screen it starts. */
    private Intent splash() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        return next();
    }

    private void main(Activity main) throws Exception {
        waitFor(() -> goods(main) > 0);
        settle();
        show(main, "MainActivity");
        Intent popup = next();
        if (popup != null)
            open(popup);
    }

    private int goods(Activity main) {
        ListView list = main.findViewById(android.R.id.list);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        show(activity, type.getSimpleName());
        return activity;
    }

    /** The next activity the app starts, waiting while its threads work. */
    private Intent next() throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            waitFor(() -> true);
            Thread.sleep(50);
        }
    }

    private void show(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        List<String> texts = new ArrayList<>();
        texts(decor, texts);
        String file = String.format("target/screens/%02d-%s.png", ++shots, name);
        System.out.println("== " + file + "\n" + String.join(" | ", texts));
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void texts(View view, List<String> texts) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), texts);
    }
}
