/*
 * Registers a new account with a phone number and password, plus an optional invite code. onCreate
 * wires the input fields, their clear icons, live phone-number checking and the agreement toggle.
 * The title bar's right text submits through clicklistener, which checks the toggle and fields,
 * then calls requsetInfo to post the request on a pool thread. requsetInfo reports back to handler
 * with a message code. On success handler saves the user id, asks for the profile with a second
 * request and closes the screen. isUsernameError and isSelect are the state that gates submission.
 */
package io.influx.app.watermelondiscount;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import io.influx.library.influxweb.WebParams;
import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import java.util.Map;

public class UserRegisterActivity extends BaseActivity {
	/** 超时 */
	private static final int MSG_TIME_OUT = 1;
	/** 网络未连接 */
	private static final int MSG_NOT_NET = 0;
	/** 网络连接正常，请求成功 */
	private static final int MSG_OK = 2;
	/**
	 * Message code for the profile reply requested after a successful registration; handler parses
	 * it into the current user info.
	 */
	private static final int MSG_OK_INFO = 3;

	/** 用户名的key */
	private static String CELLPHONE = "cellphone";
	/** 密码的key */
	private static String PASSWORD = "password";
	/** 邀请码的key */
	static String INVITE_CODE = "invite_code";

	/** 手机号是否错误 */
	private Boolean isUsernameError = true;

	Button userRegisterBt;

	/**
	 * Loading overlay shown while the registration request runs; every timeout, no-network and
	 * MSG_OK branch in handler dismisses it.
	 */
	LoadPopWindow popWindow;

	TextView textView, userregisterTitle, protocol, userRightText;

	EditText userRegisterUsername, userRegisterPassword, userRegisterInvite;

	ImageButton userregisterBack;

	String urlpath;

	/**
	 * Raw field values, captured when the right title text is tapped and before any validation.
	 */
	String cellphone, password, inviteCode;

	private ImageView cleanUsername, cleanPassword, cleanInviteCode;
	ImageView select;
	private TextView usernameError;
	/**
	 * Full 11-digit number: 1, then one of 3, 4, 5 or 8, then nine digits; it is applied when
	 * focus leaves the phone field. Example: 13812345678 matches, 12812345678 does not.
	 */
	private String telRegex = "^1[3458][0-9]{9}$";// 验证手机号
	/**
	 * Agreement toggle; it starts as agreed, the checkbox image flips it, and submission is
	 * refused while it is false.
	 */
	boolean isSelect = true;

	/**
	 * Profile parsed from the MSG_OK_INFO reply.
	 */
	private UserInfo userinfo;

	/**
	 * Root view, kept so the loading overlay can be anchored to it in showAtLocation.
	 */
	View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(this).inflate(
				R.layout.user_register_activity, null);
		setContentView(view);
		// Must follow setContentView, because the title bar views are looked up in the inflated
		// layout.
		intiTitleBar();
		popWindow = new LoadPopWindow(this);

		// The wait text goes on the popup's own view, reached through getPopView, not on the
		// activity layout.
		textView = (TextView) popWindow.getPopView().findViewById(
				R.id.textView1);
		textView.setText(R.string.please_wait);
		userRegisterUsername = (EditText) findViewById(R.id.user_register_username);
		userRegisterPassword = (EditText) findViewById(R.id.user_register_password);
		userRegisterInvite = (EditText) findViewById(R.id.user_register_invite);

