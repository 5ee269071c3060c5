/*
 * Builds a card-style reveal on the first draw, sized from the smaller side, and runs it on the
 * second draw as a chain in which each step's end listener starts the next. anim1 reads the
 * children's laid-out y and height, so it works only after initView's views have been laid out;
 * before that both read 0. prompt and clickListener are read once in initView and must be set
 * before the first draw. The spinning light iv1 follows window attachment: detach cancels it and
 * reattach starts it again.
 */
package io.influx.app.watermelondiscount.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.influx.app.watermelondiscount.R;

/**
 * This uses the same build-on-first-draw scheme as GetCoinSuccessView. iv2, promptView and iv4
 * drop in together, then promptView rises, and then iv5, the button and the rotating iv1 start at
 * once. promptView is a TextView showing prompt.
 */
public class GetCoinSuccessView2 extends RelativeLayout {

    private ImageView iv1;
    private ImageView iv2;
    private TextView promptView;
    private ImageView iv4;
    private ImageView iv5;
    private Button button;

    private String prompt;
    private OnClickListener clickListener;

    private static final int id1 = 10;
    private static final int id2 = 20;
    private static final int id3 = 30;
    private static final int id4 = 40;
    private static final int id5 = 50;
    private static final int id6 = 60;

    /**
     * 0 before the children exist, 1 after they are built, and -1 once anim1 has been started.
     */
    private int drawType = 0;

    private ObjectAnimator iv1RotationAnimator;

    public GetCoinSuccessView2(Context context) {
        this(context, null);
    }

