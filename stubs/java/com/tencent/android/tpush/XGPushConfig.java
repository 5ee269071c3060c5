// Stand-in for Tencent XG push's XGPushConfig: there is no push server, so the settings go nowhere.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

	public static void enableDebug(Context context, boolean debug) {
	}

	public static void setInstallChannel(Context context, String channel) {
	}

	public static void setAccessId(Context context, long accessId) {
	}

	public static void setAccessKey(Context context, String accessKey) {
	}
}
