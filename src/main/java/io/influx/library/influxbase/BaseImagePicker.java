/*
 * Activity with three buttons: pick an image from any content app, take a photo with the camera,
 * or cancel. A chosen image is copied into a private "BaseImagePicker" file through FileUtils. Its
 * absolute path goes back to the caller as the FILE_PATH extra with RESULT_OK, and then the
 * activity finishes. Cancel finishes without a result. A rejected file or a failed copy leaves the
 * picker open so the user can try again.
 */
package io.influx.library.influxbase;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import io.influx.library.influxMD5.MD5Utils;
import io.influx.library.influxextension.ExtensionUtils;
import io.influx.library.influxfile.FileUtils;
import io.influx.library.influxinitial.R;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BaseImagePicker extends BaseActivity implements SwapDeclare {

    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
     */
    private static final int PICK_ONE_CODE = 1;
    private static final int TAKE_ONE_CODE = 2;

    /**
     * Extra key under which the returned Intent carries the absolute path of the saved copy.
     */
    public static final String FILE_PATH = "FILE_PATH";

    private Button pickOne;
    private Button takeOne;
    private Button cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.library_base_image_picker);

        pickOne = (Button) this.findViewById(R.id.library_base_image_picker_pick_one);
        takeOne = (Button) this.findViewById(R.id.library_base_image_picker_take_one);
        cancel = (Button) this.findViewById(R.id.library_base_image_picker_cancel);

        pickOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_GET_CONTENT with an image MIME filter lets the user choose from any app
                // serving images; the chosen URI comes back under PICK_ONE_CODE.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");

                startActivityForResult(intent, PICK_ONE_CODE);
            }
        });

        takeOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No output URI extra is given, so the camera returns only a small thumbnail
                // Bitmap in the "data" extra, which the TAKE_ONE_CODE branch reads.
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                startActivityForResult(intent, TAKE_ONE_CODE);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED.
                BaseImagePicker.this.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, or with any other request code, are ignored and the picker
        // stays open.
        if (resultCode == RESULT_OK && requestCode == PICK_ONE_CODE) {

            Uri uri = data.getData();
            // The URI is resolved to a file path; only paths ending in .jpg, .jpeg or .png go on,
            // while a null path or any other extension leaves the picker open.
            String bgPath = ExtensionUtils.getImageAbsolutePath(this.getApplicationContext(), uri);
            if (bgPath != null &&
                (bgPath.endsWith(".jpg") || bgPath.endsWith(".jpeg") || bgPath.endsWith(".png"))) {

                try {
                    File ori_file = new File(bgPath);
                    // The copy is named by the MD5 of the source path plus its extension, so
                    // "/sdcard/a.png" becomes "<md5>.png" and picking the same file again maps to
                    // the same private file.
                    File to_file = FileUtils.getPrivateFile(
                        this.getApplicationContext(),
                        "BaseImagePicker",
                        MD5Utils.enCode(bgPath) + bgPath.substring(bgPath.lastIndexOf(".") ,bgPath.length()),
                        false,
                        false);

                    FileUtils.writeToFile(to_file, new FileInputStream(ori_file));

                    Intent intent = new Intent();
                    intent.putExtra(FILE_PATH, to_file.getAbsolutePath());

                    setResult(RESULT_OK, intent);
                    this.finish();
                }
                catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        else if (resultCode == RESULT_OK && requestCode == TAKE_ONE_CODE) {

            // The yyyyMMddHHmmss pattern yields a 14-digit time name, so two shots within the same
            // second map to the same file.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            File to_file = FileUtils.getPrivateFile(
                this.getApplicationContext(),
                "BaseImagePicker",
                sdf.format(new Date(System.currentTimeMillis())) + ".jpg",
                false,
                false);

            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(to_file);
                // The thumbnail is re-encoded as JPEG at quality 70, and flush runs before
                // setResult so the file is written before the caller gets its path.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
                fOut.flush();

                Intent intent = new Intent();
                intent.putExtra(FILE_PATH, to_file.getAbsolutePath());

                setResult(RESULT_OK, intent);
                this.finish();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {

                // The stream is closed in finally whether or not compression succeeded; a failure
                // to close is only logged.
                if (fOut != null) {
                    try {
                        fOut.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public boolean needPreLogin() {
        return false;
    }

    @Override
    public List<SwapDeclareBean> getDeclares() {
        return null;
    }
}
