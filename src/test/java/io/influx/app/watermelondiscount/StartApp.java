package io.influx.app.watermelondiscount;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches the manifest's launcher activity with the server running,
 * follows the splash to the welcome pages and on to the main screen, then launches again. Each
 * screen's shown texts are printed and its screenshot written to target/screens/NN-Screen.png.
 * Named so that `mvn verify` does not run it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends StartBase {
    private int shots;

    @Test
    public void start() throws Exception {
        new File("target/screens").mkdirs();
        Activity welcome = show(launch());
        ViewPager pages = welcome.findViewById(R.id.id_viewpager);
        for (int i = 1; i < pages.getAdapter().getCount(); i++) {
            pages.setCurrentItem(i, false);
            shoot(welcome);
        }
        welcome.findViewById(R.id.start_Button).performClick();
        main(next());
        System.out.println("== second launch");
        main(launch());
    }

    /** Launches the launcher activity, shown until its splash ends; returns the screen it starts. */
    @Override
    protected Intent launch() throws Exception {
        show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return next();
    }

    /** Shows the main screen once the Market tab has its goods, then the popup it starts. */
    private void main(Intent intent) throws Exception {
        Activity main = open(intent);
        ListView goods = main.findViewById(android.R.id.list);
        waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() > goods.getHeaderViewsCount());
        shoot(main);
        show(next());
    }

    private Activity show(Intent intent) throws Exception {
        Activity activity = open(intent);
        shoot(activity);
        return activity;
    }

    /** Prints the screen's texts and writes its screenshot, once its images are in. */
    private void shoot(Activity activity) throws Exception {
        for (int i = 0; i < 20; i++) {
            waitFor(() -> true);
            Thread.sleep(50);
        }
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        String file = String.format("target/screens/%02d-%s.png", ++shots, activity.getClass().getSimpleName());
        System.out.println("== " + file + "\n" + String.join(" | ", texts(decor)));
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
