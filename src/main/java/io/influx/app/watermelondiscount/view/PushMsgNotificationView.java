/*
 * The banner view that PushMsgNotification places in its window: it inflates its layout into
 * itself and holds the text view and the inner layout. startAnimation is sent to the inner layout,
 * so the slide moves the content while the window stays in place. A null message leaves the old
 * text as it is.
 */
package io.influx.app.watermelondiscount.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.influx.app.watermelondiscount.R;

public class PushMsgNotificationView extends LinearLayout {

    private View layout;
    private TextView tView;

    public PushMsgNotificationView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.push_msg_notification_view, this);

        tView = (TextView) findViewById(R.id.push_msg_notification_content);

        layout = findViewById(R.id.push_msg_notification_view_layout);
    }

    @Override
    public void startAnimation(Animation animation) {
        layout.startAnimation(animation);
    }

    public void setContentText(String msg) {
        if (msg != null) {
            tView.setText(msg);
        }
    }


}
