/*
 * Shows a guide after registration, with up to four buttons that the server configures. onCreate
 * binds the layout, closes the screen on a tap on the blank area or the escape button, and calls
 * requestData for the PUsers Guide action on a pool thread. The reply comes back to handler as
 * MSG_NAVIGATION. Its ITEMS list fills the buttons in order with a label, a colour and a start URL
 * that is opened before the screen closes.
 */
package io.influx.app.watermelondiscount;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.influxweb.WebParams;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;
import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserRegisterSuccessActivity extends BaseActivity implements
		SwapDeclare {
	private View view;

	private RelativeLayout blankRelativeLayout;
	private RelativeLayout contentRelativeLayout;
	private Button buttonEscape;
	private Button button1;
	private Button button2;
	private Button button3;
	private Button button4;

	/**
	 * Buttons in display order; the nth ITEMS entry goes to index n-1.
	 */
	private List<Button> buttonList;

	/**
	 * Only MSG_NAVIGATION is handled; timeout and no-network messages fall to default and leave
	 * the buttons as they are.
	 */
	protected static final int MSG_TIME_OUT = 1;
	protected static final int MSG_NOT_NET = 0;
	protected static final int MSG_NAVIGATION = 2;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case MSG_NAVIGATION:
				String resultJson = (String) msg.obj;
				System.out.println("json : " + resultJson);
				if (resultJson != null && !resultJson.equals("")
						&& (resultJson.startsWith("{") || resultJson.startsWith("["))) {
					// Expected shape: an object whose ITEMS key holds a list of string maps with
					// lable, class, color and startUrl. A reply that is not valid JSON is logged
					// and ignored.
					HashMap<String, ArrayList<HashMap<String, String>>> hashMap;
					try {
						hashMap = JsonUtils
							.getGson()
							.fromJson(
									resultJson,
									new TypeToken<HashMap<String, ArrayList<HashMap<String, String>>>>() {
									}.getType());
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						break;
					}
					ArrayList<HashMap<String, String>> navlist = hashMap
							.get("ITEMS");
					// i counts from 1, so the fifth item stops the loop before buttonList is
					// indexed past its end; any extra items are ignored. Example: six items fill
					// buttons 1 to 4.
					int i = 0;
					for (final HashMap<String, String> item : navlist) {
						System.out.println("lable : " + item.get("lable"));
						System.out.println("class : " + item.get("class"));
						i++;
						// 最多显示四个按钮
						if(i > 4){
							break;
						}
						Button button = buttonList.get(i-1);
						button.setVisibility(View.VISIBLE);
						button.setText(item.get("lable"));
						
						// The color is accepted with or without a leading '#'. The cast requires
						// each button's background to be a GradientDrawable; mutate() keeps the colour
						// to this button, as the four share one drawable's state.
						String c = item.get("color");
						if (c != null) {
							if (!c.startsWith("#")) {
								c = "#" + c;
							}
							GradientDrawable myGrad = (GradientDrawable) button
									.getBackground().mutate();
							myGrad.setColor(Color.parseColor(c));
						}
						
						// Captured per item so each button opens its own URL; an item without one
						// only closes the screen when tapped.
						final String startUrl = item.get("startUrl");
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								if (startUrl != null) {
									SwapParamBean spb = new SwapParamBean(
											"params_tag", new WebParams(
													startUrl));
									SwapHandle.startActivity(
											getApplicationContext(),
											SwapHandle.class, spb);
								}
								finish();
							}
						});
					}
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(this).inflate(
				R.layout.user_register_success_activity, null);
		setContentView(view);
		blankRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.user_register_success_blank_layout);
		blankRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		contentRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.user_register_success_content_layout);
		contentRelativeLayout.setOnClickListener(new View.OnClickListener() {
			// A click listener makes the content area clickable, so taps inside it are taken by
			// this view and do nothing, unlike taps on the blank area.
			@Override
			public void onClick(View v) {
				return;
			}
		});

		buttonEscape = (Button) view
				.findViewById(R.id.user_register_success_button_escape);
		buttonEscape.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		button1 = (Button) view
				.findViewById(R.id.user_register_success_button_1);

		button2 = (Button) view
				.findViewById(R.id.user_register_success_button_2);

		button3 = (Button) view
				.findViewById(R.id.user_register_success_button_3);

		button4 = (Button) view
				.findViewById(R.id.user_register_success_button_4);

		buttonList = new ArrayList<Button>();
		buttonList.add(button1);
		buttonList.add(button2);
		buttonList.add(button3);
		buttonList.add(button4);

		/** 请求参数-->请求地址 */
		UrlBuilder urlBuilder = new UrlBuilder(this);
		urlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
		urlBuilder.addParameter("Controller", "PUsers");
		urlBuilder.addParameter("action", "Guide");
		requestData(urlBuilder, MSG_NAVIGATION);
	}

	/**
	 * Runs the request on a pool thread and posts MSG_NAME with the reply text, MSG_TIME_OUT on
	 * any exception, or MSG_NOT_NET when no connection is seen.
	 */
	private void requestData(final UrlBuilder urlBuilder, final int MSG_NAME) {

		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// 检查网络是否连接
				if (NetRequest.isNetworkConnected(UserRegisterSuccessActivity.this)) {

					try {
						/** 请求数据 */
						String data = NetRequest.postStringData(urlBuilder);

						/** 判断请求数据 */
						Message msg = new Message();
						msg.what = MSG_NAME;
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

	@Override
	public boolean needPreLogin() {
		return true;
	}

	@Override
	public List<SwapDeclareBean> getDeclares() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The blank area gets this background while the screen is in the foreground, and onPause
		// replaces it with another value.
		blankRelativeLayout.setBackgroundColor(939524096);
	}

	@Override
	protected void onPause() {
		super.onPause();
		blankRelativeLayout.setBackgroundColor(16777215);
	}
}
