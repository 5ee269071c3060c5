package io.influx.app.watermelondiscount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import org.junit.Test;

public class GoldAddSuccessTest extends GoldTest {

    /** The popup as sign-in (no anim_type) or the store (anim_type 1) opens it, drawn twice: built, then animated. */
    private GoldAddSuccessActivity open(SwapParamBean... params) throws Exception {
        Activity from = caller();
        SwapHandle.startActivity(from, GoldAddSuccessActivity.class, params);
        GoldAddSuccessActivity popup = next(from);
        shadowOf(Looper.getMainLooper()).idle();
        View decor = popup.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        decor.draw(canvas);
        decor.draw(canvas);
        return popup;
    }

    private static <T extends View> T child(Activity a, int id, Class<T> type) {
        ViewGroup view = a.findViewById(id);
        for (int i = 0; i < view.getChildCount(); i++)
            if (type.isInstance(view.getChildAt(i)))
                return type.cast(view.getChildAt(i));
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void thePopupShowsItsPromptInTheViewItsCallerAsksForAndCloses() throws Exception {
        GoldAddSuccessActivity signed = open(new SwapParamBean("gold_prompt", "签到成功，获得10金币"),
                new SwapParamBean("gold_button", "知道了"));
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
        child(drawn, coin2, Button.class).performClick();
        assertTrue(drawn.isFinishing());
    }
}
