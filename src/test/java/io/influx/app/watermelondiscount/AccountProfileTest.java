/*
 * Tests the profile screen as users 1 and 2. The birthday wheels live in a popup, and their days
 * follow the chosen month. A first complete profile is saved to the server and earns a 20-gold
 * reward, shown on a follow-up screen and logged. A camera or gallery picture is cropped and
 * uploaded as the avatar. Clearing the cache empties the image loader's disk cache, and logging
 * out finishes the screen.
 */
package io.influx.app.watermelondiscount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.nostra13.universalimageloader.cache.disc.DiskCache;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import io.influx.app.watermelondiscount.model.User;
import io.influx.library.influxbase.BaseUser;
import io.influx.library.influximageutil.ImageLoaderUtil;
import io.influx.library.influxwheel.WheelVerticalView;

public class AccountProfileTest extends AccountBaseTest {

    @Test
    public void aStoredFebruaryBirthdayOpensThePickerWithFebruarysDaysOnly() throws Exception {
        logIn("1");
        // The birthday is put straight into the cached profile before the screen reads it.
        User.getUserInfos().setBirthday("1996-2-10");
        UserInfoChangeActivity info = open(UserInfoChangeActivity.class);
        click(info, R.id.change_birthday_selete);
        // Index 30 means day 31, beyond February 1996's 29 days, and the assertion expects day 10
        // to remain.
        wheel(R.id.userinfo_change_brithday_day).setCurrentItem(30);
        clickInPopup(R.id.userinfo_change_brithday_yes);
        assertEquals("1996-2-10", text(info, R.id.change_birthday_selete));
    }

    @Test
    public void aFirstCompleteProfileIsSavedAndEarnsGold() throws Exception {
        logIn("2");
        UserInfoChangeActivity info = open(UserInfoChangeActivity.class);
        assertTrue(shown(info, R.id.change_mysex_img));
        type(info, R.id.change_name_et, "大西瓜");
        click(info, R.id.change_sex_selete);
        // The second popup button is the female option, which the server stores as gender "1".
        clickInPopup(R.id.selete_pop_bt2);
        assertEquals("女", text(info, R.id.change_sex_selete));
        click(info, R.id.change_birthday_selete);
        // The year list starts at 1925, so the index is the year minus 1925.
        wheel(R.id.userinfo_change_brithday_year).setCurrentItem(1996 - 1925);
        // The day is set to index 30 (day 31) before the month changes, on purpose.
        wheel(R.id.userinfo_change_brithday_day).setCurrentItem(30);
        // Switching to February (index 1) cuts the day to that month's length: 31 becomes 29,
        // since 1996 is a leap year.
        wheel(R.id.userinfo_change_brithday_month).setCurrentItem(1);
        clickInPopup(R.id.userinfo_change_brithday_yes);
        assertEquals("1996-2-29", text(info, R.id.change_birthday_selete));
        click(info, R.id.basetitlebar_right_text);

        // Both conditions are polled, because the gold arrives from the server after saving.
        waitFor(() -> info.isFinishing() && "20".equals(User.getUserInfos().getGold()));
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        // The reward screen is started with the prompt text as an extra.
        Intent gold = shadowOf(info).getNextStartedActivity();
        assertEquals(GoldAddSuccessActivity.class.getName(), gold.getComponent().getClassName());
        assertEquals("完善资料奖励20金币", gold.getStringExtra("gold_prompt"));
        assertEquals("大西瓜", user("2").get("nickname"));
        assertEquals("1", user("2").get("gender"));
        assertEquals("1996-2-29", user("2").get("birthday"));
        assertEquals("20", user("2").get("gold"));
        Map<String, Object> reward = data().find("gold_log", "uid", "2"); // Gold details list it
        // Kind and value are joined so that one assertion checks both.
        assertEquals("profile/20", reward.get("kind") + "/" + reward.get("value"));
    }

    @Test
    public void aPickedOrTakenPictureIsCroppedAndUploadedAsTheAvatar() throws Exception {
        logIn("1");
        UserInfoChangeActivity info = open(UserInfoChangeActivity.class);
        click(info, R.id.change_head_imgbt);
        clickInPopup(R.id.selete_pop_bt2);
        IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        // Even a camera result with no data leads on to cropping the temphead.jpg file.
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(shadowOf(info).getNextStartedActivityForResult().intent.getData().getPath().endsWith("/temphead.jpg"));

        click(info, R.id.change_head_imgbt);
        clickInPopup(R.id.selete_pop_bt1);
        IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        // A gallery pick goes to cropping with the picked uri.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.GREEN);
        // The crop comes back as a 100 by 100 green bitmap in the "data" extra.
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        String avatar = "http://api.shop.example/img/avatar1_1.png";
        // The new avatar URL comes from the server's reply after the upload.
        waitFor(() -> avatar.equals(User.getUserInfos().getAvator()));
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode()); // the user tab reloads on it
        assertEquals(avatar, user("1").get("avator"));
        // Decoding what the server serves at that URL shows that the cropped bitmap itself was
        // uploaded: same width, green center.
        byte[] sent = fetched(avatar);
        Bitmap uploaded = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        assertEquals(100, uploaded.getWidth());
        assertEquals(Color.GREEN, uploaded.getPixel(50, 50));
    }

    @Test
    public void clearingTheCacheEmptiesTheImageDiskCacheAndLogOutLogsOut() throws Exception {
        logIn("1");
        UserInfoChangeActivity info = open(UserInfoChangeActivity.class);
        DiskCache cache = ImageLoaderUtil.getInstance().getImageLoader().getDiskCache();
        String image = "http://api.shop.example/img/kept.png";
        // An entry is stored first so its removal can be seen.
        cache.save(image, new ByteArrayInputStream(new byte[]{1, 2, 3}), null);
        assertTrue(cache.get(image).exists());
        click(info, R.id.clear_cache_rl);
        // This is the confirm button of the warning dialog that the clear click opens.
        ShadowDialog.getLatestDialog().findViewById(io.influx.library.influxinitial.R.id.library_dialog_warn_login_done).performClick();
        assertEquals(info.getString(R.string.userinfo_change_clear_cache_done), toast());
        // Passes whether the entry is gone entirely or only its file has been deleted.
        assertFalse(cache.get(image) != null && cache.get(image).exists());

        click(info, R.id.change_logout);
        // Logging out needs the popup's confirmation.
        clickInPopup(R.id.selete_logout_yes);
        assertFalse(BaseUser.isLogin(info));
        assertTrue(info.isFinishing());
    }

    /**
     * The wheels sit in the latest popup's content view, not in the activity, so they are looked
     * up there.
     */
    private static WheelVerticalView wheel(int id) {
        return (WheelVerticalView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(id);
    }
}
