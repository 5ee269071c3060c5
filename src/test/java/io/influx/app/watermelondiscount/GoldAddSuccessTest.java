/*
 * Tests the gold-reward popup in its two layouts. With only a prompt and a button word, the first
 * coin view carries them and the second is hidden. With anim_type 1 the first view is hidden and
 * the second is animated. NATIVE graphics mode makes drawing produce real pixels, so the animated
 * view can be checked on a rendered bitmap.
 */
package io.influx.app.watermelondiscount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoldAddSuccessTest extends GoldTest {

    /** The popup as sign-in (no anim_type) or the store (anim_type 1) opens it, drawn twice: built, then animated. */
    private GoldAddSuccessActivity open(SwapParamBean... params) throws Exception {
        // The popup is started from an ordinary caller through SwapHandle, and the started intent
        // is built into the activity.
        Activity from = caller();
        SwapHandle.startActivity(from, GoldAddSuccessActivity.class, params);
        GoldAddSuccessActivity popup = next(from);
        // Lets the popup lay out, so the decor view has a size for the bitmap.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = popup.getWindow().getDecorView();
        // The bitmap matches the decor size. A zero width or height would make createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        decor.draw(canvas);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays out what the first draw built
        // This second draw renders the layout that the first draw set up, so the views show their
        // animated state.
        decor.draw(canvas);
        return popup;
    }

    private static <T extends View> T child(Activity a, int id, Class<T> type) {
        ViewGroup view = a.findViewById(id);
        // Only direct children are searched, and the first child of the type wins.
        for (int i = 0; i < view.getChildCount(); i++)
            if (type.isInstance(view.getChildAt(i)))
                return type.cast(view.getChildAt(i));
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Whether a pixel of the view's place on the shot is near the colour (anti-aliased text is paler). */
    private static boolean shows(Bitmap shot, View view, int color) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The scan is clipped to the bitmap, so a view partly outside the window does not read out
        // of range.
        for (int y = Math.max(at[1], 0); y < Math.min(at[1] + view.getHeight(), shot.getHeight()); y++)
            for (int x = Math.max(at[0], 0); x < Math.min(at[0] + view.getWidth(), shot.getWidth()); x++) {
                int pixel = shot.getPixel(x, y);
                // Adds up the red, green and blue distances. Below 300 of the possible 765 counts
                // as a match. For example, grey 0x808080 against black gives 3 × 128 = 384, no
                // match, while 0x606060 gives 288, a match.
                if (Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
                        + Math.abs(Color.blue(pixel) - Color.blue(color)) < 300)
                    return true;
            }
        return false;
    }

    @Test
    public void thePopupShowsItsPromptInTheViewItsCallerAsksForAndCloses() throws Exception {
        GoldAddSuccessActivity signed = open(new SwapParamBean("gold_prompt", "签到成功，获得10金币"),
                new SwapParamBean("gold_button", "知道了"));
        // Without anim_type the second coin view is hidden, and the first carries the prompt and
        // the button word.
        assertEquals(View.GONE, signed.findViewById(R.id.gold_add_success_activity_getcoinsuccessview2).getVisibility());
        int coin = R.id.gold_add_success_activity_getcoinsuccessview;
        assertEquals("签到成功，获得10金币", child(signed, coin, TextView.class).getText().toString());
        assertEquals("知道了", child(signed, coin, Button.class).getText().toString());
        child(signed, coin, Button.class).performClick();
        assertTrue(signed.isFinishing());

        GoldAddSuccessActivity drawn = open(new SwapParamBean("gold_prompt", "恭喜你抽中5金币"), new SwapParamBean("anim_type", 1));
        assertEquals(View.GONE, drawn.findViewById(coin).getVisibility());
        int coin2 = R.id.gold_add_success_activity_getcoinsuccessview2;
        assertEquals("恭喜你抽中5金币", child(drawn, coin2, TextView.class).getText().toString());
        // played to its end: the message shows above the art, and the button has its word
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View decor = drawn.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        // The text must have dark pixels and the button white ones within their own areas. The
        // tolerance allows for paler anti-aliased edges.
        assertTrue(shows(shot, child(drawn, coin2, TextView.class), Color.BLACK));
        assertTrue(shows(shot, child(drawn, coin2, Button.class), Color.WHITE));
        child(drawn, coin2, Button.class).performClick();
        assertTrue(drawn.isFinishing());
    }
}
