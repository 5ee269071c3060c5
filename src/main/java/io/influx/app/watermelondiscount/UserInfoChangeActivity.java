/*
 * Shows the signed-in user's profile for editing (nickname, gender, birthday, avatar) and links to
 * gold help, address, password, cache clearing and logout. onCreate fills the form from the cached
 * User info and wires each row to a bottom popup or another screen. Save sends an UpdateProfile
 * request, and a chosen or captured photo goes through a crop activity to an UpdateAvator upload.
 * Each network call runs on the thread pool and posts a MSG_ code to one Handler, where all
 * toasts, cache updates and finishing happen. A successful save or upload then fetches Profile,
 * and that reply replaces the cached User info.
 */
package io.influx.app.watermelondiscount;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import io.influx.app.watermelondiscount.model.User;
import io.influx.app.watermelondiscount.model.UserInfo;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.app.watermelondiscount.utils.ImageCilpTool;
import io.influx.app.watermelondiscount.view.SeletePopWindow;
import io.influx.app.watermelondiscount.view.UserInfoChangeBrithdayPop;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.influxbase.BaseUser;
import io.influx.library.influxbase.BaseWarnLogInDialog;
import io.influx.library.influximageutil.ImageLoaderUtil;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.influxweb.WebParams;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;
import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用户信息界面
 * 
 * @ClassName: UserInfoChangeActivity
 * 
 */
public class UserInfoChangeActivity extends BaseActivity implements SwapDeclare {

	private View view;
	private Context context;
	private TextView userinfochange_title, saveBt;
	private ImageButton userinfochange_back;

	private UserInfo userinfo;

	private ImageButton change_head_imgbt;
	private EditText change_name_et;
	private TextView change_sex_selete;
	private View change_mysex_img;
	private View change_mybirthday_img;
	private TextView change_birthday_selete;
	private View change_changepassword;
	private View change_logout;
	private View clearCacheView;

	private View changeAddressView;
	private View myGoldView;
	private TextView myGoldSum;

	private SeletePopWindow sexPopWindow;
	private SeletePopWindow imgPopWindow;
	private SeletePopWindow logoutPopWindow;
	private UserInfoChangeBrithdayPop brithdayPopView;

	/**
	 * Query parameter keys for the nickname, gender and birthday values that setUserChangeInfo
	 * sends.
	 */
	private String NICKNAME = "nickname";
	private String GENDER = "gender";
	private String BIRTHDAY = "birthday";
	/**
	 * Read from the "ok_back_to_main" extra. When true, a parsed save reply sends the user to the
	 * main activity instead of updating the cache and finishing here.
	 */
	private boolean okBackToMain = false;

	/**
	 * Handler codes: 0 to 4 are request results and timeouts, 10 and 11 mean no network, and 20 to
	 * 22 belong to the follow-up Profile fetch. requsetUserChangeInfo picks the avatar variants
	 * only when it is called with MSG_OK_SEND_AVATOR.
	 */
	private static final int MSG_SEND_AVATOR_TIME_OUT = 0;
	private static final int MSG_CHANGEINFO_TIME_OUT = 1;
	private static final int MSG_OK_INFO = 2;
	private static final int MSG_OK_AVATOR = 3;

	private static final int MSG_OK_SEND_AVATOR = 4;

	private static final int MSG_SEND_AVATOR_NOT_NET = 10;

	private static final int MSG_CHANGEINFO_NOT_NET = 11;

	private static final int MSG_USERINFO_OK = 20;

	private static final int MSG_USERINFO_TIME_OUT = 21;

	private static final int MSG_USERINFO_NOT_NET = 22;

	/**
	 * Path of the file the camera writes its photo into. onActivityResult reads it back from this
	 * same path before cropping.
	 */
	private String temp_headimg;

	// 拍照并将图片保存到手机
	static final int TAKE_IMAGE_HEAD_CAM = 1;

	// 获取裁剪后的图片
	static final int CROP_IMAGE_HEAD_CAM = 2;

