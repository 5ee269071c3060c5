package io.influx.library.influxbase;

import android.app.Application;

import io.influx.library.influxissuelog.CrashHandler;

/**
 * The app's Application: reachable from anywhere through getInstance(); it installs the crash log.
 */
public class BaseApplication extends Application {
	private static BaseApplication instance;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		CrashHandler.getInstance().init(this);
	}
}
