/*
 * Lets the user write a feedback message with an optional picture and send it, keeping a local
 * copy until the server accepts it. onCreate may receive a saved UserFeedBack through the
 * USER_FEEDBACK parameter declared in getDeclares; it then refills the text and picture and reuses
 * that item's key. send() runs on a pool thread. It stores the item with status 1 and posts it as
 * a multipart PFeedback/PostTopic request. On a "result" of "1" it deletes the stored record and
 * the picture file; otherwise it saves the record again with status 0. The screen closes right
 * after send() is queued, without waiting for the upload.
 */
package io.influx.app.watermelondiscount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import io.influx.app.watermelondiscount.db.service.UserSendFeedBackService;
import io.influx.app.watermelondiscount.model.UserFeedBack;
import io.influx.app.watermelondiscount.model.UserSendFeedBack;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.library.influxbase.BaseActivity;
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
import java.util.UUID;

/**
 * 反馈
 *
 */
public class UserFeedBackActivity extends BaseActivity implements SwapDeclare{

	public final static String USER_FEEDBACK = "user_feedback" ;
	public final static String UserFeedBack = "UserFeedBack" ;
	
	private ImageButton backButton ;
	private Button postButton ;
	private ImageView picIv ;
	private EditText contentEt ;

	private UserSendFeedBackService userSendFeedBackService ;


	/**
	 * Request code for the picture picker that picIv starts. onActivityResult matches on it.
	 */
	private static final int PIC_CODE = 1 ;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK && requestCode == PIC_CODE){
			picPath = data.getStringExtra("FILE_PATH") ;
			ImageLoaderUtil.getInstance().getImageLoader().displayImage("file://"+picPath, picIv, ImageLoaderUtil.getInstance().getOptioin(null, 0, 0));
		}
	}

	/**
	 * key is set only when an existing item is passed in. Otherwise send() makes a new random UUID
	 * for it.
	 */
	private String key ;
	private String picPath ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_feed_back);

		backButton =(ImageButton) findViewById(R.id.user_feed_back_back) ;
		postButton =(Button) findViewById(R.id.user_feed_back_post) ;
		picIv = (ImageView) findViewById(R.id.user_feed_back_pic) ;
		contentEt = (EditText) findViewById(R.id.user_feed_back_content) ;

		userSendFeedBackService = new UserSendFeedBackService() ;

		UserFeedBack ct= null ;
		// Any failure while reading the extras is ignored and ct stays null, which gives an empty
		// form.
		try{ct = (UserFeedBack) getIntent().getExtras().getSerializable(USER_FEEDBACK) ;}catch(Exception e){}
		if(ct != null){
			key = ct.getToSendKey() ;
			contentEt.setText(ct.getContent());
			picPath = ct.getPic_url() ;
			if(picPath != null){
				ImageLoaderUtil.getInstance().getImageLoader().displayImage("file://"+picPath, picIv, ImageLoaderUtil.getInstance().getOptioin(null, 0, 0));
			}

		}

		postButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login is checked again when the user sends. Blank or whitespace-only text is
				// rejected before anything is stored.
				if(!BaseUser.isLogin(getApplicationContext())){
					Toast.makeText(getApplicationContext(), R.string.community_post_topic_toast_logintitle, Toast.LENGTH_LONG).show();
					return ;
				}
				String content = contentEt.getText().toString() ;
				if(content == null || content.trim().equals("")){
					Toast.makeText(getApplicationContext(), R.string.user_feedback_content_tx, Toast.LENGTH_LONG).show();
					return ;
				}

				// send() only queues the work, so RESULT_OK here means the item was handed off,
				// not that the upload succeeded.
				send() ;
				setResult(Activity.RESULT_OK);
				finish() ;
			}
		});

		picIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SwapHandle.startActivityForResult(UserFeedBackActivity.this, CommunityPostTopicPicActivity.class,PIC_CODE);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish() ;
			}
		});

	}


	private void send(){
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				UserSendFeedBack usf = new UserSendFeedBack() ;
				// Reusing the incoming key makes insertOrUpdate and deleteByKey act on the same
				// stored record instead of adding another.
				if(key == null || key.equals("")){
					usf.setKey(UUID.randomUUID().toString()) ;
				}else{
					usf.setKey(key) ;
				}

				usf.setUid(BaseUser.getUserId(getApplicationContext()));
				usf.setContent(contentEt.getText().toString()) ;
				usf.setPic_url(picPath);
				// Status 1 is saved before any network call. It becomes 0 only if the upload does
				// not end in success.
				usf.setStatus(1);
				userSendFeedBackService.insertOrUpdate(usf) ;
				if(NetRequest.isNetworkConnected(getApplicationContext())){
					try{
						UrlBuilder dataUrlBuilder = new UrlBuilder(getApplicationContext());
						dataUrlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
						dataUrlBuilder.addParameter("Controller", "PFeedback");
						dataUrlBuilder.addParameter("action", "PostTopic");
						dataUrlBuilder.addParameter("content", usf.getContent());
						File file  = null ;
						if(usf.getPic_url()!=null){
							file = new File(usf.getPic_url()) ;
						}
						if(file != null && file.exists()){
							// The upload file name is the part after the last slash:
							// /sdcard/pics/a.jpg gives a.jpg. If there is no file, or it does not
							// exist, only the text is sent.
							dataUrlBuilder.setFileName(file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/")+1, file.getAbsolutePath().length()));
							dataUrlBuilder.setFileInputStream(new FileInputStream(file));
						}
						String result = NetRequest.multiPart(dataUrlBuilder) ;
						if (result != null && !result.equals("") && (result.startsWith("{") || result.startsWith("["))) {
							HashMap<String, String> m = JsonUtils.getGson().fromJson(result, new TypeToken<HashMap<String, String>>(){}.getType());

							// Success means only a "result" equal to the string "1". In that case
							// the record and the picture file are removed, and the return skips
							// the fallback below.
							if(m != null && m.get("result") != null && m.get("result").equals("1")){
								userSendFeedBackService.deleteByKey(usf.getKey()) ;
								if(file != null && file.exists()){
									file.delete() ;
								}
								return ;
							}
						}
					}catch(Exception e){
						e.printStackTrace() ;
					}

				}
				// This line is reached when there is no network, an exception, a reply that isn't
				// JSON, or a result other than "1". The record is then stored again with status 0.
				usf.setStatus(0);
				userSendFeedBackService.insertOrUpdate(usf) ;
				Log.i("hema", "end run");
			}
		});
	}




	@Override
	public boolean needPreLogin() {
		return true;
	}
	@Override
	public List<SwapDeclareBean> getDeclares() {
		// Declares that the USER_FEEDBACK parameter carries a UserFeedBack object, which onCreate
		// reads back with getSerializable.
		List<SwapDeclareBean> list = new ArrayList<SwapDeclareBean>() ;

		SwapDeclareBean swapDeclareBean1 = new SwapDeclareBean(USER_FEEDBACK, UserFeedBack.class, false) ;
		list.add(swapDeclareBean1) ;
		return list ;
	}


}