		// 完成按钮
		userRegisterBt = (Button) findViewById(R.id.user_complete_info);
		userRegisterBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		cleanUsername = (ImageView) findViewById(R.id.user_register_username_clean);
		usernameError = (TextView) findViewById(R.id.user_register_username_error);
		cleanPassword = (ImageView) findViewById(R.id.user_register_password_clean);
		cleanInviteCode = (ImageView) findViewById(R.id.user_register_invite_clean);
		// Clearing a field fires that field's text watcher, which then hides the clear icon again.
		cleanUsername.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userRegisterUsername.setText("");

			}
		});
		cleanPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userRegisterPassword.setText("");
			}
		});
		cleanInviteCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userRegisterInvite.setText("");
			}
		});

		userRegisterUsername.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while the field has text.
				if (userRegisterUsername.getText() != null
						&& userRegisterUsername.getText().toString().length() > 0) {
					cleanUsername.setVisibility(View.VISIBLE);
				} else {
					cleanUsername.setVisibility(View.GONE);
				}

				// Prefix patterns: while typing, any input that could still grow into a valid
				// number counts as correct, and so does an empty field. The error stays hidden
				// until a character makes a valid number impossible. Example: 13 and 1380 pass, 12
				// fails at its second digit, and a twelfth digit fails because no pattern allows
				// more than eleven.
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

				String phone = userRegisterUsername.getText().toString().trim();
				if (phone.equals("") || phone.matches(telRegex1)
						|| phone.matches(telRegex2) || phone.matches(telRegex3)
						|| phone.matches(telRegex4) || phone.matches(telRegex5)
						|| phone.matches(telRegex6) || phone.matches(telRegex7)
						|| phone.matches(telRegex8) || phone.matches(telRegex9)
						|| phone.matches(telRegex10)
						|| phone.matches(telRegex11)) {
					isUsernameError = false;
					usernameError.setVisibility(View.GONE);
				} else {
					isUsernameError = true;
					usernameError.setVisibility(View.VISIBLE);
				}

			}
		});
		// On leaving the field the full pattern is applied, so an incomplete number such as
		// 1381234 is flagged at this point, while an empty field is not.
		userRegisterUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (!userRegisterUsername.getText().toString().trim()
							.matches(telRegex)
							&& userRegisterUsername.getText().toString()
									.length() > 0) {
						isUsernameError = true;
						usernameError.setVisibility(View.VISIBLE);
					} else {
						isUsernameError = false;
						usernameError.setVisibility(View.GONE);
					}
				}
			}
		});

		// Same clear-icon rule as the phone field.
		userRegisterPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (userRegisterPassword.getText() != null
						&& userRegisterPassword.getText().toString().length() > 0) {
					cleanPassword.setVisibility(View.VISIBLE);
				} else {
					cleanPassword.setVisibility(View.GONE);
				}
			}
		});
		userRegisterInvite.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (userRegisterInvite.getText() != null
						&& userRegisterInvite.getText().toString().length() > 0) {
					cleanInviteCode.setVisibility(View.VISIBLE);
				} else {
					cleanInviteCode.setVisibility(View.GONE);
				}
			}
		});
		select = (ImageView) findViewById(R.id.user_register_protocol_image);

		// Swaps the checkbox image and the flag together, so the icon shows whether submission is
		// allowed.
		select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSelect) {
					select.setImageResource(R.drawable.icon_unselect);
					isSelect = false;
				} else {
					select.setImageResource(R.drawable.icon_select);
					isSelect = true;
				}
			}
		});

		protocol = (TextView) findViewById(R.id.user_register_protocol_text2);
		protocol.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds the policy page URL from the app request URL plus Controller, action and
				// iswap parameters, then hands it with a title to SwapHandle under the params_tag
				// key.
				UrlBuilder dataUrlBuilder = new UrlBuilder(
						UserRegisterActivity.this);
				dataUrlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
				dataUrlBuilder.addParameter("Controller", "PMobile");
				dataUrlBuilder.addParameter("action", "Policy");
				dataUrlBuilder.addParameter("iswap", "1");

				WebParams params = new WebParams(dataUrlBuilder.getFullUrl());
				params.setTitle(getString(R.string.user_register_activity_protocol_title));
				SwapParamBean adb = new SwapParamBean("params_tag", params);
				SwapHandle.startActivity(UserRegisterActivity.this,
						SwapHandle.class, adb);
			}
		});
	}

	/**
	 * Binds the shared title bar. The left button closes the screen and the right text, labelled
	 * as the register action, submits. Both go to clicklistener, which tells them apart by view
	 * id.
	 */
	private void intiTitleBar() {
		// 设置头部左侧返回按钮
		userregisterBack = (ImageButton) findViewById(R.id.basetitlebar_left_bt);
		// 设置头部标题
		userregisterTitle = (TextView) findViewById(R.id.basetitlebar_centre_title);
		// 设置头部返回按钮背景图片
		userregisterBack.setImageResource(R.drawable.btnback_ipad_2x);

		userRightText = (TextView) findViewById(R.id.basetitlebar_right_text);
		userRightText.setVisibility(View.VISIBLE);
		userRightText.setText(R.string.user_register_bt_tx);
		userRightText.setOnClickListener(clicklistener);

		userregisterBack.setOnClickListener(clicklistener);
	}

	/**
	 * Created on the main thread, so its messages run there and may touch views; requsetInfo's
	 * worker thread posts to it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_TIME_OUT:
				popWindow.dismiss();
				Toast.makeText(UserRegisterActivity.this,
						R.string.user_validate_timeout, Toast.LENGTH_LONG)
						.show();
				break;

			case MSG_NOT_NET:
				popWindow.dismiss();
				Toast.makeText(UserRegisterActivity.this,
						R.string.user_validate_no_net, Toast.LENGTH_LONG)
						.show();

				break;

			case MSG_OK:
				// The reply is read as a flat map of string fields such as msg, uid and result.
				// The first-character check skips parsing for replies that are not JSON objects or
				// arrays, and those show the generic failure toast instead.
				String result = (String) msg.obj;

				if (result != null && !result.equals("")
						&& (result.startsWith("{") || result.startsWith("["))) {

					Map<String, String> map = JsonUtils.getGson().fromJson(
							result, new TypeToken<Map<String, String>>() {
							}.getType());
					String result_msg = map.get("msg");
					String uid = map.get("uid");

					popWindow.dismiss();
					Toast.makeText(UserRegisterActivity.this, result_msg,
							Toast.LENGTH_LONG).show();
					// The server message is shown whatever the outcome; only a result of "1"
					// counts as registered and goes on.
					if (!map.get("result").equals("1")) {
						return;
					}
					// The id is stored before the profile request is issued.
					BaseUser.saveUserId(
							getApplicationContext(), uid);
					/** 获取用户资料 */
					UrlBuilder builder = new UrlBuilder(
							UserRegisterActivity.this.getApplicationContext());
					builder.setRequestUrl(AppUtils.getAppRequestUrl());
					builder.addParameter("Controller", "PUsers");
					builder.addParameter("action", "Profile");
					// The profile request runs in the background, and its reply comes back to this
					// handler as MSG_OK_INFO.
					requsetInfo(builder, MSG_OK_INFO);

					// Result code 10 is set only on this success path.
					setResult(10);
					System.out.println("userregister finish!");
					UserRegisterActivity.this.finish();

				} else {
					popWindow.dismiss();
					Toast.makeText(UserRegisterActivity.this,
							R.string.findpswd_activity_input_register_fail,
							Toast.LENGTH_LONG).show();
				}

				break;
			case MSG_OK_INFO:
				String result_info = (String) msg.obj;

				if (result_info != null && !result_info.equals("")
						&& (result_info.startsWith("{") || result_info.startsWith("["))) {
					// Stored only when parsing yields an object.
					userinfo = JsonUtils.getGson().fromJson(result_info,
							UserInfo.class);
					if (userinfo != null) {
						User.setUserInfos(userinfo);
					}

				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Runs the built request on a pool thread and turns the outcome into exactly one handler
	 * message. That message is msg_what with the reply text on success, MSG_TIME_OUT on any
	 * exception, or MSG_NOT_NET when no connection is seen before sending. Exceptions of every
	 * kind are reported as a timeout.
	 */
	private void requsetInfo(final UrlBuilder builder, final int msg_what) {

		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// 检查网络是否连接
				if (NetRequest.isNetworkConnected(UserRegisterActivity.this)) {

					try {
						/** 请求数据 */
						String data = NetRequest.postStringData(builder);

						/** 判断请求数据 */
						Message msg = new Message();
						msg.what = msg_what;
						msg.obj = data;
						handler.sendMessage(msg);

					} catch (Exception e) {
						e.printStackTrace();
						/** 请求超时 */
						Message msg = new Message();
						msg.what = MSG_TIME_OUT;
						handler.sendMessage(msg);
					}

				} else {
					/** 网络未连接 */
					Message msg = new Message();
					msg.what = MSG_NOT_NET;
					handler.sendMessage(msg);

				}
			}
		});
	}

	/**
	 * Handles both title bar views, matched by view id.
	 */
	View.OnClickListener clicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.basetitlebar_left_bt:
				UserRegisterActivity.this.finish();
				break;

			case R.id.basetitlebar_right_text:
				// The agreement is checked before any field is read, so nothing is validated or
				// sent while it is off.
				if (!isSelect) {
					Toast.makeText(UserRegisterActivity.this,
							R.string.user_register_agree_protocol,
							Toast.LENGTH_LONG).show();
					return;
				}
				cellphone = userRegisterUsername.getText().toString();

				password = userRegisterPassword.getText().toString();
				inviteCode = userRegisterInvite.getText().toString();

				/** 隐藏输入法 */
				InputMethodManager imm = (InputMethodManager) UserRegisterActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard from the focused view's window before the overlay appears.
				imm.hideSoftInputFromWindow(UserRegisterActivity.this
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				/** 请求参数-->请求地址 */
				UrlBuilder builder = new UrlBuilder(UserRegisterActivity.this);
				builder.setRequestUrl(AppUtils.getAppRequestUrl());
				builder.addParameter("Controller", "PUsers");
				builder.addParameter("action", "Register");

				// The phone must be exactly 11 characters and must not have been flagged by the
				// last check. isUsernameError comes from the watcher and focus listener, not from
				// a fresh match here. Example: 13812345678 typed in full passes, while 1381234
				// fails on length.
				if (cellphone != null && !cellphone.equals("")
						&& cellphone.length() == 11 && !isUsernameError) {
					// 手机号不为空
					if (password != null && !password.equals("")) {
						// 密码不为空
						builder.addParameter(CELLPHONE, cellphone);
						builder.addParameter(PASSWORD, password);
						// The invite code is sent only when it is filled in.
						if (inviteCode != null && !inviteCode.equals("")) {
							builder.addParameter(INVITE_CODE, inviteCode);
						}
						// 发起请求
						requsetInfo(builder, MSG_OK);
						// The overlay is shown right after the request is queued; handler
						// dismisses it when the reply arrives.
						popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
					} else {
						Toast.makeText(UserRegisterActivity.this,
								R.string.findpswd_activity_input_password,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(UserRegisterActivity.this,
							R.string.findpswd_activity_input_phone_num,
							Toast.LENGTH_LONG).show();
				}
				break;

			default:
				break;
			}

		}
	};
}
