// Stand-in for Tencent XG push's XGPushConfig: there is no push server; the access id and key are
// kept in the app's preferences, as the SDK keeps them, and read back with getAccessId/getAccessKey.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {

	public static void enableDebug(Context context, boolean debug) {
	}

	public static void setInstallChannel(Context context, String channel) {
	}

	public static void setAccessId(Context context, long accessId) {
		prefs(context).edit().putLong("access_id", accessId).commit();
	}

	public static void setAccessKey(Context context, String accessKey) {
		prefs(context).edit().putString("access_key", accessKey).commit();
	}

	public static long getAccessId(Context context) {
		return prefs(context).getLong("access_id", 0);
	}

	public static String getAccessKey(Context context) {
		return prefs(context).getString("access_key", null);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences("xg_push_config", Context.MODE_PRIVATE);
	}
}
