/*
 * Drives both ways BaseImagePicker can return a file. A gallery pick must come back as a
 * byte-exact copy of the chosen content, in a folder named BaseImagePicker. A camera shot must
 * come back as a non-empty jpg in that same folder, named by fourteen digits. Each flow clicks a
 * button, checks the action of the intent started for a result, and then feeds a result back
 * through the shadow.
 */
package io.influx.app.watermelondiscount;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import io.influx.library.influxbase.BaseImagePicker;
import io.influx.library.influxinitial.R;

public class AccountImagePickerTest extends AccountBaseTest {

    @Test
    public void aGalleryPickAndACameraShotComeBackAsCopiedFiles() throws Exception {
        BaseImagePicker gallery = open(BaseImagePicker.class);
        click(gallery, R.id.library_base_image_picker_pick_one);
        IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A few arbitrary bytes; the copy is compared byte for byte.
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // The content resolver returns this stream when the picked uri is opened.
        shadowOf(gallery.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture));
        shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The picker's own result, as its caller would receive it.
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        File copy = new File(shadowOf(gallery).getResultIntent().getStringExtra(BaseImagePicker.FILE_PATH));
        assertEquals("BaseImagePicker", copy.getParentFile().getName());
        assertArrayEquals(picture, Files.readAllBytes(copy.toPath()));

        BaseImagePicker camera = open(BaseImagePicker.class);
        click(camera, R.id.library_base_image_picker_take_one);
        IntentForResult shot = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // A camera returning a small bitmap in the "data" extra, as the test feeds it.
        Bitmap thumbnail = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        File photo = new File(shadowOf(camera).getResultIntent().getStringExtra(BaseImagePicker.FILE_PATH));
        // Both results share the gallery copy's folder.
        assertEquals(copy.getParentFile(), photo.getParentFile());
        // The length check makes sure the bitmap was actually written.
        assertTrue(photo.getName().matches("\\d{14}\\.jpg") && photo.length() > 0);
    }
}
