// Stand-in for Tencent XG push's XGPushBaseReceiver: turns a push broadcast into its callback.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	/** A text message; its text in EXTRA_CONTENT. */
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	/** A shown notification; its text in EXTRA_CONTENT, the link it opens in EXTRA_ACTIVITY. */
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_ACTIVITY = "activity";
	/** On an activity's intent: it was opened from a notification with this custom content. */
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

	@Override
	public void onReceive(Context context, Intent intent) {
		String content = intent.getStringExtra(EXTRA_CONTENT);
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(content));
		} else if (ACTION_FEEDBACK.equals(intent.getAction())) {
			onNotifactionShowedResult(context, new XGPushShowedResult(content, intent.getStringExtra(EXTRA_ACTIVITY)));
		}
	}

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onUnregisterResult(Context context, int errorCode);
}
