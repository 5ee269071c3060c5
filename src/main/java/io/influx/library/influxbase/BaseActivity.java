/*
 * Base activity that tracks live instances and reports lifecycle events to Flurry analytics. It
 * starts a session on start, logs its class as a page event on each resume and stops the session
 * on stop.
 */
package io.influx.library.influxbase;

import android.app.Activity;
import android.os.Bundle;

import io.influx.library.flurry.FlurryAnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 只用于本library，作为library内基础的Activity
 */

public class BaseActivity extends Activity {

	/**
	 * Shared by every subclass; an instance is held from onCreate until onDestroy, so the list
	 * holds activities not yet destroyed.
	 */
	public static final List<Activity> activityList = new ArrayList<Activity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activityList.add(this);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		activityList.remove(this);
		super.onDestroy();
	}
	
	/* 发送页面跳转事件 */
	@Override
	protected void onResume() {
		super.onResume();
		FlurryAnalyticsUtils.getInstance().addEvent(getClass());
	}
	/* 统计应用启动数据 */
    @Override
    protected void onStart() {
        super.onStart();
        FlurryAnalyticsUtils.getInstance().StartSession(this);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        FlurryAnalyticsUtils.getInstance().StopSession(this);
    }

}
