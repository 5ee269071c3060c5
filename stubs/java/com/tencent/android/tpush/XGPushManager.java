// Stand-in for Tencent XG push's XGPushManager: registration succeeds locally, there being no push server.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

public class XGPushManager {

	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		callback.onSuccess(account, 0);
	}

	/** The click's custom content when the activity was opened from a notification (extra EXTRA_CUSTOM_CONTENT), else null. */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		String customContent = activity.getIntent().getStringExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT);
		return customContent == null ? null : new XGPushClickedResult(customContent);
	}

	public static void onActivityStoped(Activity activity) {
	}
}
