/*
 * Receives callbacks from the Tencent XG push library, and only shown notifications and text
 * messages get any handling; the other callbacks are empty. A shown push is rebuilt as the app's
 * own PushMsgNotification. That notification's click listener opens the push's activity string as
 * a URI with ACTION_VIEW. Text messages are only logged.
 */
package io.influx.app.watermelondiscount.db.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import io.influx.app.watermelondiscount.listeners.PushMsgNotificationClickListener;
import io.influx.app.watermelondiscount.view.PushMsgNotification;

public class XgPushMsgReceiver extends XGPushBaseReceiver {


    @Override
    public IBinder peekService(Context myContext, Intent service) {
        return super.peekService(myContext, service);
    }

    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
    }

    public void onNotifactionClickedResult(Context context, XGPushClickedResult result) {
    }

    @Override
    public void onNotifactionShowedResult(Context context, final XGPushShowedResult result) {
        if (context == null || result == null){
            return;
        }
        PushMsgNotification.createMyNotification(context, result.getContent());
        PushMsgNotification.setClick(new PushMsgNotificationClickListener() {
            @Override
            public void execute() {
                // The listener captures result, so the URI is read from this push when the click
                // happens, not when the notification is shown.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.getActivity()));
                // The context comes from a receiver callback rather than an Activity. Android
                // requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
                // context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result) {
    }

    public void onSetTagResult(Context context, int errorCode, String tagName) {
    }

    public void onTextMessage(Context context, XGPushTextMessage message) {
        if(context == null || message == null) {
            return;
        }
        String content = message.getContent();
        Log.i("tester", "onTextMessage=" + content);


    }

    public void onUnregisterResult(Context context, int errorCode) {
    }
}