    public GetCoinSuccessView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw unless this is cleared, and onDraw is what builds and starts
        // everything here.
        setWillNotDraw(false);
    }

    // First draw builds the child views once the size is known, the second starts the animation chain.
    @Override
    protected void onDraw(Canvas canvas) {
        if (drawType == 0) {
            super.onDraw(canvas);
            // addView inside initView requests a layout pass, so the children have positions by
            // the time the second onDraw runs anim1 and reads them.
            initView();
            drawType = 1;
        } else if (drawType == 1) {
            super.onDraw(canvas);
            anim1();
            setWillNotDraw(true);
            drawType = -1;
        }
    }

    private void initView() {
        int min;
        if (getWidth() < getHeight()) {
            min = getWidth();
        } else {
            min = getHeight();
        }
        // For 1080 x 1920, min is 1080 and gap is 420. min / 2 + gap is half the height in either
        // orientation, up to rounding, and the bottom margins below are built on it.
        int gap = (getHeight() - min) / 2;
        iv1 = new ImageView(getContext());
        iv1.setId(id1);
        LayoutParams lp1 = new LayoutParams(min, min);
        lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
        iv1.setLayoutParams(lp1);
        iv1.setBackgroundResource(R.drawable.get_coin_light);
        addView(iv1);

        iv2 = new ImageView(getContext());
        iv2.setId(id2);
        // 540 x 227 for min 1080 (ratio 316:133); a bottom margin of min / 2 + gap = 960 puts
        // iv2's bottom edge on the vertical centre line.
        LayoutParams lp2 = new LayoutParams((int) (min * 0.5), (int) (min * 0.5 * 133 / 316));
        lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lp2.setMargins(0, 0, 0, min / 2 + gap);
        iv2.setLayoutParams(lp2);
        iv2.setBackgroundResource(R.drawable.get_coin_2_1);
        addView(iv2, -1);

        promptView = new TextView(getContext());
        promptView.setId(id3);
        // 464 x 223 for min 1080 (ratio 279:134). It is centred, so its upper half lies over the
        // bottom of iv2.
        LayoutParams lp3 = new LayoutParams((int) (min * 0.43), (int) (min * 0.43 * 134 / 279));
        lp3.addRule(RelativeLayout.CENTER_IN_PARENT);
        promptView.setLayoutParams(lp3);
        promptView.setBackgroundResource(R.drawable.get_coin_2_2);
        promptView.setTextColor(Color.BLACK);
        promptView.setTextSize(min * 0.02f);
        promptView.setGravity(Gravity.CENTER_HORIZONTAL);
        promptView.setPadding(0, (int) (min * 0.04f), 0, 0);
        promptView.setText(prompt);
        addView(promptView, -1);

        iv4 = new ImageView(getContext());
        iv4.setId(id4);
        LayoutParams lp4 = new LayoutParams((int) (min * 0.5), (int) (min * 0.5 * 139 / 315));
        lp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // The bottom edge sits below the centre line by iv2's height / 1.6: 960 - 227.28 / 1.6 =
        // 817.95, truncated to 817 for min 1080. Being added after promptView, iv4 is drawn over
        // it.
        lp4.setMargins(0, 0, 0, (int) (min / 2 + gap - min * 0.5 * 133 / 316 / 1.6));
        iv4.setLayoutParams(lp4);
        iv4.setBackgroundResource(R.drawable.get_coin_2_3);
        addView(iv4, -1);

        iv5 = new ImageView(getContext());
        iv5.setId(id5);
        LayoutParams lp5 = new LayoutParams((int) (min * 0.54), (int) (min * 0.54 * 197 / 340));
        lp5.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // Same scheme with half of iv2's height: 960 - 113.64 gives 846 for min 1080. This is a
        // 583 x 337 image drawn above iv4.
        lp5.setMargins(0, 0, 0, (int) (min / 2 + gap - min * 0.5 * 133 / 316 / 2));
        iv5.setLayoutParams(lp5);
        iv5.setBackgroundResource(R.drawable.get_coin_2_4);
        addView(iv5, -1);


        button = new Button(getContext());
        button.setId(id6);
        LayoutParams lpButton = new LayoutParams((int) (min * 0.43), (int) (min * 0.43 * 60 / 250));
        lpButton.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // 1080 / 6 + 420 = 600 px from the bottom for min 1080, below iv4 and iv5.
        lpButton.setMargins(0, 0, 0, min / 6 + gap);
        button.setLayoutParams(lpButton);
        button.setBackgroundResource(R.drawable.get_coin_2_bt);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.WHITE);
        button.setTextSize(min * 0.03f);
        button.setOnClickListener(clickListener);
        addView(button, -1);

        iv1.setVisibility(INVISIBLE);
        iv2.setVisibility(INVISIBLE);
        promptView.setVisibility(INVISIBLE);
        iv4.setVisibility(INVISIBLE);
        iv5.setVisibility(INVISIBLE);
        button.setVisibility(INVISIBLE);
    }

    /**
     * Each of the three views falls from above the top edge to 1/5 of its own height below its
     * laid-out y, then bounces back to that y. getHeight() / 5 is integer division, so iv2 at
     * height 227 overshoots by 45 px. iv2 starts from -1.65 heights, farther than the others' -1,
     * yet all three land together because they share one duration.
     */
    private void anim1() {
        iv2.setVisibility(VISIBLE);
        promptView.setVisibility(VISIBLE);
        iv4.setVisibility(VISIBLE);
        //出现动画
        AnimatorSet set = new AnimatorSet();
        //从上方落下
        ObjectAnimator o1 = ObjectAnimator.ofFloat(iv2, "y", -1.65f * iv2.getHeight(), iv2.getY() + iv2.getHeight() / 5);
        ObjectAnimator o2 = ObjectAnimator.ofFloat(promptView, "y", -1 * promptView.getHeight(), promptView.getY() + promptView.getHeight() / 5);
        ObjectAnimator o3 = ObjectAnimator.ofFloat(iv4, "y", -1 * iv4.getHeight(), iv4.getY() + iv4.getHeight() / 5);

        //上弹一下
        ObjectAnimator o11 = ObjectAnimator.ofFloat(iv2, "y", iv2.getY() + iv2.getHeight() / 5, iv2.getY());
        ObjectAnimator o21 = ObjectAnimator.ofFloat(promptView, "y", promptView.getY() + promptView.getHeight() / 5, promptView.getY());
        ObjectAnimator o31 = ObjectAnimator.ofFloat(iv4, "y", iv4.getY() + iv4.getHeight() / 5, iv4.getY());

        // The interpolator and the 200 ms duration set on the AnimatorSet apply to every child, so
        // the fall and the bounce take 200 ms each and both accelerate.
        set.setInterpolator(new AccelerateInterpolator());
        set.play(o1).with(o2).with(o3);
        set.play(o11).with(o21).with(o31).after(o1);
        set.setDuration(200);

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                anim2();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        set.start();
    }

    private void anim2() {
        // This reads promptView after the bounce has returned it to its laid-out y. It then rises by
        // height / 1.5, which is 148.7 px for 223 px.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(promptView, "y", promptView.getY(), promptView.getY() - promptView.getHeight() / 1.5f);
        objectAnimator.setDuration(500);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // None of these three has an end listener, so the chain stops here, leaving only
                // iv1's endless rotation running.
                anim3();
                anim4();
                anim5();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();

    }

    /**
     * No interpolator is set, so the ObjectAnimator default, accelerate then decelerate, shapes
     * the 800 ms fade.
     */
    private void anim3() {
        iv5.setVisibility(VISIBLE);
        ObjectAnimator o1 = ObjectAnimator.ofFloat(iv5, "alpha", 0f, 1f);
        o1.setDuration(800);
        o1.start();
    }

    private void anim4() {
        button.setVisibility(VISIBLE);
        AnimatorSet allSet = new AnimatorSet();
        AnimatorSet downSet = new AnimatorSet();
        AnimatorSet upSet = new AnimatorSet();

        // Scales from 0 to 1.1x while fading in over 150 ms, then back to 1x in 80 ms.
        ObjectAnimator down1 = ObjectAnimator.ofFloat(button, "scaleX", 0f, 1.1f);
        ObjectAnimator down2 = ObjectAnimator.ofFloat(button, "scaleY", 0f, 1.1f);
        ObjectAnimator down3 = ObjectAnimator.ofFloat(button, "alpha", 0f, 1f);
        downSet.setDuration(150);
        downSet.play(down1).with(down2).with(down3);
        downSet.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator up1 = ObjectAnimator.ofFloat(button, "scaleX", 1.1f, 1f);
        ObjectAnimator up2 = ObjectAnimator.ofFloat(button, "scaleY", 1.1f, 1f);
        upSet.setDuration(80);
        upSet.play(up1).with(up2);

        allSet.play(upSet).after(downSet);

        allSet.start();
    }

    private void anim5() {
        iv1.setVisibility(VISIBLE);
        // One linear turn per 3000 ms without end. It is started here only if the view is
        // attached; otherwise onAttachedToWindow starts it.
        iv1RotationAnimator = ObjectAnimator.ofFloat(iv1, "rotation", 0f, 360f).setDuration(3000);
        iv1RotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        iv1RotationAnimator.setInterpolator(new LinearInterpolator());
        if (getWindowToken() != null) {
            iv1RotationAnimator.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // isStarted is false after the cancel on detach, so reattaching restarts the turn from 0
        // degrees.
        if (iv1RotationAnimator != null && !iv1RotationAnimator.isStarted()) {
            iv1RotationAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The null check covers a detach that comes before anim5 has run.
        if (iv1RotationAnimator != null) {
            iv1RotationAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public void setButtonClick(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
