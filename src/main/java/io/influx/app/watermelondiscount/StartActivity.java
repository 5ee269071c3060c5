/*
 * Launch screen. It records the simple names of the main and login activities and runs synchronous
 * initialization. A pool thread then runs asynchronous initialization, push registration and
 * crash-log sending, and waits until at least TIMEOUT ms have passed since its start. After that
 * it signals the handler, which opens the welcome screen or the main screen depending on a stored
 * key. onResume and onPause report the activity's start and stop to XGPushManager, and every key
 * press is swallowed.
 */
package io.influx.app.watermelondiscount;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.library.influxappinfo.AppInfo;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.influxbase.BaseInfo;
import io.influx.library.influxfile.FileUtils;
import io.influx.library.influxinitial.InfluxInitial;
import io.influx.library.influxissuelog.CrashHandler;
import io.influx.library.influxshare.WeiXinApiManager;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.xinge.XingeParameters;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

public class StartActivity extends BaseActivity {
	/**
	 * Minimum time in milliseconds before leaving this screen.
	 */
	private final int TIMEOUT = 2000;
	private SharedPreferences shared;
	private String recordVersion;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//set mainActivity and loginActivity name
		String mainClassName = MainActivity.class.getName();
		// Keeps only the simple class name, e.g. "a.b.MainActivity" becomes "MainActivity".
		String mainName = mainClassName.substring(mainClassName.lastIndexOf(".")+1, mainClassName.length());
		BaseInfo.initMainActivityName(getApplicationContext(), mainName);
		String loginClassName = UserLoginActivity.class.getName();
		String loginName = loginClassName.substring(loginClassName.lastIndexOf(".")+1, loginClassName.length());
		BaseInfo.initLoginActivityName(getApplicationContext(), loginName);
		
		// These names and the synchronous init are set up before super.onCreate, so they are
		// already in place when BaseActivity's onCreate runs.
		InfluxInitial.initSyncData(getApplicationContext());
		initInflux();
		initWechatApi();
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView, as Android requires.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.start_activity);
	}

	private void initWechatApi() {
		WeiXinApiManager.init(this.getApplicationContext());
	}
	
	private void initXgPush() {
		XGPushConfig.enableDebug(getApplicationContext(), true);
		// The install channel is read from the projectInfo.properties asset; if loading fails,
		// channel stays null.
		InputStream in = FileUtils.loadFileFromAsset(StartActivity.this, "projectInfo.properties");
		Properties config = new Properties();
		try {
			config.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		String channel = config.getProperty("channel");
		XGPushConfig.setInstallChannel(StartActivity.this, channel);
		// When XingeParameters returns any entries, its id and key replace the ones from the app
		// properties.
		Map<String, String> keys = XingeParameters.getParameters(getApplicationContext());
		String accessId = AppInfo.getInstance(getApplicationContext()).getProperties().getProperty("XG_accessId");
		String accessKey = AppInfo.getInstance(getApplicationContext()).getProperties().getProperty("XG_accessKey");
		if(keys != null && keys.size() > 0) {
			accessId = keys.get("push_accessid");
			accessKey = keys.get("push_accesskey");
		}
		// Push registers only when both values are non-empty; the access id must parse as a long,
		// and the device id serves as the account.
		if(accessId != null && accessId.length() > 0 && accessKey != null && accessKey.length() > 0) {
			XGPushConfig.setAccessId(getApplicationContext(), Long.parseLong(accessId));
			XGPushConfig.setAccessKey(getApplicationContext(), accessKey);
			String accountId = AppInfo.getInstance(getApplicationContext()).getDeviceId();
			Log.i("webtrace", "XgPush accountId="+accountId+",channel="+channel);
			XGPushManager.registerPush(getApplicationContext(), accountId, new XGIOperateCallback() {
				
				@Override
				public void onSuccess(Object data, int flag) {
					Log.i("webtrace", "XgPush register Success!");
				}
				
				@Override
				public void onFail(Object data, int errCode, String msg) {
					Log.i("webtrace", "XgPush register onFail!");
				}
			});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		if(click != null) {    
			String mjsonResult = click.getCustomContent();
			Log.i("webtrace", "jsonResult="+mjsonResult);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		XGPushManager.onActivityStoped(this);
	}
	
	private void initInflux() {
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				long startTime = System.currentTimeMillis();
				InfluxInitial.initAsyncData(getApplicationContext());
				initXgPush();
				CrashHandler.getInstance().sendLog();
				long endTime = System.currentTimeMillis();
				Log.i("inittrace", "InfluxInitial.init ok in "+ (endTime - startTime));
				// For example, init taking 500 ms sleeps another 1500 ms; init taking 2000 ms or
				// more moves on at once.
				if ((endTime - startTime) < TIMEOUT) {
					try {
						Thread.sleep(TIMEOUT - (endTime - startTime));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
					
				handler.sendEmptyMessage(1);
			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String appKey = AppInfo.getInstance(getApplicationContext()).getAppKey();
				String oldKey = AppUtils.getWelcomeKey(getApplicationContext());
				// A missing or different stored welcome key opens WelcomeActivity, and a match
				// goes straight to MainActivity; both paths finish this screen.
				if(oldKey == null || !appKey.equals(oldKey)) {
					SwapHandle.startActivity(StartActivity.this, WelcomeActivity.class);
					finish();
				}else {
					SwapHandle.startActivity(StartActivity.this, MainActivity.class);
					finish();
				}
				break;
			}
		};
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
