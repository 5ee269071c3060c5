/*
 * Keeps one shared helper that forwards sessions and events to FlurryAgent, using an API key read
 * from the app's properties on first access. Every public tracking method does nothing while the
 * key is null, and swallows any exception thrown inside it, so analytics failures never reach the
 * caller. Sessions should be started and stopped with the same lifecycle context.
 */
package io.influx.library.flurry;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import io.influx.library.influxappinfo.AppInfo;
import io.influx.library.influxbase.BaseApplication;
import io.influx.library.influxextension.ExtensionUtils;

/**
 * flurry事件统计单例
 * 
 */
public class FlurryAnalyticsUtils {
	private volatile static FlurryAnalyticsUtils instance = null;
	/**
	 * 项目上下文
	 */
	private BaseApplication context;
	/**
	 * app信息维护对象
	 */
	private AppInfo appInfo;
	/**
	 * flurry ApiKey
	 */
	private String mApiKey;

	/**
	 * Synchronized so only one instance is ever built; the key is copied from the "flurry_api_key"
	 * property once, so a later key has to be set through setmApiKey.
	 */
	public synchronized static FlurryAnalyticsUtils getInstance() {
		if (instance == null) {
			instance = new FlurryAnalyticsUtils();
			instance.context = BaseApplication.getInstance();
			instance.appInfo = AppInfo.getInstance(instance.context);
			String flurry_api_key = (String) instance.appInfo.getProperties().get("flurry_api_key");
			if(flurry_api_key != null){
				instance.setmApiKey(flurry_api_key);
			}
		}
		return instance;
	}

	/**
	 * get flurry api key
	 * @return flurry ApiKey
	 */
	public String getmApiKey() {
		return mApiKey;
	}
	
	/**
	 * 设置flurry ApiKey
	 * @param mApiKey
	 */
	public void setmApiKey(String mApiKey) {
		this.mApiKey = mApiKey;
	}

	/**
	 * 开启flurry统计
	 * @param context 调用该方法必须传递周期内的context对象
	 */
	public void StartSession(Context context) {
		try{
			if (mApiKey != null) {
				FlurryAgent.onStartSession(context, mApiKey);
			}
		}catch(Exception e){
			
		}
	}

	/**
	 * 关闭flurry统计
	 * @param context 调用该方法必须传递周期内的context对象
	 */
	public void StopSession(Context context) {
		try{
			if (mApiKey != null) {
				FlurryAgent.onEndSession(context);
			}
		}catch(Exception e){
			
		}
	}

	/**
	 * 添加一个事件,类名的格式只支持Java类名
	 * @param clazz 需要将类名拼接到添加的事件
	 */
	public void addEvent(Class clazz) {
		try {
			if (mApiKey != null && clazz != null && clazz.getName() != null) {
				String resName = null;
				// Classes in the app's own package use only their simple name, e.g.
				// com.app.ui.MainActivity in package com.app gives MainActivity; other classes
				// keep the full name with dots turned into underscores, e.g. org.lib.Foo gives
				// org_lib_Foo.
				if (clazz.getName().startsWith(appInfo.getPackageInfo().packageName)) {
					resName = clazz.getName().substring(clazz.getName().lastIndexOf(".") + 1);
				} else {
					resName = clazz.getName().replace(".", "_");
				}
				if(resName != null && !resName.equals("")){
					resName = "flurry_"+resName;
				}
				// A string resource named after the prefixed name, such as flurry_MainActivity,
				// supplies the event text when it exists; a zero id means no such resource, so the
				// derived name itself is sent instead.
				int resId = ExtensionUtils.getResId(resName, "string");
				if(resId != 0){
					String tag = context.getResources().getString(resId);
					FlurryAgent.onEvent(tag);
				}else{
					FlurryAgent.onEvent(resName);
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 添加一个事件
	 * @param StringId 该事件对应的strings中该项的id
	 */
	public void addEvent(int StringId){
		try {
			if (mApiKey != null) {
				FlurryAgent.onEvent(context.getResources().getString(StringId));
			}
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * 添加一个事件
	 * @param msg 事件的自定义名称
	 */
	public void addEvent(String msg) {
		try {
			if (mApiKey != null) {
				FlurryAgent.onEvent(msg);
			}
		} catch (Exception e) {
		}
	}
}
