/*
 * Gives one shared object per application context; it loads the asset projectInfo.properties once,
 * when constructed, and answers the getters from those properties, the system locale and system
 * services. Callers obtain it through getInstance before using any getter. The device id is worked
 * out on first request and cached; if ANDROID_ID is missing, it falls back to a random UUID stored
 * in preferences.
 */
package io.influx.library.influxappinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import io.influx.library.influxfile.FileUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

/**
 * The device's and the app's identity, and the settings of asset projectInfo.properties.
 */
public class AppInfo {
	/**
	 * Replaced whenever getInstance receives a different application context, so the properties
	 * are loaded again for it.
	 */
	private static AppInfo instance;
	private final Context context;
	private final Properties properties = new Properties();
	private String deviceId;

	private AppInfo(Context context) {
		this.context = context;
		try {
			// If the asset is missing, this is null and the reader below throws; the catch then
			// leaves properties empty, so every property getter returns null.
			InputStream is = FileUtils.loadFileFromAsset(context, "projectInfo.properties");
			properties.load(new InputStreamReader(is, "UTF-8"));
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized AppInfo getInstance(Context context) {
		// Keying on the application context rather than the caller's own means every activity
		// shares one instance.
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app)
			instance = new AppInfo(app);
		return instance;
	}

	/** ANDROID_ID, or else an id made once and kept in preferences. */
	public synchronized String getDeviceId() {
		if (deviceId == null) {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// An empty ANDROID_ID is treated the same as a missing one.
			if (deviceId == null || deviceId.length() == 0) {
				SharedPreferences sp = context.getSharedPreferences("library_app_info", Context.MODE_PRIVATE);
				deviceId = sp.getString("device_id", null);
				if (deviceId == null) {
					deviceId = UUID.randomUUID().toString();
					// commit writes before returning, so later calls, including those after a
					// restart, find the same id under device_id instead of generating a new one.
					sp.edit().putString("device_id", deviceId).commit();
				}
			}
		}
		return deviceId;
	}

	public String getMacAddress() {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
		// Null when there is no Wi-Fi service or no connection info.
		return info != null ? info.getMacAddress() : null;
	}

	public String getAppKey() {
		return properties.getProperty("app_key");
	}

	public String getChannelKey() {
		return properties.getProperty("channel");
	}

	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public String getCountry() {
		return Locale.getDefault().getCountry();
	}

	/** The app's deep-link scheme with "://", e.g. "watermelondiscount://". */
	public String getUrlScheme() {
		// With no url_scheme property, concatenation gives the text null followed by ://.
		return properties.getProperty("url_scheme") + "://";
	}

	public PackageInfo getPackageInfo() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Wraps the checked exception so callers need no catch; the lookup is only ever for
			// the app's own package.
			throw new RuntimeException(e);
		}
	}

	public Properties getProperties() {
		// The live object, not a copy, so a caller's changes are seen by every getter.
		return properties;
	}
}
