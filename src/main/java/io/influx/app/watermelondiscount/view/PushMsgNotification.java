/*
 * Static helper that slides a single message banner down from the top of the screen in its own
 * window and slides it away after showTime seconds. createMyNotification fills shared static state
 * (context, window manager, layout params and the view) and calls showView. showView adds the
 * window only when none is showing and schedules message 11 to call removeView. removeView clears
 * the state at once and detaches the window when the slide-out ends. Because all state is static,
 * setClick works only after createMyNotification has produced a view. The constructor does
 * nothing.
 */
package io.influx.app.watermelondiscount.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import io.influx.app.watermelondiscount.listeners.PushMsgNotificationClickListener;

public class PushMsgNotification {

    /**
     * In seconds. showView multiplies it by 1000, so 5 gives a 5000 ms delay.
     */
    private static int showTime = 5; //默认时间

    /**
     * In milliseconds, used for both the slide-in and the slide-out.
     */
    private static long animTime = 500; //动画时间

    private static PushMsgNotificationView pushMsgNotificationView;

    private static WindowManager wManager;

    private static WindowManager.LayoutParams wmParams;

    private static Context mContext;

    /**
     * True from addView until removal starts. It keeps a second addView from running for a banner
     * that is already showing.
     */
    private static boolean isExistView = false;

    public PushMsgNotification(Context context) {
    }

    //使用以下方法创建类对象
    public static void createMyNotification(Context context, String msg) {

        mContext = context;

        //获取WManager
        wManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        //设置参数
        wmParams = new WindowManager.LayoutParams();

        // TYPE_PHONE draws over other apps, which needs the overlay permission.
        // FLAG_NOT_TOUCH_MODAL lets touches outside the banner pass to the windows behind it.
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wmParams.gravity = Gravity.TOP;

        wmParams.x = 0;
        wmParams.y = 0;

        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // The view is reused while shown. removeView nulls it when the slide-out starts, so the next
        // call builds a new one.
        if (pushMsgNotificationView == null) {
            pushMsgNotificationView = new PushMsgNotificationView(mContext);
        }

        pushMsgNotificationView.setLayoutParams(wmParams);

        // Resets any listener left by an earlier setClick on the reused view, so the caller must
        // call setClick again after each create.
        pushMsgNotificationView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 默认点击不做处理
            }
        });

        // If a banner is already showing, only its text changes. showView then does nothing, so
        // the hide timer is not restarted.
        pushMsgNotificationView.setContentText(msg);

        showView();
    }

    //清除View
    public static void removeView() {
        if (isExistView == true && pushMsgNotificationView != null) {
            // The field is nulled at once so the next create builds a fresh view. The local
            // reference lets the animation end remove exactly this view.
            final PushMsgNotificationView departingView = pushMsgNotificationView;
            isExistView = false;
            pushMsgNotificationView = null;

            // Moves the banner from its own position up by its full height, out of sight above the
            // top edge.
            Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1);

            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(animTime);

            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    wManager.removeViewImmediate(departingView);
                }
            });

            departingView.startAnimation(anim);
        }
    }

    //显示View
    private static void showView() {
        // Does nothing while a banner is showing, so a repeated call never adds the same view to
        // the window manager twice.
        if (isExistView == false) {
            wManager.addView(pushMsgNotificationView, wmParams);

            isExistView = true;

            // Starts one banner height above its place and slides down into view.
            Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1,
                    Animation.RELATIVE_TO_SELF, 0);

            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(animTime);

            pushMsgNotificationView.startAnimation(anim);

            Message msg = new Message();

            msg.what = 11;

            //发送个消息过去，延时一段时间清除View
            handler.removeMessages(11);
            handler.sendMessageDelayed(msg, showTime * 1000);
        }
    }

    /**
     * The static handler is created when the class is first loaded, on that thread's looper.
     */
    private static Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11:
                    removeView();
                    break;
            }
        }
    };

    /**
     * Throws a NullPointerException if no banner has been created yet. A click runs the caller's
     * action first and then slides the banner away.
     */
    public static void setClick(final PushMsgNotificationClickListener clickListener) {
        pushMsgNotificationView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickListener.execute();
                removeView();
            }
        });
    }
}
