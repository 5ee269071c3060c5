/*
 * Static helpers shared across the app. One reads the request base URL from string resources once
 * and caches it. Another closes every tracked activity, after optionally recording which tab the
 * main screen should show. A read and write pair keeps a key in a private SharedPreferences file
 * to tell whether the app has started before.
 */
package io.influx.app.watermelondiscount.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import io.influx.app.watermelondiscount.R;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.influxbase.BaseApplication;
import io.influx.library.influxbase.BaseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 一些App中用到的工具方法和属性
 * 
 *
 */
public class AppUtils {

	private static String cacheUrl;
	
	public static String getAppRequestUrl() {
		// The first call reads R.string.app_request_url and keeps it, and later calls return the
		// cached value without touching resources.
		if (cacheUrl != null) {
			return cacheUrl;
		} else {
			cacheUrl = BaseApplication.getInstance().getString(R.string.app_request_url);
			return cacheUrl;
		}
	}

	/**
	 * 返回主页
	 * 
	 * @param context
	 * @param tagName
	 */
	public static void backToMainActivity(Context context, String tagName) {
		// A null tagName skips the parameter update, so the activities are only finished.
		if (tagName != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("tab_name", tagName);
			BaseInfo.updateMainActivityParams(context, params);
		}
		
		for (Activity ac : BaseActivity.activityList) {
			ac.finish();
		}
	}
	
	/**
	 * 用来跟踪是否是第一次启动程序
	 */
	private static final String WELCOME_PREFERENCES = "welcome_preferences";
	private static final String WELCOME_KEY = "welcome_key";
	/**
	 * 更新欢迎页面用户key，用来跟踪是否是第一次启动程序
	 * @param context
	 * @param welcomeKey
	 */
	public static void updateWelcomeKey(Context context, String welcomeKey) {
		SharedPreferences spf = context.getSharedPreferences(WELCOME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString(WELCOME_KEY, welcomeKey);
		// commit writes synchronously, so a getWelcomeKey call right after sees the new value.
		editor.commit();
	}
	
	/**
	 * 从存储数据中获得欢迎页key，判断是不是第一次启动程序
	 * @param context
	 */
	public static String getWelcomeKey(Context context) {
		SharedPreferences spf = context.getSharedPreferences(WELCOME_PREFERENCES, Context.MODE_PRIVATE);
		// Returns null when no key was ever stored, the case that marks a first launch.
		return spf.getString(WELCOME_KEY, null);
	}
}
