/*
 * A screen for verifying a phone number with a code. onCreate requests the user's profile to
 * prefill the phone field. The code button asks the server to send a code, and the title bar's
 * right text submits the phone and code. Every request goes through requsetValidate, which posts
 * on a pool thread and hands the response string to handler under the message code the caller
 * chose. The handler parses the JSON on the UI thread, starts the resend countdown from a "wait"
 * value, and closes the screen on success.
 */
package io.influx.app.watermelondiscount;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import io.influx.app.watermelondiscount.model.UserInfo;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 
 * @description 验证手机号
 */
public class UserValidatePhoneActivity extends BaseActivity  implements SwapDeclare{
  
	String resetcode_urlpath;
	String reset_urlpath;
	/**标题栏后退返回、标题、右键提交*/
	ImageButton userValidatePhone_back;
	TextView userValidatePhone_title,userValidatePhone_right_text;

    /**
     * Parameter names under which the phone number and the entered code are sent in both the code
     * request and the verify request.
     */
    String CELLPHONE="cellphone",VERIFY_CODE="verify_code";

	/**
	 * Countdown length in seconds, set from the "wait" field of a code reply just before
	 * countDown() reads it; being static, it is shared by all instances of this screen.
	 */
	static int countSec=0;
	
	/**用户手机号*/
	EditText user_validate_phone,user_validate_phone_authcode,user_findpswd_newpswd;
	Button user_validate_authcode_bt;
	CountDownTimer countDownTimer;
	private UserInfo userinfo;
	
	/**验证成功后返回主界面*/
	private boolean okBackToMain = false;

	
	/**
	 * requsetValidate sends the caller's own code with the response on success, MSG_TIME_OUT when
	 * the request throws and MSG_NOT_NET when no connection is reported.
	 */
	private static final int MSG_NOT_NET =   0;
	private static final int MSG_TIME_OUT =  1;
	private static final int MSG_OK_GET_AUTHCODE = 2;
	private static final int MSG_OK_VALIDATE_AUTHCODE =3;
	private static final int MSG_OK_USER_PHONE = 4;
	