	// 从相册选取图片并显示到裁剪界面
	static final int TAKE_IMAGE_HEAD_PIC = 3;

	static final int CROP_IMAGE_HEAD_PIC = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept because it anchors every popup and receives the focus-stealing
		// touch listener.
		view = LayoutInflater.from(this).inflate(R.layout.userinfo_change_activity, null);
		setContentView(view);

		context = this;

		temp_headimg = Environment.getExternalStorageDirectory().getPath() + File.separator + "temphead.jpg";
		okBackToMain = getIntent().getBooleanExtra("ok_back_to_main", false);

		// Must run before saveBt gets its listener further down, because this call is what assigns
		// saveBt.
		intiTitleBar();
		// A touch on empty space makes the root focusable and focused, which pulls focus off the
		// name field.
		view.setOnTouchListener(focusontouch);
		change_head_imgbt = (ImageButton) findViewById(R.id.change_head_imgbt);
		change_head_imgbt.setOnClickListener(clicklistener);
		change_name_et = (EditText) findViewById(R.id.change_name_et);

		change_sex_selete = (TextView) findViewById(R.id.change_sex_selete);
		change_sex_selete.setOnClickListener(clicklistener);

		change_birthday_selete = (TextView) findViewById(R.id.change_birthday_selete);
		change_birthday_selete.setOnClickListener(clicklistener);

		change_mysex_img = findViewById(R.id.change_mysex_img);
		change_mybirthday_img = findViewById(R.id.change_mybirthday_img);

		change_changepassword = findViewById(R.id.change_changepassword);
		change_changepassword.setOnClickListener(clicklistener);

		changeAddressView = findViewById(R.id.change_change_address);
		changeAddressView.setOnClickListener(clicklistener);

		change_logout = findViewById(R.id.change_logout);
		change_logout.setOnClickListener(clicklistener);

		myGoldView = findViewById(R.id.change_mygold);
		myGoldSum = (TextView) findViewById(R.id.change_mygold_num);
		myGoldView.setOnClickListener(clicklistener);

		// When no user is cached, userinfo stays null, the form stays blank and the birthday popup
		// below uses its default constructor.
		if (User.getUserInfos() != null) {
			userinfo = User.getUserInfos();
			initUserInfo(userinfo);
		}

		saveBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setUserChangeInfo();
			}
		});

		imgPopWindow = new SeletePopWindow(context, imgItemsOnClick, 0);
		sexPopWindow = new SeletePopWindow(context, sexItemsOnClick, 1);
		logoutPopWindow = new SeletePopWindow(context, logoutItemsOnClick, 3);

		// A birthday of at least eight characters is split on "-" to preselect the picker. For
		// example, "1990-5-3" gives year 1990, month 5 and day 3. Null or shorter values fall to
		// the else branch.
		if (userinfo != null && userinfo.getBirthday() != null && userinfo.getBirthday().length() >= 8) {
			String[] birthday = userinfo.getBirthday().split("-");
			int year = Integer.parseInt(birthday[0]);
			int month = Integer.parseInt(birthday[1]);
			int day = Integer.parseInt(birthday[2]);

			brithdayPopView = new UserInfoChangeBrithdayPop(context, year, month, day, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both branches confirm the same way: the picked date becomes the birthday
					// label, the unset marker is hidden and the popup closes. The label text is
					// what setUserChangeInfo later sends.
					String date = brithdayPopView.getSeleteDate();
					UserInfoChangeActivity.this.change_mybirthday_img.setVisibility(View.GONE);
					change_birthday_selete.setText(date);

					brithdayPopView.dismiss();
				}
			});

		} else {
			brithdayPopView = new UserInfoChangeBrithdayPop(context, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String date = brithdayPopView.getSeleteDate();
					UserInfoChangeActivity.this.change_mybirthday_img.setVisibility(View.GONE);
					change_birthday_selete.setText(date);

					brithdayPopView.dismiss();
				}
			});

		}

		clearCacheView = findViewById(R.id.clear_cache_rl);
		clearCacheView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming clears only the image loader's disk cache and then closes the dialog.
				// Cancel is left to the dialog's own handling.
				final BaseWarnLogInDialog dialog = new BaseWarnLogInDialog(UserInfoChangeActivity.this);
				dialog.show();
				dialog.setTitle(R.string.userinfo_change_clear_cache_dialog_title);
				dialog.setContentText(R.string.userinfo_change_clear_cache_dialog_context);
				dialog.setCancelText(R.string.userinfo_change_clear_cache_dialog_cancel);
				dialog.setDoneText(R.string.userinfo_change_clear_cache_dialog_sure);
				dialog.setDoneOnclick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageLoaderUtil.getInstance().getImageLoader().clearDiskCache();
						Toast.makeText(UserInfoChangeActivity.this, R.string.userinfo_change_clear_cache_done, Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				});
			}
		});

	}

	/*
	 * 初始化用户信息
	 */
	private void initUserInfo(UserInfo userinfo) {
		// The gold count is read from the field rather than the parameter, and onCreate passes
		// that same object. Gender "0" shows man and "1" shows woman. Any other non-empty code
		// leaves the label untouched but still hides the marker, while null or empty shows it.
		if (userinfo != null) {
			myGoldSum.setText(this.userinfo.getGold());
			change_name_et.setText(userinfo.getNickname());
			if (userinfo.getGender() != null && userinfo.getGender().length() > 0) {
				if (userinfo.getGender().equals("0")) {
					change_sex_selete.setText(R.string.userinfo_change_sex_man);
				} else if (userinfo.getGender().equals("1")) {
					change_sex_selete.setText(R.string.userinfo_change_sex_woman);
				}
				change_mysex_img.setVisibility(View.GONE);
			} else {
				change_mysex_img.setVisibility(View.VISIBLE);
			}

			// Only an exact empty string counts as an unset birthday here. Any other value,
			// including a short one, is shown as is.
			if ("".equals(userinfo.getBirthday())) {
				change_mybirthday_img.setVisibility(View.VISIBLE);
			} else {
				change_birthday_selete.setText(userinfo.getBirthday());
				change_mybirthday_img.setVisibility(View.GONE);
			}

			setAvatorImage(userinfo.getAvator());
		}

	}

	private void setAvatorImage(String url) {
		// Requests the image at half the user-center avatar width, so a 160 px dimension asks for
		// 80 px, with usericon_2x as the placeholder.
		int avatorWidth = getResources().getDimensionPixelSize(R.dimen.usercenter_avator_width) / 2;
		ImageLoaderUtil.getInstance().getImageLoader()
				.displayImage(url, change_head_imgbt, ImageLoaderUtil.getInstance().getOptioin(R.drawable.usericon_2x, avatorWidth, 0));
	}

	private void intiTitleBar() {
		userinfochange_back = (ImageButton) findViewById(R.id.basetitlebar_left_bt);
		userinfochange_title = (TextView) findViewById(R.id.basetitlebar_centre_title);

		saveBt = (TextView) findViewById(R.id.basetitlebar_right_text);
		saveBt.setText(R.string.userinfo_change_activity_save_tx);
		saveBt.setVisibility(View.VISIBLE);

		userinfochange_back.setImageResource(R.drawable.btnback_ipad_2x);
		userinfochange_title.setText(R.string.userinfo_change_activity_title);

		userinfochange_back.setOnClickListener(clicklistener);

	}

	/**
	 * One listener serves the back button and every form row, dispatching on the clicked view's
	 * id. Ids it does not know fall through to default and do nothing.
	 */
	View.OnClickListener clicklistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.basetitlebar_left_bt:
				finish();
				break;
			case R.id.change_head_imgbt:
				imgPopWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

				break;
			case R.id.change_sex_selete:
				sexPopWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

				break;
			case R.id.change_birthday_selete:
				brithdayPopView.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

				break;
			case R.id.change_mygold:
				// Builds the gold help URL with PMobile, GoldHelp and iswap=1, wraps it in titled
				// WebParams and passes it under "params_tag" to SwapHandle, which is also the
				// target activity.
				UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
				urlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
				urlBuilder.addParameter("Controller", "PMobile");
				urlBuilder.addParameter("action", "GoldHelp");
				urlBuilder.addParameter("iswap", "1");
				WebParams webParams = new WebParams(urlBuilder.getFullUrl());
				webParams.setTitle(getResources().getString(R.string.user_signin_gold_detail));
				SwapParamBean adb = new SwapParamBean("params_tag", webParams);
				SwapHandle.startActivity(UserInfoChangeActivity.this, SwapHandle.class, adb);
				break;
			case R.id.change_change_address:
				SwapHandle.startActivity(UserInfoChangeActivity.this, UserAddressActivity.class);
				break;
			case R.id.change_changepassword:
				SwapHandle.startActivity(UserInfoChangeActivity.this, UserChangePswdActivity.class);

				break;
			case R.id.change_logout:
				logoutPopWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			default:
				break;
			}
		}
	};

	View.OnTouchListener focusontouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			view.setFocusable(true);
			view.setFocusableInTouchMode(true);
			view.requestFocus();
			// Returning true consumes the touch, so the root gets no further handling for it.
			return true;
		}
	};

	/*
	 * 监听点击操作
	 */

	OnClickListener logoutItemsOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the yes button logs out, closes the popup and finishes. Any other click leaves
			// the popup open.
			if (v.getId() == R.id.selete_logout_yes) {
				BaseUser.logOut(getApplicationContext());
				logoutPopWindow.dismiss();
				finish();
			}
		}

	};

	OnClickListener sexItemsOnClick = new OnClickListener() {

		// The label text itself holds the chosen gender, because setUserChangeInfo maps it back by
		// comparing against the same two strings. Any click closes the popup, but only the two
		// buttons change the label.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.selete_pop_bt1:
				change_sex_selete.setText(R.string.userinfo_change_sex_man);
				change_mysex_img.setVisibility(View.GONE);
				break;
			case R.id.selete_pop_bt2:
				change_sex_selete.setText(R.string.userinfo_change_sex_woman);
				change_mysex_img.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			sexPopWindow.dismiss();

		}
	};
	OnClickListener imgItemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			// The first button opens a content picker for any image type, and its URI comes back
			// in onActivityResult.
			case R.id.selete_pop_bt1:

				Intent inCropImgPic = new Intent(Intent.ACTION_GET_CONTENT);
				inCropImgPic.setType("image/*");
				startActivityForResult(inCropImgPic, TAKE_IMAGE_HEAD_PIC);
				break;
			case R.id.selete_pop_bt2:

				Intent inToCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The output file is attached only when external storage is mounted. Otherwise the
				// camera is started without an output path.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					inToCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(temp_headimg)));
				}
				startActivityForResult(inToCamera, TAKE_IMAGE_HEAD_CAM);

				break;
			default:
				break;
			}
			imgPopWindow.dismiss();
		}
	};



	/**
	 * 网络请求提交返回消息
	 */
	private Handler handler = new Handler() {
		// Created on the UI thread with the activity, so every branch below runs there even though
		// the requests post from pool threads.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SEND_AVATOR_TIME_OUT:
				Toast.makeText(UserInfoChangeActivity.this, R.string.userinfo_change_activity_timeout_tx, Toast.LENGTH_SHORT).show();
				break;

			case MSG_CHANGEINFO_TIME_OUT:
				Toast.makeText(UserInfoChangeActivity.this, R.string.userinfo_change_activity_timeout_tx, Toast.LENGTH_SHORT).show();
				break;

			case MSG_OK_INFO:

				String json = (String) msg.obj;
				System.out.println("json : " + json);

				// Only a non-empty reply that begins with a brace or bracket is parsed. It is read
				// as a flat string map, and its "msg" is always toasted.
				if (json != null && !json.equals("") && (json.startsWith("{") || json.startsWith("["))) {
					java.lang.reflect.Type type = new com.google.gson.reflect.TypeToken<Map<String, String>>() {
					}.getType();

					Map<String, String> jsonOK = JsonUtils.getGson().fromJson(json, type);
					String str = jsonOK.get("msg");
					String result = jsonOK.get("result");
					Toast.makeText(UserInfoChangeActivity.this, str, Toast.LENGTH_LONG).show();

					if (result.equals("1")) {
						requsetUserInfo();
					}

					// okBackToMain is checked before the result, so when set it returns to the
					// main activity for any result and skips the cache update. When it is not set
					// and the result is not "1", the screen stays open.
					if (UserInfoChangeActivity.this.okBackToMain) {
						AppUtils.backToMainActivity(getApplicationContext(), null);
					} else if ("1".equals(result)) {
						// The cached user, if any, is updated from the form only when the result is "1".
						// Gender maps back from the label: man to "0", woman to "1", and any other
						// label leaves it unchanged.
						if (User.getUserInfos() != null) {
							User.getUserInfos().setNickname(change_name_et.getText().toString());

							if (UserInfoChangeActivity.this.change_sex_selete.getText().toString().equals(getString(R.string.userinfo_change_sex_man))) {
								User.getUserInfos().setGender("0");
							} else if (UserInfoChangeActivity.this.change_sex_selete.getText().toString()
									.equals(getString(R.string.userinfo_change_sex_woman))) {
								User.getUserInfos().setGender("1");
							}
							User.getUserInfos().setBirthday(UserInfoChangeActivity.this.change_birthday_selete.getText().toString());
						}

						// A non-blank popup_gold opens the gold reward screen with that prompt and
						// the popup_button text, just before this screen finishes.
						String popup_gold = jsonOK.get("popup_gold");
						String popup_button = jsonOK.get("popup_button");
						if (popup_gold != null && !popup_gold.trim().equals("")) {
							SwapParamBean spb1 = new SwapParamBean("gold_prompt", popup_gold);
							SwapParamBean spb2 = new SwapParamBean("gold_button", popup_button);
							SwapHandle.startActivity(UserInfoChangeActivity.this, GoldAddSuccessActivity.class, spb1, spb2);
						}

						// RESULT_OK lets the caller know the profile changed.
						setResult(RESULT_OK);
						finish();
					}
				}

				break;
			case MSG_OK_AVATOR:

				// Points the cached avatar at the local temp file through a file URI, toasts "msg"
				// and sets RESULT_OK without finishing.
				String json_ava = (String) msg.obj;
				if (json_ava != null && !json_ava.equals("") && (json_ava.startsWith("{") || json_ava.startsWith("["))) {

					java.lang.reflect.Type type = new com.google.gson.reflect.TypeToken<Map<String, String>>() {
					}.getType();

					Map<String, String> jsonOK = JsonUtils.getGson().fromJson(json_ava, type);
					String str_ava = jsonOK.get("msg");
					User.getUserInfos().setAvator("file://" + temp_headimg);
					Toast.makeText(UserInfoChangeActivity.this, str_ava, Toast.LENGTH_LONG).show();
					setResult(RESULT_OK);
				}

				break;
			case MSG_OK_SEND_AVATOR: {
				String json_send_ava = (String) msg.obj;
				if (json_send_ava != null && !json_send_ava.equals("") && (json_send_ava.startsWith("{") || json_send_ava.startsWith("["))) {

					java.lang.reflect.Type type = new com.google.gson.reflect.TypeToken<Map<String, String>>() {
					}.getType();

					Map<String, String> jsonOK = JsonUtils.getGson().fromJson(json_send_ava, type);
					// Only "result" is read from the upload reply, and no message is shown to the
					// user.
					String str_send_ava = jsonOK.get("result");
					System.out.println("send avator--> " + str_send_ava);
					// A successful upload ("1") refreshes the whole profile from the server rather
					// than setting the avatar locally, and tells the caller to reload it.
					if (str_send_ava.equals("1")) {
						requsetUserInfo();
						setResult(RESULT_OK);
					}

				}
			}
				break;
			case MSG_SEND_AVATOR_NOT_NET:
				Toast.makeText(UserInfoChangeActivity.this, R.string.userinfo_change_activity_no_net_tx, Toast.LENGTH_SHORT).show();
				break;
			case MSG_CHANGEINFO_NOT_NET:
				Toast.makeText(UserInfoChangeActivity.this, R.string.userinfo_change_activity_no_net_tx, Toast.LENGTH_SHORT).show();
				break;
			case MSG_USERINFO_OK: {
				String json_info = (String) msg.obj;
				if (json_info != null && !json_info.equals("") && (json_info.startsWith("{") || json_info.startsWith("["))) {
					// The parsed profile replaces both the field and the global cache. The form is
					// not redrawn from it, and a null parse leaves the cache as it was.
					userinfo = JsonUtils.getGson().fromJson(json_info, UserInfo.class);
					if (userinfo != null) {
						User.setUserInfos(userinfo);
					}
				}
			}

				break;
			case MSG_USERINFO_NOT_NET: {
				Toast.makeText(UserInfoChangeActivity.this, R.string.userinfo_change_activity_no_net_tx, Toast.LENGTH_SHORT).show();
			}
				break;
			case MSG_USERINFO_TIME_OUT: {
				Toast.makeText(UserInfoChangeActivity.this, R.string.userinfo_change_activity_timeout_tx, Toast.LENGTH_SHORT).show();
			}
				break;
			default:
				break;
			}
		}
	};

	/*
	 * 提交个人信息请求
	 */
	void setUserChangeInfo() {
		String change_name = change_name_et.getText().toString();
		String change_sex;
		// Turns the gender label back into the server code: man gives "0", woman gives "1", and
		// anything else gives an empty string. All three fields are always sent, and the birthday
		// goes exactly as displayed.
		if (change_sex_selete.getText().toString().equals(getString(R.string.userinfo_change_sex_man))) {
			change_sex = "0";
		} else if (change_sex_selete.getText().toString().equals(getString(R.string.userinfo_change_sex_woman))) {
			change_sex = "1";
		} else {
			change_sex = "";
		}
		String change_birthday = change_birthday_selete.getText().toString();

		UrlBuilder builder = new UrlBuilder(context);
		builder.setRequestUrl(AppUtils.getAppRequestUrl());
		builder.addParameter("Controller", "PUsers");
		builder.addParameter("action", "UpdateProfile");
		builder.addParameter(NICKNAME, change_name);
		builder.addParameter(GENDER, change_sex.trim());
		builder.addParameter(BIRTHDAY, change_birthday);

		// Passing MSG_OK_INFO makes the worker use a plain POST and report failures with the
		// change-info codes.
		requsetUserChangeInfo(builder, MSG_OK_INFO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results from the camera, picker or crop are ignored. A camera result is read
		// from temp_headimg, not from the returned intent, and a picker result from its data URI.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_IMAGE_HEAD_CAM:
				File tempFile = new File(temp_headimg);
				startPhotoZoom(Uri.fromFile(tempFile));
				break;
			case CROP_IMAGE_HEAD_CAM:
				if (data != null) {
					getImageToView(data);
				}
				break;
			case TAKE_IMAGE_HEAD_PIC:
				startPhotoZoom(data.getData());
				break;
			default:
				break;
			}
		}
	}

	public void startPhotoZoom(Uri uri) {
		// Asks for a 1:1 crop scaled to 100 by 100 px, with return-data set so the bitmap comes
		// back in the "data" extra that getImageToView reads. Both sources report under
		// CROP_IMAGE_HEAD_CAM.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", false);
		startActivityForResult(intent, CROP_IMAGE_HEAD_CAM);
	}

	private void getImageToView(Intent data) {
		// The rounded copy is shown at once, before the server answers. The square cropped bitmap
		// is what gets uploaded, as PNG under the file field "avator".
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Bitmap head = ImageCilpTool.CilpRoundBitmap(photo);
			change_head_imgbt.setImageBitmap(head);

			UrlBuilder headBuilder = new UrlBuilder(context);
			headBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
			headBuilder.addParameter("Controller", "PUsers");
			headBuilder.addParameter("action", "UpdateAvator");
			headBuilder.setFileName("avator");
			headBuilder.setFileInputStream(Bitmap2InputStream(photo, 100));

			requsetUserChangeInfo(headBuilder, MSG_OK_SEND_AVATOR);
		}
	}

	public InputStream Bitmap2InputStream(Bitmap bm, int quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so Bitmap.compress ignores the quality value here. The whole encoded
		// image is held in memory as a byte array.
		bm.compress(Bitmap.CompressFormat.PNG, quality, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	/**
	 * 请求网络提交个人信息
	 * 
	 * @Title: requsetUserChangeInfo
	 * @param urlBuilder
	 * @param msg_what
	 * @return void
	 */
	private void requsetUserChangeInfo(final UrlBuilder urlBuilder, final int msg_what) {

		// msg_what selects both the transport and the error codes. MSG_OK_SEND_AVATOR uploads a
		// file and maps failures to the avatar codes, and any other value posts the form and maps
		// failures to the change-info codes. Any exception is reported as a timeout, and the reply
		// string is passed on even if it is null.
		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				if (NetRequest.isNetworkConnected(UserInfoChangeActivity.this)) {
					try {
						String data = null;
						if (msg_what == MSG_OK_SEND_AVATOR) {
							data = NetRequest.upLoadFile(urlBuilder);
						} else {
							data = NetRequest.postStringData(urlBuilder);
						}
						Message msg = new Message();
						msg.what = msg_what;
						msg.obj = data;
						handler.sendMessage(msg);

					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						if (msg_what == MSG_OK_SEND_AVATOR) {
							msg.what = MSG_SEND_AVATOR_TIME_OUT;
						} else {
							msg.what = MSG_CHANGEINFO_TIME_OUT;
						}
						handler.sendMessage(msg);
					}

				} else {
					Message msg = new Message();
					if (msg_what == MSG_OK_SEND_AVATOR) {
						msg.what = MSG_SEND_AVATOR_NOT_NET;
					} else {
						msg.what = MSG_CHANGEINFO_NOT_NET;
					}
					handler.sendMessage(msg);
				}
			}
		});

	}

	/**
	 * 请求网络更新本地用户信息
	 * 
	 * @Title: requsetUserInfo
	 * @Description: 请求网络更新用户信息
	 * @return void
	 */
	private void requsetUserInfo() {
		// Fetches PUsers/Profile on the pool and posts MSG_USERINFO_OK with the raw reply. An
		// exception becomes MSG_USERINFO_TIME_OUT, and no connection becomes MSG_USERINFO_NOT_NET.
		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				if (NetRequest.isNetworkConnected(UserInfoChangeActivity.this)) {
					try {
						UrlBuilder builder = new UrlBuilder(UserInfoChangeActivity.this);
						builder.setRequestUrl(AppUtils.getAppRequestUrl());
						builder.addParameter("Controller", "PUsers");
						builder.addParameter("action", "Profile");
						String data = NetRequest.postStringData(builder);

						Message msg = new Message();
						msg.what = MSG_USERINFO_OK;
						msg.obj = data;
						handler.sendMessage(msg);

					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = MSG_USERINFO_TIME_OUT;
						handler.sendMessage(msg);
					}

				} else {
					Message msg = new Message();
					msg.what = MSG_USERINFO_NOT_NET;
					handler.sendMessage(msg);
				}
			}
		});
	}

	@Override
	public boolean needPreLogin() {
		return true;
	}

	@Override
	public List<SwapDeclareBean> getDeclares() {
		// Declares the single "ok_back_to_main" Boolean parameter with default false, matching the
		// extra onCreate reads into okBackToMain.
		List<SwapDeclareBean> list = new ArrayList<SwapDeclareBean>();
		SwapDeclareBean swapDeclareBean = new SwapDeclareBean("ok_back_to_main", Boolean.class, false);

		list.add(swapDeclareBean);
		return list;
	}
}
