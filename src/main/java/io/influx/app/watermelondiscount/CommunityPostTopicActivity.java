/*
 * Lets a logged-in user write a community topic with a title, a body and an optional picture, then
 * posts it in the background. If the activity is started with a CommunityTopic extra under
 * COMMUNITY_TOPIC, the fields and key are filled from that saved draft. The picture comes back
 * from CommunityPostTopicPicActivity through onActivityResult, which stores its file path in
 * picPath. On submit, send() saves the topic locally with status 1 through
 * CommunitySendTopicService and then uploads it as a multipart request. A result of "1" deletes
 * the local record and the picture file; any other outcome saves the record again with status 0.
 */
package io.influx.app.watermelondiscount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import io.influx.app.watermelondiscount.db.service.CommunitySendTopicService;
import io.influx.app.watermelondiscount.model.CommunitySendTopic;
import io.influx.app.watermelondiscount.model.CommunityTopic;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.app.watermelondiscount.view.CustomProgressDialog;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.influxbase.BaseUser;
import io.influx.library.influximageutil.ImageLoaderUtil;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.UUID;

public class CommunityPostTopicActivity extends BaseActivity {
	private TextView topBarTv;
	private Button topBarBt;
	private ImageButton backIb;
	private EditText titleEt;
	private EditText contentEt;
	private ImageView picIv;

	private String picPath;
	private InputMethodManager im;

	private CommunitySendTopicService communitySendTopicService;
	/**
	 * Key of the stored draft being edited. Null or empty means a new topic, and send() then makes
	 * a random UUID key. A non-empty key also makes both back paths return RESULT_OK.
	 */
	private String key;
	
	
	
	private CustomProgressDialog progressDialog = null;

