/*
 * Lets a signed-in user write a title and body, optionally attach a picture chosen in
 * CommunityPostTopicPicActivity, and post it as a forum topic tied to the res_id passed in the
 * launching intent. Tapping post checks login and non-blank fields, shows a progress dialog and
 * calls send(), which runs the multipart upload on the thread pool. The worker turns the reply
 * into one of three outcome codes and posts it to handler, which dismisses the dialog, shows a
 * toast and closes the screen only on success. picPath is set by onActivityResult and read later
 * by send().
 */
package io.influx.app.watermelondiscount;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.app.watermelondiscount.view.CustomProgressDialog;
import io.influx.library.influxbase.BaseUser;
import io.influx.library.influximageutil.ImageLoaderUtil;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;
import io.influx.library.swaphandle.SwapHandle;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LotteryMyOrderWinnerShow extends LotteryControlActivity implements SwapDeclare{

	private ImageButton back;
	private Button post;
	private EditText titleEt;
	private EditText contentdEt;
	private ImageView pic;
	
	/**
	 * The res_id extra from the launching intent, sent back as the res_id of the new topic.
	 */
	private String pid;
	/**
	 * Created lazily by startProgressDialog and set back to null by stopProgressDialog, so every
	 * post after a finished one builds a fresh dialog.
	 */
	private CustomProgressDialog progressDialog = null;

	/**
	 * Outcome codes that a send() worker posts to handler; every case handled there dismisses the
	 * progress dialog first.
	 */
	protected static final int MSG_OK = 0;
	protected static final int MSG_Fail = 2;
	protected static final int MSG_NO_NET = 3;

	/**
	 * Request code that lets onActivityResult tell the picture picker's result apart.
	 */
	private static final int PIC_CODE = 1;
	/**
	 * Null until a picture is picked; send() attaches it only when the file still exists at that
	 * moment.
	 */
	private String picPath;

	/**
	 * Built with no looper argument while the activity is constructed, so its messages are handled
	 * on the main thread, where the toasts and dialog calls must run.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_OK:
				stopProgressDialog();
				Toast.makeText(
						getApplicationContext(),
						R.string.lottery_my_order_winner_show_post_ok,
						Toast.LENGTH_SHORT).show();
				// Only success closes the screen; on failure the typed title and content stay for
				// another try.
				LotteryMyOrderWinnerShow.this.finish();
				break;
			case MSG_Fail:
				stopProgressDialog();
				Toast.makeText(
						getApplicationContext(),
						R.string.lottery_my_order_winner_show_post_fail,
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_NO_NET:
				stopProgressDialog();
				Toast.makeText(
						getApplicationContext(),
						R.string.lottery_my_order_winner_show_post_no_net,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_my_order_winner_show);

		back = (ImageButton) findViewById(R.id.lottery_my_order_winner_show_back);
		post = (Button) findViewById(R.id.lottery_my_order_winner_show_post);
		
		titleEt = (EditText) findViewById(R.id.lottery_my_order_winner_show_post_topic_title);
		contentdEt = (EditText) findViewById(R.id.lottery_my_order_winner_show_post_topic_content);
		pic = (ImageView) findViewById(R.id.lottery_my_order_winner_show_post_topic_pic);
		
		pid = getIntent().getStringExtra("res_id");
		
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LotteryMyOrderWinnerShow.this.finish();
			}
		});
		
		pic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SwapHandle.startActivityForResult(LotteryMyOrderWinnerShow.this,
						CommunityPostTopicPicActivity.class, PIC_CODE);
			}
		});

		post.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// needPreLogin returns false, so the screen opens without a login and the check
				// happens here instead.
				if (BaseUser.isLogin(getApplicationContext())) {

					String title = titleEt.getText().toString();
					String content = contentdEt.getText().toString();

					// Text made only of spaces trims to "" and counts as empty, so the prompt
					// toast is shown and no request starts.
					if (title != null && !title.trim().equals("")
							&& content != null && !content.trim().equals("")) {
						// The dialog is shown before the worker starts so it stays up until
						// handler receives the outcome.
						startProgressDialog();
						send();
					} else {
						Toast.makeText(
								getApplicationContext(),
								R.string.lottery_my_order_winner_show_prompt,
								Toast.LENGTH_LONG).show();
					}

				} else {

					Toast.makeText(
							getApplicationContext(),
							R.string.lottery_my_order_winner_show_to_sign_in,
							Toast.LENGTH_LONG).show();
				}

			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick leaves picPath and the shown image unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == PIC_CODE) {
				picPath = data.getStringExtra("FILE_PATH");
				ImageLoaderUtil.getInstance()
						.getImageLoader()
						.displayImage("file://" + picPath, pic,
								ImageLoaderUtil.getInstance().getOptioin(null, 0, 0) );
			}
		}
	}
		
	private void send() {
		// The upload runs off the main thread; its only way back to the UI is the message sent to
		// handler.
		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {

				// Without a connection no request is built and MSG_NO_NET is reported at once.
				if (NetRequest.isNetworkConnected(getApplicationContext())) {
					try {
						UrlBuilder dataUrlBuilder = new UrlBuilder(getApplicationContext());
						dataUrlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
						dataUrlBuilder.addParameter("Controller", "PForum");
						dataUrlBuilder.addParameter("action", "PostTopic");
						dataUrlBuilder.addParameter("title", titleEt.getText()
								.toString());
						dataUrlBuilder.addParameter("content", contentdEt
								.getText().toString());
						dataUrlBuilder.addParameter("res_type", "Y");
						dataUrlBuilder.addParameter("res_id", pid);

						File file = null;
						if (picPath != null) {
							file = new File(picPath);
						}
						// If the picked file was removed since it was chosen, the topic is posted
						// without an image.
						if (file != null && file.exists()) {
							// Keeps only the part after the last slash as the upload name, for
							// example /sdcard/pics/a.jpg gives a.jpg.
							dataUrlBuilder.setFileName(file
									.getAbsolutePath()
									.substring(
											file.getAbsolutePath().lastIndexOf(
													"/") + 1,
											file.getAbsolutePath().length()));
							dataUrlBuilder
									.setFileInputStream(new FileInputStream(file));
						}
						String result = NetRequest.multiPart(dataUrlBuilder);
						// anything but a "result" of "1" counts as a failed post
						int what = MSG_Fail;
						// A reply that is empty or does not start like JSON is left as a failure
						// without parsing.
						if (result != null && !result.equals("")
								&& (result.startsWith("{") || result.startsWith("["))) {
							// The reply is read as a flat map of string keys to string values;
							// only its result entry is checked.
							HashMap<String, String> m = JsonUtils
									.getGson()
									.fromJson(
											result,
											new TypeToken<HashMap<String, String>>() {
											}.getType());
							if (m != null
									&& m.get("result") != null
									&& m.get("result").equals("1")) {
								what = MSG_OK;
							}
						}
						Message msg = new Message();
						msg.what = what;
						handler.sendMessage(msg);

					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = MSG_Fail;
						handler.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.what = MSG_NO_NET;
					handler.sendMessage(msg);
				}
			}
		});
	}

	private void startProgressDialog() {
		// A dialog that already exists is shown again instead of creating a second one.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog
					.createDialog(LotteryMyOrderWinnerShow.this);
			progressDialog
					.setMessage(getString(R.string.lottery_my_order_winner_show_posting));
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	@Override
	public boolean needPreLogin() {
		return false;
	}
	@Override
	public List<SwapDeclareBean> getDeclares() {
		// Declares one parameter, res_id of type String, which onCreate reads from the intent.
		List<SwapDeclareBean> list = new ArrayList<SwapDeclareBean>();
		
		SwapDeclareBean sdBean = new SwapDeclareBean("res_id", String.class, true);
		list.add(sdBean);
		
		return list;
	}
}
