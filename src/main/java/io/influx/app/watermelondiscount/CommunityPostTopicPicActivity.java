/*
 * Offers buttons to pick an existing image, take a photo, or cancel. It returns the chosen picture
 * to the caller as an absolute path under FILE_PATH. Either way the image is written into a
 * private "topic" file, so the caller gets a copy stored by the app rather than the source. Picked
 * images are located through the MediaStore DATA column; camera results are compressed to JPEG.
 * Only a successful write sets RESULT_OK and finishes; a failure leaves this screen open.
 */
package io.influx.app.watermelondiscount;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import io.influx.library.influxMD5.MD5Utils;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.influxfile.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommunityPostTopicPicActivity extends BaseActivity {
	private Button pickOne;
	private Button takeOne;
	private Button cancel;
	
	public static final String FILE_PATH="FILE_PATH";
	private static final int PICK_ONE_CODE=1;
	private static final int TAKE_ONE_CODE=2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_post_topic_pic);
		pickOne=(Button) findViewById(R.id.community_post_topic_pic_pick_one);
		takeOne=(Button) findViewById(R.id.community_post_topic_pic_take_one);
		cancel=(Button) findViewById(R.id.community_post_topic_pic_cancel);
		
		pickOne.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A GET_CONTENT request limited to image types; its result arrives in
				// onActivityResult with PICK_ONE_CODE.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, PICK_ONE_CODE);
			}
		});
		
		takeOne.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No output URI is given, so the camera returns only a small bitmap in the "data"
				// extra.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, TAKE_ONE_CODE);
			}
		});
		
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			String picPath = null;
			if (resultCode == RESULT_OK && requestCode == PICK_ONE_CODE) {
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
				// When the provider returns no cursor, the URI's own path is used as the file
				// path.
				if (cursor == null) {
					picPath = uri.getPath();
				} else {
					int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					if (cursor.moveToFirst()) {
						picPath = cursor.getString(columnIndex);
					}
					cursor.close();
				}
				// Only paths ending in .jpg, .jpeg or .png are accepted, and the check is
				// case-sensitive. For example, "photo.JPG" or a .gif returns nothing and the
				// picker stays open.
				if (picPath != null &&(picPath.endsWith(".jpg")||picPath.endsWith(".jpeg")||picPath.endsWith(".png"))) {
					try {
						File file = new File(picPath);
						// The private name is the MD5 of the source path plus its original
						// extension; for example, "/sdcard/a.png" becomes "<md5>.png". Picking the
						// same file again maps to the same private file.
						File privateFile = FileUtils.getPrivateFile(getApplicationContext(), "topic",MD5Utils.enCode(picPath)+picPath.substring(picPath.lastIndexOf("."),picPath.length()), false, false);
						FileUtils.writeToFile(privateFile, new FileInputStream(file));
						Intent intent = new Intent();
						intent.putExtra(FILE_PATH, privateFile.getAbsolutePath());
						setResult(RESULT_OK, intent);
						finish();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

				}
			} else if (resultCode == RESULT_OK && requestCode == TAKE_ONE_CODE) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				// The file is named from the current time to the second, so two photos taken in
				// the same second get the same name.
				File privateFile = FileUtils.getPrivateFile(getApplicationContext(), "topic", dateFormat.format(new Date(System.currentTimeMillis()))+".jpg", false, false);

				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(privateFile);
					// JPEG quality 70 trades file size against detail before upload.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
					fos.flush();
					Intent intent = new Intent();
					intent.putExtra(FILE_PATH, privateFile.getAbsolutePath());
					setResult(RESULT_OK, intent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The stream is closed on both the success and the failure path.
					try {
						if (fos != null)
							fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} finally {

		}

	}
	
	
	
	
}