	public static final String COMMUNITY_TOPIC = "community_topic";
	
	
	private static final int PIC_CODE = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_post_topic_activity);
		communitySendTopicService=new CommunitySendTopicService();
		topBarTv = (TextView) findViewById(R.id.community_titlebar_title);
		backIb = (ImageButton) findViewById(R.id.community_titlebar_back);
		topBarBt = (Button) findViewById(R.id.community_titlebar_right_bt);
		titleEt = (EditText) findViewById(R.id.community_post_topic_title);
		contentEt = (EditText) findViewById(R.id.community_post_topic_content);
		im = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		im.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_NOT_ALWAYS);
		picIv=(ImageView) findViewById(R.id.community_post_topic_pic);
		topBarTv.setText(R.string.community_post_topic_top_bar_title);
		topBarBt.setText(R.string.community_post_topic_top_bar_right_bt_title);
		
		
		// If the intent has no extras, getExtras() returns null and the call throws. The catch
		// leaves ct null, so the screen opens empty.
		CommunityTopic ct=null;
		try {
			ct=(CommunityTopic)this.getIntent().getExtras().getSerializable(COMMUNITY_TOPIC);
		} catch (Exception e) {
		}
		
		
		if(ct!=null){
			key=ct.getToSendKey();
			titleEt.setText(ct.getTitle());
			contentEt.setText(ct.getContent());
			picPath=ct.getPic_url();
			if(picPath!=null){
				ImageLoaderUtil.getInstance().getImageLoader().displayImage("file://"+picPath,picIv,ImageLoaderUtil.getInstance().getOptioin(null,0,0));
			}
				
			
		}
		
		

		topBarBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posting requires login. Otherwise only a toast is shown and nothing is saved.
				if (!BaseUser.isLogin(getApplicationContext())) {
					Toast.makeText(getApplicationContext(),R.string.community_post_topic_toast_logintitle,Toast.LENGTH_LONG).show();
				}
				else{
				String title = titleEt.getText().toString();
				String content = contentEt.getText().toString();
				// Whitespace-only input counts as empty; for example, a title of "   " trims to ""
				// and is rejected.
				if (title == null || title.trim().equals("") || content == null || content.trim().equals("")) {
					Toast.makeText(getApplicationContext(),R.string.community_post_topic_toast_posttitle,Toast.LENGTH_LONG).show();
				} else {
					// finish() runs right after the work is handed to the thread pool, so the
					// caller gets result code 1 before the upload completes. The dialog shown here
					// is dismissed by send() or onDestroy.
					startProgressDialog();
					send();
					setResult(1);
					finish();
				}
			}
			}
		});
		
		picIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getApplicationContext(), CommunityPostTopicPicActivity.class);
				startActivityForResult(intent, PIC_CODE);
			}
		});

		backIb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏输入法
				im.hideSoftInputFromWindow(titleEt.getWindowToken(), 0);
				im.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
				// The result is RESULT_OK only when editing an existing draft. For a new topic no
				// result is set here.
				if (key != null && !key.equals("")) {
					setResult(Activity.RESULT_OK, new Intent());
				}

				finish();
			}

		});
	}

	/**
	 * The back key acts like the title-bar back button, except that it does not hide the keyboard.
	 * It consumes the event; every other key returns false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (key != null && !key.equals("")) {
				setResult(Activity.RESULT_OK, new Intent());
			}
			finish();
			result = true;
		} else {
			result = false;
		}
		return result;
	}
	
	
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the picture screen replaces picPath. Cancelling keeps the
		// previous picture.
		if(resultCode==RESULT_OK && requestCode==PIC_CODE){
			picPath = data.getStringExtra(CommunityPostTopicPicActivity.FILE_PATH);
			ImageLoaderUtil.getInstance().getImageLoader().displayImage("file://"+picPath,picIv,ImageLoaderUtil.getInstance().getOptioin(null,0,0));
		}
	}

	private void send() {
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				CommunitySendTopic cst = new CommunitySendTopic();
				// Reusing the draft key lets insertOrUpdate overwrite the same record instead of
				// adding a second one.
				if (key == null || key.equals("")) {
					cst.setKey(UUID.randomUUID().toString());
				} else {
					cst.setKey(key);
				}
				cst.setUid(BaseUser.getUserId(getApplicationContext()));
				cst.setTitle(titleEt.getText().toString());
				cst.setContent(contentEt.getText().toString());
				cst.setPic_url(picPath);
				// Status 1 is written before any network work. Every path that does not return
				// early later rewrites the record with status 0.
				cst.setStatus(1);
				communitySendTopicService.insertOrUpdate(cst);
				if (NetRequest.isNetworkConnected(getApplicationContext())) {
					try {
						UrlBuilder dataUrlBuilder = new UrlBuilder(getApplicationContext());
						dataUrlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
						dataUrlBuilder.addParameter("Controller", "PForum");
						dataUrlBuilder.addParameter("action", "PostTopic");
						dataUrlBuilder.addParameter("uid", cst.getUid());
						dataUrlBuilder.addParameter("title", cst.getTitle());
						dataUrlBuilder.addParameter("content", cst.getContent());
						dataUrlBuilder.addParameter("bid", cst.getBid());
						File file = null;
						if (cst.getPic_url() != null) {
							file = new File(cst.getPic_url());
						}
						if (file != null && file.exists()) {
							// The upload file name is the text after the last slash; for example,
							// ".../topic/abc.jpg" gives "abc.jpg".
							dataUrlBuilder.setFileName(file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/") + 1, file.getAbsolutePath().length()));
							dataUrlBuilder.setFileInputStream(new FileInputStream(file));
						}
						String jsonResult = NetRequest.multiPart(dataUrlBuilder);
						// Only a response starting with "{" or "[" is parsed into a string map.
						// Anything else falls through to the status-0 save.
						if (jsonResult != null && !jsonResult.equals("") && (jsonResult.startsWith("{") || jsonResult.startsWith("["))) {
							HashMap<String, String> map = JsonUtils.getGson().fromJson(jsonResult,new TypeToken<HashMap<String, String>>() {}.getType());
							// Only "result" equal to "1" counts as success. The return skips the
							// status-0 rewrite below.
							if (map != null && map.get("result") != null && map.get("result").equals("1")) {
								communitySendTopicService.deleteByKey(cst.getKey());
								if(file!=null&&file.exists())
									file.delete();
								stopProgressDialog();
								return;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						stopProgressDialog();
					}
				}else{
					 stopProgressDialog();
				}
				// This is reached after a failed or unparseable response, an exception, or no
				// network connection.
				cst.setStatus(0);
				communitySendTopicService.insertOrUpdate(cst);
				 Log.i("hema", "end run");
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		super.onDestroy();
	}

	/**
	 * An existing dialog is reused. stopProgressDialog nulls the field, so the next call creates a
	 * new dialog.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}

		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
