/*
 * Runs a password reset by phone number: the user requests a code, then sends the phone number,
 * the code and a new password. Clicks build form requests for the "PUsers" controller.
 * `requsetFindPswd` posts them on a pool thread and returns the reply to `handler` on the main
 * thread as a Message tagged with a `what` code. A code reply with a `wait` value starts a
 * countdown on the code button, and a successful reset closes the screen. While the screen is
 * started, `SmsObserver` watches the SMS provider and may copy a six-digit code from a recent
 * message into the code field.
 */
package io.influx.app.watermelondiscount;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxonlineparameters.OnlineParameters;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserFindPswdActivity extends BaseActivity {

	ImageButton userfindpswd_back;
	TextView user_right_text, userfindpswd_title;
	Button user_findpswd_authcode_bt;
	EditText user_findpswd_username, user_findpswd_newpswd, user_findpswd_authcode;

	/**
	 * Number of seconds for the resend countdown. It is set from the server's `wait` value just
	 * before `countDown()` reads it, and being static it is shared by every instance of this
	 * screen.
	 */
	static int countSec = 0;

	/**
	 * Form parameter names sent with both requests.
	 */
	String CELLPHONE = "cellphone";
	String PASSWORD = "password";
	String RESET_CODE = "reset_code";
	private RelativeLayout progressBar;

	String reset_urlpath;
	String resetcode_urlpath;
	/**
	 * Tags for Messages: the worker thread sends MSG_OK_A for a code reply, MSG_OK_B for a reset
	 * reply, or MSG_NOT_NET or MSG_TIME_OUT on failure. Only `smsHandler` handles MSG_SMS_OK.
	 */
	private final static int MSG_NOT_NET = 0;
	private final static int MSG_TIME_OUT = 1;
	private final static int MSG_OK_A = 2;
	private final static int MSG_OK_B = 3;
	private final static int MSG_SMS_OK = 4;
	private ImageView cleanUsername;
	private ImageView cleanAuthCode;
	private ImageView cleanNewPswd;
	private SmsObserver smsObserver;
	private CountDownTimer countDownTimer;
	/**
	 * Receives the six-digit code found by `SmsObserver` and writes it into the code field. It is
	 * also the observer's handler, so `onChange` runs on this handler's looper.
	 */
	private Handler smsHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SMS_OK:
				String munStr = (String)msg.obj;
				user_findpswd_authcode.setText(munStr);
				break;
			}
		};
	};
	/**
	 * Handles the worker thread's results on the thread that created it, so it may update views
	 * and show toasts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_NOT_NET:

				progressBar.setVisibility(View.GONE);
				Toast.makeText(UserFindPswdActivity.this, R.string.user_validate_no_net, Toast.LENGTH_SHORT).show();
				break;

			case MSG_TIME_OUT:

				progressBar.setVisibility(View.GONE);
				Toast.makeText(UserFindPswdActivity.this, R.string.user_validate_timeout, Toast.LENGTH_SHORT).show();
				break;

			case MSG_OK_A:

				String result = (String) msg.obj;
				progressBar.setVisibility(View.GONE);

				if (result == null || result.equals("")) {
					Toast.makeText(UserFindPswdActivity.this, R.string.user_validate_timeout, Toast.LENGTH_SHORT).show();
					return;
				}

				// Only text that looks like a JSON object or array is parsed. Anything else ends
				// handling here, with the time-out message.
				if (!(result.startsWith("{") || result.startsWith("["))) {
					Toast.makeText(UserFindPswdActivity.this, R.string.user_validate_timeout, Toast.LENGTH_SHORT).show();
					return;
				}
				// The reply is read as a flat string map. `msg` is shown as a toast, and `result`
				// equal to "1" means success.
				Map<String, String> map = JsonUtils.getGson().fromJson(result, new TypeToken<Map<String, String>>() {
				}.getType());

				String msg_auto = map.get("msg");
				String resultcode = map.get("result");

				progressBar.setVisibility(View.GONE);
				Toast.makeText(UserFindPswdActivity.this, msg_auto, Toast.LENGTH_SHORT).show();

				// Example: {"result":"1","msg":"...","wait":"60"} sets countSec to 60 and starts
				// the countdown. The same reply without `wait` closes the screen.
				if (resultcode.equals("1")) {
					String wait = map.get("wait");

					if (wait == null || wait.equals("")) {
						UserFindPswdActivity.this.finish();
					} else {
						countSec = Integer.parseInt(wait);
						countDown();
					}
				}
				break;

			case MSG_OK_B:

				// Unlike the code path, an empty or non-JSON reset reply is dropped with no toast.
				// The progress view is not shown for a reset request, so nothing needs hiding.
				String result_ps = (String) msg.obj;

				if (result_ps == null || result_ps.equals("")) {
					return;
				}

				if (!(result_ps.startsWith("{") || result_ps.startsWith("["))) {
					return;
				}

				// A reply that reaches this point with result "1" closes the screen after the
				// toast. Any other result keeps the screen open.
				Map<String, String> map_ps = JsonUtils.getGson().fromJson(result_ps,
						new TypeToken<Map<String, String>>() {
						}.getType());

				String msg_ps = map_ps.get("msg");

				Toast.makeText(UserFindPswdActivity.this, msg_ps, Toast.LENGTH_SHORT).show();
				if ("1".equals(map_ps.get("result"))) {
					UserFindPswdActivity.this.finish();
				}
				break;

			default:
				break;
			}
		}
	};

	OnClickListener clicklistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.user_findpswd_authcode_bt:
				String cellphone = user_findpswd_username.getText().toString();

				// Only the length is checked: any 11 characters pass.
				if (cellphone.length() != 11) {
					Toast.makeText(UserFindPswdActivity.this, R.string.findpswd_activity_input_phone_num,
							Toast.LENGTH_LONG).show();
					return;
				}

				progressBar.setVisibility(View.VISIBLE);
				// 请求获取验证码
				UrlBuilder aBuilder = new UrlBuilder(UserFindPswdActivity.this);

				aBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
				aBuilder.addParameter("Controller", "PUsers");
				aBuilder.addParameter("action", "ResetCode");
				aBuilder.addParameter(CELLPHONE, cellphone);

				requsetFindPswd(aBuilder, MSG_OK_A);
				break;

			case R.id.basetitlebar_left_bt:

				UserFindPswdActivity.this.finish();
				break;

			case R.id.basetitlebar_right_text:
				String cellphone2 = user_findpswd_username.getText().toString();
				String authcode = user_findpswd_authcode.getText().toString();
				String new_pswd = user_findpswd_newpswd.getText().toString();

				((InputMethodManager) UserFindPswdActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);

				// The code must be at least 4 characters long and the password must not be empty.
				// The phone number is sent as typed, with no check on this path.
				if (authcode.length() < 4) {
					Toast.makeText(UserFindPswdActivity.this, R.string.findpswd_activity_input_authcode,
							Toast.LENGTH_LONG).show();
					return;
				}

				if (new_pswd == null || new_pswd.equals("")) {
					Toast.makeText(UserFindPswdActivity.this, R.string.findpswd_activity_input_password,
							Toast.LENGTH_LONG).show();
					return;
				}

				// 请求修改密码
				UrlBuilder bBuilder = new UrlBuilder(UserFindPswdActivity.this);
				bBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
				bBuilder.addParameter("Controller", "PUsers");
				bBuilder.addParameter("action", "Reset");
				bBuilder.addParameter(CELLPHONE, cellphone2);
				bBuilder.addParameter(PASSWORD, new_pswd);
				bBuilder.addParameter(RESET_CODE, authcode);

				requsetFindPswd(bBuilder, MSG_OK_B);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Root of the SMS provider. The same URI is observed, with descendants, and queried.
	 */
	private Uri SMS_INBOX = Uri.parse("content://sms/");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_findpswd_activity);
		intiTitleBar();

		// Created here but registered only in `onStart`, so SMS changes are watched only between
		// start and stop.
		smsObserver = new SmsObserver(smsHandler);
		
		// Looks up the same view as `cleanNewPswd`. It is hidden again at the end of `onCreate`,
		// so it shows only once the password field has text.
		final ImageView clean = (ImageView) findViewById(R.id.user_findpswd_newpswd_clean);
		
		clean.setVisibility(View.VISIBLE);

		progressBar = (RelativeLayout) findViewById(R.id.user_findpswd_authcode_progressbar);
		user_findpswd_username = (EditText) findViewById(R.id.user_findpswd_username);
		user_findpswd_authcode = (EditText) findViewById(R.id.user_findpswd_authcode);
		user_findpswd_newpswd = (EditText) findViewById(R.id.user_findpswd_newpswd);

		user_findpswd_authcode_bt = (Button) findViewById(R.id.user_findpswd_authcode_bt);
		user_findpswd_authcode_bt.setOnClickListener(clicklistener);

		// Each of the three watchers shows a field's clear icon while that field has text and
		// hides it when the field is empty.
		user_findpswd_username.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (user_findpswd_username.getText() != null && user_findpswd_username.getText().toString().length() > 0) {
					cleanUsername.setVisibility(View.VISIBLE);
				} else {
					cleanUsername.setVisibility(View.GONE);
				}
			}
		});
		
		user_findpswd_authcode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (user_findpswd_authcode.getText() != null && user_findpswd_authcode.getText().toString().length() > 0) {
					cleanAuthCode.setVisibility(View.VISIBLE);
				} else {
					cleanAuthCode.setVisibility(View.GONE);
				}
			}
		});
		
		user_findpswd_newpswd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (user_findpswd_newpswd.getText() != null && user_findpswd_newpswd.getText().toString().length() > 0) {
					cleanNewPswd.setVisibility(View.VISIBLE);
				} else {
					cleanNewPswd.setVisibility(View.GONE);
				}
			}
		});

		// The clear icons are looked up after the watchers are attached. This works because the
		// watchers fire only on later text changes.
		cleanUsername = (ImageView) findViewById(R.id.user_findpswd_username_clean);
        cleanAuthCode = (ImageView) findViewById(R.id.user_findpswd_authcode_clean);
        cleanNewPswd= (ImageView) findViewById(R.id.user_findpswd_newpswd_clean);
        
        
        // Hides the password clear icon to start with. The other two icons keep their layout
        // visibility until their fields change.
        cleanNewPswd.setVisibility(View.GONE);
        
        cleanUsername.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				user_findpswd_username.setText("");
			}
		});
        
        cleanAuthCode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				user_findpswd_authcode.setText("");
			}
		});
        
        cleanNewPswd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				user_findpswd_newpswd.setText("");
			}
		});
        
        
	}

	@Override
	protected void onStart() {
		super.onStart();
		//注册短信变化监听
		getContentResolver().registerContentObserver(SMS_INBOX, true, smsObserver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Any exception from unregistering is ignored.
		try{
			//注销短信变化监听
			getContentResolver().unregisterContentObserver(smsObserver);
		}catch(Exception e){}
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops further ticks from updating the button after the screen is
		// destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}
	/**
	 * 初始化标题栏
	 */
	private void intiTitleBar() {

		// The left button closes the screen and the right text submits the reset. Both go through
		// `clicklistener`, which tells them apart by view id.
		userfindpswd_back = (ImageButton) findViewById(R.id.basetitlebar_left_bt);
		userfindpswd_title = (TextView) findViewById(R.id.basetitlebar_centre_title);
		userfindpswd_back.setImageResource(R.drawable.btnback_ipad_2x);

		user_right_text = (TextView) findViewById(R.id.basetitlebar_right_text);
		user_right_text.setVisibility(View.VISIBLE);
		user_right_text.setText(R.string.user_findpswd_bt_tx);

		user_right_text.setOnClickListener(clicklistener);
		userfindpswd_back.setOnClickListener(clicklistener);
	}

	// 验证码倒计时
	void countDown() {

		// Cancelling any running timer means a second code reply restarts the countdown instead of
		// running two timers on one button.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// Lasts countSec seconds and ticks every second. For example, countSec 60 gives 60000 ms
		// and about 60 ticks.
		countDownTimer = new CountDownTimer(countSec * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				user_findpswd_authcode_bt.setBackgroundColor(getResources().getColor(R.color.validate_phone));
				// Example: 59 seconds left gives "59s后可重发". The whole label is first colored red,
				// then its last four characters take the hint color, so the digits and the "s"
				// stay red.
				SpannableStringBuilder builder = new SpannableStringBuilder(millisUntilFinished / 1000 + "s后可重发");

				ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
				builder.setSpan(redSpan, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.co_ed_hint)), builder.length() - 4, builder.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				user_findpswd_authcode_bt.setText(builder);
			}

			@Override
			public void onFinish() {
				// Restores the button's normal background and label. Nothing disables the button
				// during the countdown, so a tap still sends a new code request.
				user_findpswd_authcode_bt.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.changepswd_validate_phone_bg));
				user_findpswd_authcode_bt.setText(R.string.user_findpswd_authcode_bt_tx);
			}
		};

		countDownTimer.start();
	}

	// 请求找回密码，msg_what为回调函数处理handler标示
	private void requsetFindPswd(final UrlBuilder builder, final int msg_what) {

		// Runs the request off the main thread. Each run sends exactly one Message to `handler`.
		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// With no connection it sends MSG_NOT_NET, any exception from the post sends
				// MSG_TIME_OUT, and otherwise the reply text goes out tagged with `msg_what`.
				if (NetRequest.isNetworkConnected(UserFindPswdActivity.this)) {
					try {
						String data = NetRequest.postStringData(builder);

						android.os.Message msg = new android.os.Message();
						msg.what = msg_what;
						msg.obj = data;

						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();

						android.os.Message msg = new android.os.Message();
						msg.what = MSG_TIME_OUT;

						handler.sendMessage(msg);
					}
				} else {
					android.os.Message msg = new android.os.Message();
					msg.what = MSG_NOT_NET;
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Looks for a verification code in the newest recent SMS whenever the SMS provider reports a
	 * change.
	 */
	class SmsObserver extends ContentObserver{

		private Handler smsHandler;
		public SmsObserver(Handler handler) {
			super(handler);
			this.smsHandler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			String patternStr = null;
			// The online parameter ASMS_VCR holds text that must appear in the message body. If it
			// is missing or blank, or the code field already has text, nothing is read.
			Map<String, String> onlineParameters = OnlineParameters.getParameters(getApplicationContext());
			if(onlineParameters != null && onlineParameters.get("ASMS_VCR") != null ){
				patternStr = onlineParameters.get("ASMS_VCR");
			}
			if( patternStr != null && !patternStr.trim().equals("") && user_findpswd_authcode.getText().toString().trim().equals("")){
				ContentResolver cr = getContentResolver();
				String[] projection = new String[] { "body" };
				// Only messages dated within the last 10 minutes (10 × 60 × 1000 = 600000 ms) are
				// matched.
				String where = " date >  " + (System.currentTimeMillis() - 10 * 60 * 1000);
				Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");
				if (cur != null) {
					// Because the rows are sorted by date descending, only the newest matching
					// message is examined.
					if (cur.moveToNext()) {
						String body = cur.getString(cur.getColumnIndex("body"));
						if(body.contains(patternStr)){
							// Takes the first run of six digits. For example, "code 123456" gives
							// "123456", and a longer digit run such as "12345678" gives "123456".
							Pattern pattern = Pattern.compile("[0-9]{6}");
							Matcher matcher = pattern.matcher(body);
							if (matcher.find()) {
								// Sent through the handler so the field is set on that handler's
								// thread rather than directly from `onChange`.
								Message msg = new Message();
								msg.what = MSG_SMS_OK;
								msg.obj = matcher.group();
								smsHandler.sendMessage(msg);
							}
						}
					}
					if(cur != null){
						cur.close();
					}
				}
			}
		}
	}
}
