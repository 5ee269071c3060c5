/*
 * Runs a mobile-number login screen: it checks the number as the user types and when the field
 * loses focus, then posts the login on a pool thread when the title bar's right text is tapped.
 * Results come back through the handler: a login reply with result "1" saves the uid and starts a
 * second Profile request, and that profile reply is stored through User before the screen finishes
 * with RESULT_OK. isUsernameError is shared state, written by the username listeners and read by
 * the submit branch. The loading popup is shown on submit and dismissed by the handler, and the
 * screen also closes itself if a login already exists on resume.
 */
package io.influx.app.watermelondiscount;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import io.influx.app.watermelondiscount.model.User;
import io.influx.app.watermelondiscount.model.UserInfo;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.influxbase.BaseUser;
import io.influx.library.influxextension.LoadPopWindow;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;
import io.influx.library.swaphandle.SwapHandle;

import java.util.List;
import java.util.Map;

public class UserLoginActivity extends BaseActivity implements SwapDeclare {

	TextView user_right_text, userlogin_title, user_login_register,
			user_login_findpswd;
	ImageButton userlogin_back;
	EditText user_login_username, user_login_password;
	String cellphone, password;
	private UserInfo userinfo;
	LoadPopWindow popWindow;
	String urlpath;
	View view;
	private ImageView cleanUsername;
	private ImageView cleanPassword;
	private TextView usernameError;
	/**
	 * Starts true, so submitting is blocked until a listener has cleared it; for an empty field
	 * both listeners clear it.
	 */
	private Boolean isUsernameError = true;
	/**
	 * Full-number rule of 11 digits: a leading 1, then 3, 4, 5 or 8, then nine more digits. For
	 * example, "13812345678" matches, while "12812345678" fails on its second digit.
	 */
	private String telRegex = "^1[3458][0-9]{9}$";
	/**
	 * Parameter names for the login post; the values come from the fields at submit time.
	 */
	private static String CELLPHONE = "cellphone";
	private static String PASSWORD = "password";
	/**
	 * What codes that the worker thread sends to the handler; MSG_OK and MSG_OK_INFO also tag
	 * which request a reply belongs to.
	 */
	private static final int MSG_NOT_NET = 0;
	private static final int MSG_TIME_OUT = 1;
	private static final int MSG_OK = 2;
	private static final int MSG_OK_INFO = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The root view is kept because showAtLocation on the loading popup needs a parent view.
		view = LayoutInflater.from(this)
				.inflate(R.layout.user_login_activity, null);
		setContentView(view);
		intiTitleBar();
		popWindow = new LoadPopWindow(this);
		user_login_username = (EditText) findViewById(R.id.user_login_username);
		user_login_username.setCursorVisible(true);
		user_login_password = (EditText) findViewById(R.id.user_login_password);
		user_login_password.setCursorVisible(true);
		user_login_register = (TextView) findViewById(R.id.user_login_register);
		user_login_findpswd = (TextView) findViewById(R.id.user_login_findpswd);
		user_login_register.setOnClickListener(clicklistener);
		user_login_findpswd.setOnClickListener(clicklistener);
		cleanUsername = (ImageView) findViewById(R.id.user_login_username_clean);
		usernameError = (TextView) findViewById(R.id.user_login_username_error);
		cleanPassword = (ImageView) findViewById(R.id.user_login_password_clean);
		cleanUsername.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				user_login_username.setText("");
			}
		});
		cleanPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				user_login_password.setText("");
			}
		});
		user_login_username.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each clear icon is shown only while its field holds text.
				if (user_login_username.getText() != null
						&& user_login_username.getText().toString().length() > 0) {
					cleanUsername.setVisibility(View.VISIBLE);
				} else {
					cleanUsername.setVisibility(View.GONE);
				}
				// While typing, any prefix of a valid mobile number is accepted
				String telRegex1 = "^1$";
				String telRegex2 = "^1[3458]$";
				String telRegex3 = "^1[3458][0-9]{1}$";
				String telRegex4 = "^1[3458][0-9]{2}$";
				String telRegex5 = "^1[3458][0-9]{3}$";
				String telRegex6 = "^1[3458][0-9]{4}$";
				String telRegex7 = "^1[3458][0-9]{5}$";
				String telRegex8 = "^1[3458][0-9]{6}$";
				String telRegex9 = "^1[3458][0-9]{7}$";
				String telRegex10 = "^1[3458][0-9]{8}$";
				String telRegex11 = "^1[3458][0-9]{9}$";
				String phone = user_login_username.getText().toString().trim();
				// Example: "138" matches telRegex3 and clears the error, "12" fails every pattern
				// and reaches the else, and a 12-digit string is also flagged, because no pattern
				// allows more than 11 digits.
				if (phone.equals("")) {

				} else if (phone.matches(telRegex1)) {

				} else if (phone.matches(telRegex2)) {

				} else if (phone.matches(telRegex3)) {

				} else if (phone.matches(telRegex4)) {

				} else if (phone.matches(telRegex5)) {

				} else if (phone.matches(telRegex6)) {

				} else if (phone.matches(telRegex7)) {

				} else if (phone.matches(telRegex8)) {

				} else if (phone.matches(telRegex9)) {

				} else if (phone.matches(telRegex10)) {

				} else if (phone.matches(telRegex11)) {

				} else {
					isUsernameError = true;
					usernameError.setVisibility(View.VISIBLE);
					return;
				}
				// Reached only for an empty field or a valid prefix.
				isUsernameError = false;
				usernameError.setVisibility(View.GONE);
			}
		});
		user_login_username
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// On losing focus the stricter full rule applies, so a prefix such as
						// "138" that passed while typing is now flagged, and an empty field clears
						// the flag.
						if (!hasFocus) {
							if (!user_login_username.getText().toString()
									.trim().matches(telRegex)
									&& user_login_username.getText().toString().length() > 0) {
								isUsernameError = true;
								usernameError.setVisibility(View.VISIBLE);
							} else {
								isUsernameError = false;
								usernameError.setVisibility(View.GONE);
							}
						}
					}
				});
		user_login_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (user_login_password.getText() != null&& user_login_password.getText().toString().length() > 0) {
					cleanPassword.setVisibility(View.VISIBLE);
				} else {
					cleanPassword.setVisibility(View.GONE);
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the slide-down animation; false is returned for every key.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.activity_alpha_in,R.anim.activity_translate_to_bottom_out);
			break;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If a login is already stored when this screen is shown or returned to, it closes at
		// once.
		if (BaseUser.isLogin(getApplicationContext())) {
			finish();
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

	/**
	 * Binds the shared title bar: the left button closes the screen, and the right text acts as
	 * the login submit button.
	 */
	private void intiTitleBar() {
		userlogin_back = (ImageButton) findViewById(R.id.basetitlebar_left_bt);
		userlogin_title = (TextView) findViewById(R.id.basetitlebar_centre_title);
		userlogin_back.setImageResource(R.drawable.btnloginclose_2x);
		user_right_text = (TextView) findViewById(R.id.basetitlebar_right_text);
		user_right_text.setVisibility(View.VISIBLE);
		user_right_text.setText(R.string.user_login_bt_tx);
		user_right_text.setOnClickListener(clicklistener);
		userlogin_back.setOnClickListener(clicklistener);
	}

	View.OnClickListener clicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.basetitlebar_left_bt:
				finish();
				overridePendingTransition(R.anim.activity_alpha_in,R.anim.activity_translate_to_bottom_out);
				break;
			case R.id.basetitlebar_right_text:
				// The field values are read at tap time, not taken from the watchers.
				cellphone = user_login_username.getText().toString();
				password = user_login_password.getText().toString();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				// The builder is prepared before validation but is only sent if both checks below
				// pass.
				final UrlBuilder builder = new UrlBuilder(UserLoginActivity.this);
				builder.setRequestUrl(AppUtils.getAppRequestUrl());
				builder.addParameter("Controller", "PUsers");
				builder.addParameter("action", "Login");
				// The length test and the flag together stand in for a full telRegex match, since
				// the watcher accepts prefixes. For example, "138" leaves the flag false but fails
				// the 11-character test.
				if ((cellphone == null) || (cellphone.equals("")) || (cellphone.length() != 11) || (isUsernameError)) {
					Toast.makeText(UserLoginActivity.this,R.string.findpswd_activity_input_phone_num,Toast.LENGTH_LONG).show();
					return;
				}
				if ((password == null) || (password.equals(""))) {
					Toast.makeText(UserLoginActivity.this,R.string.findpswd_activity_input_password,Toast.LENGTH_LONG).show();
					return;
				}
				builder.addParameter(CELLPHONE, cellphone);
				builder.addParameter(PASSWORD, password);
				// The request goes to the pool first and the popup is shown after it; the handler
				// dismisses the popup when the result arrives.
				requestLoginState(builder, MSG_OK);
				popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
				break;
			case R.id.user_login_register:
				// Request code 10 is the one that onActivityResult checks for.
				SwapHandle.startActivityForResult(UserLoginActivity.this,
						UserRegisterActivity.class, 10);
				break;
			case R.id.user_login_findpswd:
				SwapHandle.startActivity(UserLoginActivity.this,
						UserFindPswdActivity.class);
				break;
			}
		}
	};

	/**
	 * Runs off the UI thread. Any exception from the post is reported as MSG_TIME_OUT, whatever
	 * its cause, and MSG_NOT_NET when there is no network.
	 */
	private void requestLoginState(final UrlBuilder builder,final int msg_what) {
		// The network work runs off the UI thread; every outcome is posted to the handler, so the
		// popup and toasts are only touched on the handler's thread.
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (NetRequest.isNetworkConnected(UserLoginActivity.this)) {
					try {
						String data = NetRequest.postStringData(builder);
						Message msg = new Message();
						msg.what = msg_what;
						msg.obj = data;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = MSG_TIME_OUT;
						handler.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.what = MSG_NOT_NET;
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Created with the activity, so it handles messages on the main looper and dispatches on the
	 * codes sent by requestLoginState.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_NOT_NET:
				System.out.println("no internet");
				popWindow.dismiss();
				Toast.makeText(UserLoginActivity.this, R.string.user_validate_no_net, Toast.LENGTH_LONG).show();
				break;
			case MSG_TIME_OUT:
				System.out.println("requset time out");
				popWindow.dismiss();
				Toast.makeText(UserLoginActivity.this, R.string.user_validate_timeout, Toast.LENGTH_LONG).show();
				break;
			case MSG_OK:
				String result = (String) msg.obj;
				// Empty replies and replies that don't start like JSON are skipped, with no parse
				// and no toast.
				if ((result != null) && (!result.equals(""))&& (result.startsWith("{") || result.startsWith("["))) {
					// The reply is read as a flat string map; msg, uid and result are the only
					// keys used.
					Map<String, String> map = JsonUtils.getGson().fromJson(result,
									new TypeToken<Map<String, String>>() {
									}.getType());
					String result_msg = map.get("msg");
					String uid = map.get("uid");
					popWindow.dismiss();
					Toast.makeText(UserLoginActivity.this, result_msg, Toast.LENGTH_LONG).show();
					// A result of "1" means success. The uid is saved first, then the profile
					// request is tagged MSG_OK_INFO so that its reply lands in the next case.
					if (map.get("result").equals("1")) {
						BaseUser.saveUserId(getApplicationContext(), uid);
						UrlBuilder builder = new UrlBuilder(getApplicationContext());
						builder.setRequestUrl(AppUtils.getAppRequestUrl());
						builder.addParameter("Controller", "PUsers");
						builder.addParameter("action", "Profile");
						requestLoginState(builder, MSG_OK_INFO);
					}
				}
				break;
			case MSG_OK_INFO:
				String result_info = (String) msg.obj;
				if ((result_info != null) && (!result_info.equals(""))&& (result_info.startsWith("{") || result_info.startsWith("["))) {
					// The profile reply is parsed into UserInfo; the result is set and the screen
					// closes only when parsing gives an object.
					userinfo = JsonUtils.getGson().fromJson(result_info, UserInfo.class);
					if (userinfo != null) {
						User.setUserInfos(userinfo);
						UserLoginActivity.this.setResult(RESULT_OK);
						UserLoginActivity.this.finish();
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When registration returns with code 10, this screen closes as well and passes 10 on to
		// its own caller.
		if (resultCode == 10 && requestCode == 10) {
			System.out.println("userlogin finish!");
			UserLoginActivity.this.setResult(10);
			UserLoginActivity.this.finish();
		}
	}
}
