/*
 * Builds the app's main screen as a tab bar of fragment pages. The tabs come from a runtime list
 * of class names, or from a fixed set of four when that list is null or empty or building from it
 * throws. For a logged-in user it requests profile data and message ids on a thread pool and
 * passes the responses to a main-thread Handler. That Handler updates stored user info and the red
 * dot on the user-center tab. The dot is also set by a "userMessage" broadcast and cleared when
 * that tab is selected. A connectivity receiver, live only between onStart and onStop, shows a tip
 * on non-Wi-Fi connections, and Back must be pressed twice within two seconds to exit.
 */
package io.influx.app.watermelondiscount;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import io.influx.app.watermelondiscount.db.DBHelper;
import io.influx.app.watermelondiscount.model.User;
import io.influx.app.watermelondiscount.model.UserInfo;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.library.flurry.FlurryAnalyticsUtils;
import io.influx.library.influxadpush.AdPushPopupController;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.influxbase.BaseInfo;
import io.influx.library.influxbase.BaseUser;
import io.influx.library.influxchecktaber.CheckTaberController;
import io.influx.library.influxcheckupdate.CheckUpdateController;
import io.influx.library.influxextension.ExtensionUtils;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;
import io.influx.library.swaphandle.SwapHandle;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class MainActivity extends FragmentActivity implements SwapDeclare {
	
	/**
	 * Message codes sent from worker threads to the handler; MSG_OK and MSG_OK_MESSAGE_IDS carry
	 * the response body in obj, while the other two carry nothing and the handler ignores them.
	 */
	private static final int MSG_NOT_NET = 0;
	private static final int MSG_TIME_OUT = 1 ;
	private static final int MSG_OK = 2 ;
	private static final int MSG_OK_MESSAGE_IDS = 3 ;
	
	/**
	 * Key looked up in the stored main-activity params in onResume; its value is a tab tag to
	 * switch to.
	 */
	public static final String TAB_NAME = "tab_name";
	
	public static String TAB = "tab";
	public static int TAB_MARKET = 0;
	public static int TAB_USER =1;
	
	FragmentTabHost fTabHost;
	LayoutInflater inflater;
	private BroadcastReceiver br ;
	private BroadcastReceiver networkReceiver;
	/**
	 * Set by the first Back press and reset by a delayed runnable 2000 ms later; a second press
	 * while it is true exits the app.
	 */
	private boolean is2CallBack = false;
	
	private Map<String, Object> mainActivityParams;
	
	private UserInfo userInfo;
	
	/**
	 * Red-dot view inside the user-center tab indicator; it stays null when the dynamic list has
	 * no usercenteractivity entry, which is why the handler and the message receiver check it
	 * first.
	 */
	private TextView usercenter_message_text;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		inflater = LayoutInflater.from(this);
		fTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		fTabHost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);
		
		/** 采用动态的添加tab */
		boolean dynamicOk = false;
		// Each entry is a class name resolved below; a name that resolves to null is skipped
		// without adding a tab.
		List<String> list = CheckTaberController.getTabers();
		if (list != null) {
			try {
				if (list.size() > 0) {
					for (String s : list) {
						Class clazz = ExtensionUtils.getClassByName(
								getApplicationContext(), s);
						
						// A class whose tag matches none of the checks below gets an empty label.
						String tabNameText = "";
						if (clazz != null) {
							// The tag is the simple class name lowercased, e.g.
							// "a.b.MarketActivity" gives "marketactivity"; that tag selects the
							// drawable tab_<tag> by reflection, picks the label and becomes the
							// TabSpec tag.
							String tabStr = clazz.getName()
									.substring(
											clazz.getName().lastIndexOf(".") + 1,
											clazz.getName().length()).toLowerCase();
							Class rCla = Class.forName("io.influx.app.watermelondiscount.R$drawable") ;
							// getDeclaredField throws when no tab_<tag> drawable exists; the
							// exception leaves the loop for the catch, and tabs added so far are
							// then removed by the static path.
							Field field = rCla.getDeclaredField("tab_"+tabStr) ;
							
							if (tabStr.equals("marketactivity")) {
								tabNameText = getString(R.string.main_activity_tab_discount_tx);
							}
							if (tabStr.equals("usercenteractivity")) {
								tabNameText = getString(R.string.main_activity_tab_user_tx);
							}
							if (tabStr.equals("fingerearningmainpage")) {
								tabNameText = getString(R.string.main_activity_tab_fingerearning_tx);
							}
							if (tabStr.equals("communityactivity")) {
								tabNameText = getString(R.string.main_activity_tab_community_tx);
							}
							if (tabStr.equals("lotteryactivity")) {
								tabNameText = getString(R.string.main_activity_tab_lottery_tx);
							}
							if (tabStr.equals("specialactivity")) {
								tabNameText = getString(R.string.main_activity_tab_special_tx);
							}
							
							View tabwidget = inflater.inflate(
									R.layout.tabwidget_item, null);
							ImageView tabwidget_img = (ImageView) tabwidget
									.findViewById(R.id.tabwidget_item_img);
							tabwidget_img.setImageResource(field.getInt(rCla));
							
							TextView tab_name = (TextView) tabwidget
									.findViewById(R.id.tabwiget_item_text);
							tab_name.setText(tabNameText);
							
							if (tabStr.equals("usercenteractivity")) {
								usercenter_message_text = (TextView) tabwidget.findViewById(R.id.usercenter_message_text);
							}

							
							TabHost.TabSpec tab_market = fTabHost.newTabSpec(tabStr)
									.setIndicator(tabwidget);
							fTabHost.addTab(tab_market,
									clazz, null);
						}
					}
					// Reached only when the whole loop finishes, even if no class resolved and so
					// no tab was added.
					dynamicOk = true ;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		/** 采用静态 固定tabs */
		if (!dynamicOk) {
			// Removes any tabs a failed dynamic pass left behind, so the fixed set is not appended
			// after them.
			fTabHost.clearAllTabs();
			View tabwidget_market = inflater.inflate(
					R.layout.tabwidget_item, null);
			ImageView tabwidget_market_img = (ImageView) tabwidget_market
					.findViewById(R.id.tabwidget_item_img);
			tabwidget_market_img.setImageResource(R.drawable.tab_marketactivity);
			TextView tab_market_name = (TextView) tabwidget_market
					.findViewById(R.id.tabwiget_item_text);
			tab_market_name.setText(R.string.main_activity_tab_discount_tx);
			TabHost.TabSpec tab_market = fTabHost.newTabSpec("marketactivity")
					.setIndicator(tabwidget_market);
			fTabHost.addTab(tab_market, MarketActivity.class,
					null);
			
			View tabwidget_lott = inflater.inflate(
					R.layout.tabwidget_item, null);
			ImageView tabwidget_lott_img = (ImageView) tabwidget_lott
					.findViewById(R.id.tabwidget_item_img);
			tabwidget_lott_img.setImageResource(R.drawable.tab_lotteryactivity);
			TextView tab_lott_name = (TextView) tabwidget_lott
					.findViewById(R.id.tabwiget_item_text);
			tab_lott_name.setText(R.string.main_activity_tab_lottery_tx);
			TabHost.TabSpec tab_lott = fTabHost.newTabSpec("lotteryactivity")
					.setIndicator(tabwidget_lott);
			fTabHost.addTab(tab_lott, LotteryActivity.class,
					null);
			
			View tabwidget_spec = inflater.inflate(
					R.layout.tabwidget_item, null);
			ImageView tabwidget_spec_img = (ImageView) tabwidget_spec
					.findViewById(R.id.tabwidget_item_img);
			tabwidget_spec_img.setImageResource(R.drawable.tab_specialactivity);
			TextView tabSpecName = (TextView) tabwidget_spec
					.findViewById(R.id.tabwiget_item_text);
			tabSpecName.setText(R.string.main_activity_tab_special_tx);
			TabHost.TabSpec tab_spec = fTabHost.newTabSpec("specialactivity")
					.setIndicator(tabwidget_spec);
			fTabHost.addTab(tab_spec, SpecialActivity.class,
					null);
			
			View tabwidget_user = inflater.inflate(
					R.layout.tabwidget_item, null);
			ImageView tabwidget_user_img = (ImageView) tabwidget_user
					.findViewById(R.id.tabwidget_item_img);
			tabwidget_user_img.setImageResource(R.drawable.tab_usercenteractivity);
			TextView tab_user_name = (TextView) tabwidget_user
					.findViewById(R.id.tabwiget_item_text);
			tab_user_name.setText(R.string.main_activity_tab_user_tx);
			usercenter_message_text = (TextView) tabwidget_user
					.findViewById(R.id.usercenter_message_text);
			TabHost.TabSpec tab_user = fTabHost.newTabSpec("usercenteractivity")
					.setIndicator(tabwidget_user) ;
			fTabHost.addTab(tab_user, UserCenterActivity.class,
					null);
		}
		
		// Selects whichever tab was added first.
		fTabHost.setCurrentTab(0);
		fTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				/** 若是登陆了，并且点击了个人中心tab，那么需要去掉“消息红点提示” */
				if (BaseUser.isLogin(getApplicationContext())) {
					// Works because both build paths use the lowercased class name
					// "usercenteractivity" as this tab's tag.
					if (tabId.equals("usercenteractivity")) {
						/** 更新表记录 */
						User.updateTabNewTip(getApplicationContext(), "0");
						/** 隐藏红点 */
						usercenter_message_text.setVisibility(View.GONE) ;
					}
				}
				/** 切换tab统计事件 */
				// the event strings are flurry_<tag>; the bare tag was looked up and found none
				int id = ExtensionUtils.getResId("flurry_" + tabId, "string") ;
				// A result of 0 means no such string resource, so tabs without one log no event.
				if (id != 0) {
					FlurryAnalyticsUtils.getInstance().addEvent(getResources().getString(id));
				}
			}
		});
		
		// Logged once at startup under the market name, whichever tab is actually first.
		FlurryAnalyticsUtils.getInstance().addEvent(R.string.flurry_marketactivity);
		
		
		if (BaseUser.isLogin(getApplicationContext())) {
			logInUser(); // 刷新用户的最新数据
			// Both requests run only for a logged-in user; their results arrive later through the
			// handler.
			getNewMessage(); // 获取用户最新消息
		}
		if (! CheckUpdateController.check(getApplicationContext())) {
			// The ad popup is attempted only when the update check returns false.
			AdPushPopupController.popupAdController(getApplicationContext());
		}
		
		/** 个人中心：若收到新消息的广播那么就显示红点 */
		IntentFilter intentFilter = new IntentFilter() ;
		intentFilter.addAction("userMessage") ;
		br = new UserMessageBroadCastReceicer() ;
		// Registered here and unregistered in onDestroy, so it keeps receiving while the activity
		// is stopped, unlike the network receiver.
		registerReceiver(br, intentFilter);
		
		// Created once; registration is paired with onStart/onStop so each start registers it and
		// each stop unregisters it.
		networkReceiver = new netWorkChangedBroadCastReceicer();
		
		// Shows the tip once at creation; later connectivity broadcasts repeat it through the
		// receiver.
		networkConnectTips();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		IntentFilter intentFilter = new IntentFilter() ;
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION) ;
		registerReceiver(networkReceiver, intentFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		unregisterReceiver(networkReceiver);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (is2CallBack) {
				// Finishes every activity in the shared list before killing the process.
				for (Activity ac : BaseActivity.activityList) {
					ac.finish();
				}
				android.os.Process.killProcess(android.os.Process.myPid());
				return true;
			} 
			is2CallBack = true;
			Toast.makeText(this, R.string.main_activity_onkeydown_exit_tx,
					Toast.LENGTH_SHORT).show();
			// Created on the main thread, so the reset runs there as well.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					is2CallBack = false;
				}
			}, 2000);
			return true;
		}
		// Back is consumed above; every other key code goes to the default key handling.
		return super.onKeyDown(keyCode, event);
	}
	
	/** 通过Controller获取用户最新信息 */
	private void logInUser() {
		// The request is posted from this pool task, and requsetService posts it again as a second
		// pool task.
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				UrlBuilder builder = new UrlBuilder(MainActivity.this) ;
				builder.setRequestUrl(AppUtils.getAppRequestUrl()) ;
				builder.addParameter("Controller", "PUsers") ;
				builder.addParameter("action", "Profile") ;
				
				// MSG_OK routes the response to the profile branch of the handler.
				requsetService(builder, MSG_OK) ;
			}
		});
	}
	
	/**
	 * Builds the request on the calling thread; requsetService moves the network call off it.
	 */
	private void getNewMessage() {
		UrlBuilder builder = new UrlBuilder(this) ;
		builder.setRequestUrl(AppUtils.getAppRequestUrl()) ;
		builder.addParameter("Controller", "PNotify") ;
		builder.addParameter("action", "Ids") ;
		
		requsetService(builder, MSG_OK_MESSAGE_IDS);
	}
	
	/**
	 * Runs the request on the pool and reports through the handler: the body with msg_what on
	 * success, MSG_TIME_OUT on any exception, MSG_NOT_NET when offline.
	 */
	private void requsetService(final UrlBuilder urlBuilder,
			final int msg_what) {
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			public void run() {
				if (NetRequest.isNetworkConnected(MainActivity.this)) {
					try {
						String data = NetRequest.postStringData(urlBuilder);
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
	 * Created on the main thread during construction, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MainActivity.MSG_OK:
				/** 若返回的是json则更新用户信息 */
				String result_info = (String) msg.obj;
				// Only bodies starting with "{" or "[" are parsed; null, empty or other text
				// leaves the stored user info unchanged.
				if (result_info != null && !result_info.equals("")
						&& (result_info.startsWith("{") || result_info.startsWith("["))) {
				
					userInfo = JsonUtils.getGson().fromJson(result_info, UserInfo.class) ;
				
					User.setUserInfos(userInfo); // 更新数据
				}
				
				break;
				
			case MainActivity.MSG_OK_MESSAGE_IDS:
				String idsJson = (String) msg.obj ;
				System.out.println("ids : "+idsJson);
				/** 处理新的消息id，并且判断 个人中心tab是否显示红点 */
				User.handleNesMsg(getApplicationContext(), idsJson);
				
				// The ids are passed to handleNesMsg before the stored tip flag is read; the dot
				// shows only when that flag equals "1", and updateHasClickMsg then gets the same
				// ids.
				if (usercenter_message_text != null) {
					if (User.getTabNewTip(getApplicationContext()).equals("1")) {
						usercenter_message_text.setVisibility(View.VISIBLE);
					} else {
						usercenter_message_text.setVisibility(View.GONE);
					}
				}
				
				User.updateHasClickMsg(getApplicationContext(), idsJson);
				
				break;
				
			// Offline and failed requests are dropped without any message to the user.
			case MainActivity.MSG_NOT_NET:
				break;
			case MainActivity.MSG_TIME_OUT:
				break;
			}
		}
	};
	
	private class UserMessageBroadCastReceicer extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only "true" or "false" change the dot, when the User tab has one. A missing or
			// different value leaves it as it is.
			String result = intent.getExtras().getString("hasNewMsg") ;
			if (result != null && usercenter_message_text != null) {
				if (result.equals("true")) { // 有新消息
					System.out.println("广播收到有新的消息， 显示红点") ;
					
					usercenter_message_text.setVisibility(View.VISIBLE);
				} else if (result.equals("false")){ // 没有新消息
					usercenter_message_text.setVisibility(View.GONE);
				}
			}
			
		}
		
	}
	
	private class netWorkChangedBroadCastReceicer extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter admits only this action; this check repeats it before showing the tip.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				networkConnectTips();
			}
		}
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		/** 不调用 super方法，不保存tab状态 */
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		/** 若参数中指定了tab，则切换到该tab并清空参数 */
		try {
			// Re-read on every resume, so a tab tag stored while the activity was in the
			// background takes effect when it returns.
			mainActivityParams = BaseInfo.getMainActivityCurrentParams(getApplicationContext());
			if (mainActivityParams != null && mainActivityParams.get(TAB_NAME) != null) {
				String tagName = mainActivityParams.get(TAB_NAME).toString();
				fTabHost.setCurrentTabByTag(tagName);

				// Clearing and saving the params makes a requested tab switch apply only once.
				mainActivityParams.clear();
				BaseInfo.updateMainActivityParams(getApplicationContext(), mainActivityParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the shared database helper and the message receiver when this activity is
		// destroyed.
		DBHelper.getInstance().close();
		unregisterReceiver(br);
	}

	@Override
	public boolean needPreLogin() {
		// Returns false for the SwapDeclare contract.
		return false;
	}

	@Override
	public List<SwapDeclareBean> getDeclares() {
		// Returns null; no declarations are provided.
		return null;
	}
	
	private void networkConnectTips() {
		// The tip shows only when a connection exists and it is not Wi-Fi; offline or on Wi-Fi
		// nothing appears.
		if (NetRequest.isNetworkConnected(this) && !NetRequest.isWifiConnected(this)) {
			Toast toast = new Toast(this) ;
			// Centred with zero offsets, using a custom layout instead of text.
			toast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL, 0, 0) ;
			toast.setDuration(Toast.LENGTH_SHORT) ;
			
			LayoutInflater inflater = LayoutInflater.from(this) ;
			View view = inflater.inflate(R.layout.main_activity_network_switch_dialog, null) ;
			
			toast.setView(view) ;
			toast.show() ;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		/** 注册成功后跳转到注册成功页面 */
		if (resultCode == 10) {
			// Triggered by result code 10 from any started activity, whatever the requestCode.
			SwapHandle.startActivity(this, UserRegisterSuccessActivity.class) ;
		}
	}
	
}