	/**
	 * Created with the looper of the thread constructing the activity, so replies posted from pool
	 * threads are handled where views may be changed.
	 */
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_TIME_OUT:
			/**超时网络异常*/
				Toast.makeText(UserValidatePhoneActivity.this, R.string.user_validate_timeout, Toast.LENGTH_SHORT).show();
				break;
			case MSG_NOT_NET:
			/**断网*/
				Toast.makeText(UserValidatePhoneActivity.this, R.string.user_validate_no_net, Toast.LENGTH_SHORT).show();
				break;
			case MSG_OK_GET_AUTHCODE:{
				String result= (String) msg.obj;
				// Only non-empty replies beginning with "{" or "[" are parsed; any other reply is
				// dropped without a message.
				if(result!=null&&!result.equals("")){
					if(result.startsWith("{")||result.startsWith("[")){
						Map<String, String> map = JsonUtils.getGson().fromJson(result, new TypeToken<Map<String, String>>() {}.getType());
						String msg_auto=map.get("msg");
						String resultcode=map.get("result");
						Toast.makeText(UserValidatePhoneActivity.this, msg_auto, Toast.LENGTH_SHORT).show();
						// Example: {"result":"1","msg":"…","wait":"60"} shows msg, sets countSec
						// to 60 and starts the countdown; result "1" with no or empty wait closes
						// the screen instead.
						if(resultcode.equals("1")){
							String wait=map.get("wait");
							if(wait==null||wait.equals("")){
								finish();
							}else{
								countSec=Integer.parseInt(wait);
								countDown();
							}
							
						}
					}
				}
			}  
			break;
			case  MSG_OK_VALIDATE_AUTHCODE:{
				String result_ps= (String) msg.obj;
				if(result_ps!=null&&!result_ps.equals("")){
					if(result_ps.startsWith("{")||result_ps.startsWith("[")){
						Map<String, String> map = JsonUtils.getGson().fromJson(result_ps, new TypeToken<Map<String, String>>() {}.getType());
						String ms=map.get("msg");
						Toast.makeText(UserValidatePhoneActivity.this, ms, Toast.LENGTH_SHORT).show();
						// A JSON reply with result "1" ends this screen after its msg is shown;
						// any other result leaves it open.
						if("1".equals(map.get("result"))){
							// The flag comes from the "ok_back_to_main" extra read in onCreate.
							if(okBackToMain){
								AppUtils.backToMainActivity(getApplicationContext(),null);
							}else{
								finish();
							}
						}
					}
				}
			}   
			break;
			case MSG_OK_USER_PHONE:
				String result_info=(String) msg.obj;
				if(result_info!=null&&!result_info.equals("")){
					if(result_info.startsWith("{")||result_info.startsWith("[")){
						// The whole profile reply is mapped onto UserInfo, and only its cellphone
						// is used, to prefill the phone field.
						userinfo = JsonUtils.getGson().fromJson(result_info, UserInfo.class);
						if(userinfo!=null){
							String phone=userinfo.getCellphone();
							user_validate_phone.setText(phone);
						}else{
							Toast.makeText(UserValidatePhoneActivity.this, R.string.user_validate_get_phone_fail, Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;

			default:
				break;
			}
		}
	};
	
	View.OnClickListener clicklistener = new View.OnClickListener() {
		public void onClick(View v) {
			String phone,authcode;
			switch (v.getId()) {
			case R.id.basetitlebar_left_bt:{
				finish();
			}break;
			case R.id.basetitlebar_right_text:{
				phone=user_validate_phone.getText().toString();
				authcode=user_validate_phone_authcode.getText().toString();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				//隐藏软键盘  
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
	                        InputMethodManager.HIDE_NOT_ALWAYS);
				// Codes shorter than 4 characters are rejected locally and no request is sent.
				if(authcode.length()<4){
					Toast.makeText(UserValidatePhoneActivity.this, R.string.findpswd_activity_input_authcode, Toast.LENGTH_SHORT).show();
					
				}else{
					UrlBuilder validatephonebuild = new UrlBuilder(UserValidatePhoneActivity.this);
					validatephonebuild.setRequestUrl(AppUtils.getAppRequestUrl());
					validatephonebuild.addParameter("Controller", "PUsers");
					validatephonebuild.addParameter("action", "VerifyPhone");
					validatephonebuild.addParameter(CELLPHONE, phone);
					validatephonebuild.addParameter(VERIFY_CODE, authcode);
			
					requsetValidate(validatephonebuild,MSG_OK_VALIDATE_AUTHCODE);
				}
				}
				
				break;
			case R.id.user_validate_authcode_bt:{
				phone=user_validate_phone.getText().toString();
				// Only an input of exactly 11 characters triggers a code request; any other length
				// shows a prompt instead.
				if(phone.length()!=11){
					Toast.makeText(UserValidatePhoneActivity.this, R.string.findpswd_activity_input_phone_num, Toast.LENGTH_SHORT).show();
					
				}else{
					UrlBuilder validtionbuild = new UrlBuilder(UserValidatePhoneActivity.this);
					validtionbuild.setRequestUrl(AppUtils.getAppRequestUrl());
					validtionbuild.addParameter("Controller", "PUsers");
					validtionbuild.addParameter("action", "VerifyCode");
					validtionbuild.addParameter(CELLPHONE, phone);
					requsetValidate(validtionbuild,MSG_OK_GET_AUTHCODE);
				}
				
			}break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_validate_phone_activity);
		
		intiTitleBar();
		
		// Defaults to false when the extra is absent, matching the default declared in
		// getDeclares.
		okBackToMain = getIntent().getBooleanExtra("ok_back_to_main",false);
		
		user_validate_phone = (EditText) findViewById(R.id.user_validate_phone);
		user_validate_phone_authcode = (EditText) findViewById(R.id.user_validate_phone_authcode);
		user_validate_authcode_bt = (Button) findViewById(R.id.user_validate_authcode_bt);
		user_validate_authcode_bt.setOnClickListener(clicklistener);
		
		{
			// Sent on every onCreate; its reply arrives as MSG_OK_USER_PHONE and fills the phone
			// field once the views above are bound.
			UrlBuilder newinfobuild=new UrlBuilder(UserValidatePhoneActivity.this);
			newinfobuild.setRequestUrl(AppUtils.getAppRequestUrl());
			newinfobuild.addParameter("Controller", "PUsers");
			newinfobuild.addParameter("action", "Profile");
			
			requsetValidate(newinfobuild,MSG_OK_USER_PHONE);
		}
		
		
	}
	
	private void intiTitleBar() {
		userValidatePhone_back = (ImageButton) findViewById(R.id.basetitlebar_left_bt);
		userValidatePhone_title=(TextView) findViewById(R.id.basetitlebar_centre_title);
		userValidatePhone_back.setImageResource(R.drawable.btnback_ipad_2x);

		userValidatePhone_right_text = (TextView) findViewById(R.id.basetitlebar_right_text);
		userValidatePhone_right_text.setVisibility(View.VISIBLE);
		userValidatePhone_right_text.setText(R.string.user_validate);
		userValidatePhone_right_text.setOnClickListener(clicklistener);
		userValidatePhone_back.setOnClickListener(clicklistener);
	}
	void countDown(){
		// Cancelling any running timer first keeps two timers from writing the button label at
		// once when a new wait arrives.
		if(countDownTimer!=null){
			countDownTimer.cancel();
		}
		// Runs countSec*1000 ms with a tick each second; with countSec 60 the total is 60000 ms
		// and the labels count down from about "60s后可重发".
		countDownTimer=new CountDownTimer(countSec*1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				user_validate_authcode_bt.setBackgroundColor(getResources().getColor(R.color.validate_phone));
				SpannableStringBuilder sbr = new SpannableStringBuilder(millisUntilFinished/1000+"s后可重发");  //实例化一个SpannableStringBuilder对象
				ForegroundColorSpan colorSpan = 
						new ForegroundColorSpan(0xffff0000);    //设置前景色为红色
				sbr.setSpan(colorSpan, 0, sbr.length(),   //设置整段文字的前景色
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The last four characters are the fixed suffix "后可重发", so they take the hint
				// color while the seconds and "s" stay red.
				sbr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.co_ed_hint)), sbr.length()-4, sbr.length(),   //设置末尾文字的前景色
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				user_validate_authcode_bt.setText(sbr);
			}
			@Override
			public void onFinish() {
				user_validate_authcode_bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.changepswd_validate_phone_bg));
				user_validate_authcode_bt.setText(R.string.user_validate_get_authcode);
			}
		};
		countDownTimer.start(); 
	}

	
	
	@Override
	protected void onDestroy() {
		// Stops the timer so its ticks no longer touch the button after the screen is destroyed.
		if(countDownTimer!=null){
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public boolean needPreLogin() {
		return false;
	}
	
	/**
	 * The builder and message code are copied into final locals so the anonymous Runnable can use
	 * them.
	 */
	private void requsetValidate(UrlBuilder builder,int msg_what){
		final UrlBuilder url=builder;
		final int msg=msg_what;

		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				if (NetRequest.isNetworkConnected(UserValidatePhoneActivity.this)) {
					try {
						// Encryption is added to the builder just before posting, on the pool
						// thread, after the connection check.
						url.addEncryption();
						String responseString = NetRequest.postStringData(url);
						Message m = new Message();
						m.what = msg;
						m.obj = responseString;
						System.out.println(responseString);
						handler.sendMessage(m);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg=new Message();
						msg.what=MSG_TIME_OUT;
						handler.sendMessage(msg);
					}
				} else {
					Message msg=new Message();
					msg.what=MSG_NOT_NET;
					handler.sendMessage(msg);
				}

			}
		});
	}

	@Override
	public List<SwapDeclareBean> getDeclares() {
		// Declares the one extra this screen accepts, "ok_back_to_main", as a Boolean defaulting
		// to false.
		List<SwapDeclareBean> list = new ArrayList<SwapDeclareBean>();
		SwapDeclareBean swapDeclareBean = new SwapDeclareBean("ok_back_to_main", Boolean.class,false);
		list.add(swapDeclareBean);
		return list;
	}
}
