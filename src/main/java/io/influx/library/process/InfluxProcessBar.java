/*
 * Shows five dots in a row that repeatedly gather at the centre and spread back out, as a busy
 * indicator. The dots are built during the first onDraw, once the width is known, and the
 * animation starts on the next onDraw, after the dots have been laid out. Two animator sets start
 * each other from their end listeners, and the shared animStopped flag breaks that loop. Detaching
 * from the window cancels both sets, and reattaching restarts the cycle from the gathering phase.
 */
package io.influx.library.process;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import io.influx.library.influxinitial.R;

public class InfluxProcessBar extends RelativeLayout {
    /**
     * Fixed view ids let the RelativeLayout rules in initView place each dot next to its
     * neighbour, so they must stay distinct from one another and from any other child ids.
     */
    private static final int leftmostDotId = 100;
    private static final int leftDotId = 200;
    private static final int centerDotId = 300;
    private static final int rightDotId = 400;
    private static final int rightmostDotId = 500;

    /**
     * Draw-pass state: 0 means the dots are not yet created, 1 means they exist but the animation
     * has not started, and -1 means setup is finished and onDraw does nothing more.
     */
    private int drawType = 0;

    /**
     * Kept so the window attach and detach callbacks can cancel or restart the loop; both stay
     * null until startAnim has run.
     */
    private AnimatorSet collapseSet;
    private AnimatorSet expandSet;
    /**
     * Checked by both end listeners before starting the other set; true breaks the chain.
     */
    private boolean animStopped;

    public InfluxProcessBar(Context context) {
        this(context, null);
    }

    public InfluxProcessBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default, and clearing the flag lets onDraw run the lazy
        // setup.
        setWillNotDraw(false);
    }


    private ImageView leftmostDot;
    private ImageView leftDot;
    private ImageView centerDot;
    private ImageView rightDot;
    private ImageView rightmostDot;

    @Override
    protected void onDraw(Canvas canvas) {
        // First pass: getWidth is valid by now, so the dots can be sized from it, and adding the
        // children requests a new layout and redraw that reaches the branch below.
        if (drawType == 0) {
            super.onDraw(canvas);

            initView();

            drawType = 1;
        } else if (drawType == 1) {
            // Second pass: the dots now have laid-out positions for startAnim to read. Setting
            // willNotDraw afterwards stops further onDraw calls, and drawType -1 turns any stray
            // call into a no-op.
            super.onDraw(canvas);
            startAnim();
            setWillNotDraw(true);

            drawType = -1;
        }

    }


    /**
     * Sizes every dot as a square one eighth of the view width, with gaps of one twenty-fifth of
     * the width; a 400 px wide view gives 50 x 50 dots and 16 px gaps. Integer division means a
     * width under 8 yields zero-sized dots. Only the centre dot is centred in the parent, and each
     * other dot is anchored to its inner neighbour, so the row is symmetric about the centre.
     */
    private void initView() {
        int viewWidth = getWidth();

        int imageWidth = viewWidth / 8;
        int imageHeight = imageWidth;
        int margin = viewWidth / 25;

        centerDot = new ImageView(getContext());
        centerDot.setId(centerDotId);
        LayoutParams dotLayoutParams = new LayoutParams(imageWidth, imageHeight);
        dotLayoutParams.addRule(CENTER_IN_PARENT);
        centerDot.setLayoutParams(dotLayoutParams);
        centerDot.setBackgroundResource(R.drawable.library_process_image);
        addView(centerDot);

        leftDot = new ImageView(getContext());
        leftDot.setId(leftDotId);
        dotLayoutParams = new LayoutParams(imageWidth, imageHeight);
        dotLayoutParams.addRule(LEFT_OF, centerDotId);
        dotLayoutParams.addRule(CENTER_VERTICAL);
        // The gap sits on the side facing the centre dot; the right-hand dots below mirror it with
        // a left margin.
        dotLayoutParams.setMargins(0, 0, margin, 0);
        leftDot.setLayoutParams(dotLayoutParams);
        leftDot.setBackgroundResource(R.drawable.library_process_image);
        // Index -1 appends the child at the end of the child list.
        addView(leftDot, -1);

        leftmostDot = new ImageView(getContext());
        leftmostDot.setId(leftmostDotId);
        dotLayoutParams = new LayoutParams(imageWidth, imageHeight);
        dotLayoutParams.addRule(LEFT_OF, leftDotId);
        dotLayoutParams.addRule(CENTER_VERTICAL);
        dotLayoutParams.setMargins(0, 0, margin, 0);
        leftmostDot.setLayoutParams(dotLayoutParams);
        leftmostDot.setBackgroundResource(R.drawable.library_process_image);
        addView(leftmostDot, -1);

        rightDot = new ImageView(getContext());
        rightDot.setId(rightDotId);
        dotLayoutParams = new LayoutParams(imageWidth, imageHeight);
        dotLayoutParams.addRule(RIGHT_OF, centerDotId);
        dotLayoutParams.addRule(CENTER_VERTICAL);
        dotLayoutParams.setMargins(margin, 0, 0, 0);
        rightDot.setLayoutParams(dotLayoutParams);
        rightDot.setBackgroundResource(R.drawable.library_process_image);
        addView(rightDot, -1);

        rightmostDot = new ImageView(getContext());
        rightmostDot.setId(rightmostDotId);
        dotLayoutParams = new LayoutParams(imageWidth, imageHeight);
        dotLayoutParams.addRule(RIGHT_OF, rightDotId);
        dotLayoutParams.addRule(CENTER_VERTICAL);
        dotLayoutParams.setMargins(margin, 0, 0, 0);
        rightmostDot.setLayoutParams(dotLayoutParams);
        rightmostDot.setBackgroundResource(R.drawable.library_process_image);
        addView(rightmostDot, -1);
    }

    /**
     * Runs two animator sets that start each other when they end, so the collapse and expand
     * phases alternate while the view is attached. The dots must already be laid out when this runs.
     */
    public void startAnim() {

        // Start positions are read once here and reused as the return targets of the second set,
        // so the loop returns the dots to the layout captured at this moment.
        float leftMostX = leftmostDot.getX();
        float leftX = leftDot.getX();
        float rightX = rightDot.getX();
        float rightMostX = rightmostDot.getX();

        //第一遍动画
        ObjectAnimator leftmostAnim = ObjectAnimator.ofFloat(leftmostDot, "x", leftMostX, centerDot.getX()).setDuration(100);
        ObjectAnimator leftAnim = ObjectAnimator.ofFloat(leftDot, "x", leftX, centerDot.getX()).setDuration(100);
        ObjectAnimator rightAnim = ObjectAnimator.ofFloat(rightDot, "x", rightX, centerDot.getX()).setDuration(100);
        ObjectAnimator rightmostAnim = ObjectAnimator.ofFloat(rightmostDot, "x", rightMostX, centerDot.getX()).setDuration(100);

        ObjectAnimator anim5 = ObjectAnimator.ofFloat(leftmostDot, "scaleX", 1, 2).setDuration(50);
        ObjectAnimator anim6 = ObjectAnimator.ofFloat(leftmostDot, "scaleY", 1, 2).setDuration(50);
        ObjectAnimator anim7 = ObjectAnimator.ofFloat(leftDot, "scaleX", 1, 2).setDuration(50);
        ObjectAnimator anim8 = ObjectAnimator.ofFloat(leftDot, "scaleY", 1, 2).setDuration(50);
        ObjectAnimator anim9 = ObjectAnimator.ofFloat(centerDot, "scaleX", 1, 2).setDuration(50);
        ObjectAnimator anim10 = ObjectAnimator.ofFloat(centerDot, "scaleY", 1, 2).setDuration(50);
        ObjectAnimator anim11 = ObjectAnimator.ofFloat(rightDot, "scaleX", 1, 2).setDuration(50);
        ObjectAnimator anim12 = ObjectAnimator.ofFloat(rightDot, "scaleY", 1, 2).setDuration(50);
        ObjectAnimator anim13 = ObjectAnimator.ofFloat(rightmostDot, "scaleX", 1, 2).setDuration(50);
        ObjectAnimator anim14 = ObjectAnimator.ofFloat(rightmostDot, "scaleY", 1, 2).setDuration(50);

        // Gathering phase, timed from set start: the four outer dots slide to the centre dot's x
        // from 100 ms to 200 ms, then every dot, the centre included, scales from 1 to 2 from 230
        // ms to 280 ms. after(delay) holds an animation back by that many milliseconds, and with()
        // ties the other slides to the leftmost one.
        AnimatorSet animatorSets = new AnimatorSet();
        animatorSets.play(leftmostAnim).after(100);
        animatorSets.play(leftmostAnim).with(leftAnim);
        animatorSets.play(leftmostAnim).with(rightAnim);
        animatorSets.play(leftmostAnim).with(rightmostAnim);
        animatorSets.play(anim5).after(230);
        animatorSets.play(anim7).after(230);
        animatorSets.play(anim9).after(230);
        animatorSets.play(anim11).after(230);
        animatorSets.play(anim13).after(230);
        animatorSets.play(anim6).after(230);
        animatorSets.play(anim8).after(230);
        animatorSets.play(anim10).after(230);
        animatorSets.play(anim12).after(230);
        animatorSets.play(anim14).after(230);

        //第二遍动画
        ObjectAnimator leftmostAnim1 = ObjectAnimator.ofFloat(leftmostDot, "x", centerDot.getX(), leftMostX).setDuration(200);
        ObjectAnimator leftAnim1 = ObjectAnimator.ofFloat(leftDot, "x", centerDot.getX(), leftX).setDuration(200);
        ObjectAnimator rightAnim1 = ObjectAnimator.ofFloat(rightDot, "x", centerDot.getX(), rightX).setDuration(200);
        ObjectAnimator rightmostAnim1 = ObjectAnimator.ofFloat(rightmostDot, "x", centerDot.getX(), rightMostX).setDuration(200);

        ObjectAnimator anim21 = ObjectAnimator.ofFloat(leftmostDot, "scaleX", 2, 1.1f).setDuration(50);
        ObjectAnimator anim22 = ObjectAnimator.ofFloat(leftmostDot, "scaleY", 2, 1.1f).setDuration(50);
        ObjectAnimator anim23 = ObjectAnimator.ofFloat(leftDot, "scaleX", 2, 1.1f).setDuration(50);
        ObjectAnimator anim24 = ObjectAnimator.ofFloat(leftDot, "scaleY", 2, 1.1f).setDuration(50);
        ObjectAnimator anim25 = ObjectAnimator.ofFloat(centerDot, "scaleX", 2, 1.1f).setDuration(50);
        ObjectAnimator anim26 = ObjectAnimator.ofFloat(centerDot, "scaleY", 2, 1.1f).setDuration(50);
        ObjectAnimator anim27 = ObjectAnimator.ofFloat(rightDot, "scaleX", 2, 1.1f).setDuration(50);
        ObjectAnimator anim28 = ObjectAnimator.ofFloat(rightDot, "scaleY", 2, 1.1f).setDuration(50);
        ObjectAnimator anim29 = ObjectAnimator.ofFloat(rightmostDot, "scaleX", 2, 1.1f).setDuration(50);
        ObjectAnimator anim210 = ObjectAnimator.ofFloat(rightmostDot, "scaleY", 2, 1.1f).setDuration(50);

        ObjectAnimator anim31 = ObjectAnimator.ofFloat(leftmostDot, "scaleX", 1.1f, 1).setDuration(250);
        ObjectAnimator anim32 = ObjectAnimator.ofFloat(leftmostDot, "scaleY", 1.1f, 1).setDuration(250);
        ObjectAnimator anim33 = ObjectAnimator.ofFloat(leftDot, "scaleX", 1.1f, 1).setDuration(250);
        ObjectAnimator anim34 = ObjectAnimator.ofFloat(leftDot, "scaleY", 1.1f, 1).setDuration(250);
        ObjectAnimator anim35 = ObjectAnimator.ofFloat(centerDot, "scaleX", 1.1f, 1).setDuration(250);
        ObjectAnimator anim36 = ObjectAnimator.ofFloat(centerDot, "scaleY", 1.1f, 1).setDuration(250);
        ObjectAnimator anim37 = ObjectAnimator.ofFloat(rightDot, "scaleX", 1.1f, 1).setDuration(250);
        ObjectAnimator anim38 = ObjectAnimator.ofFloat(rightDot, "scaleY", 1.1f, 1).setDuration(250);
        ObjectAnimator anim39 = ObjectAnimator.ofFloat(rightmostDot, "scaleX", 1.1f, 1).setDuration(250);
        ObjectAnimator anim310 = ObjectAnimator.ofFloat(rightmostDot, "scaleY", 1.1f, 1).setDuration(250);

        // Spreading phase: the y scales drop from 2 to 1.1 between 300 ms and 350 ms, the x scales
        // follow between 310 ms and 360 ms, and the outer dots slide back to their saved positions
        // between 310 ms and 510 ms; from 450 ms to 700 ms every dot settles from 1.1 to 1. The
        // dots enter this phase centred and at scale 2, as the first set left them.
        AnimatorSet animatorSets1 = new AnimatorSet();
        animatorSets1.play(anim26).after(300);
        animatorSets1.play(anim26).with(anim22);
        animatorSets1.play(anim26).with(anim24);
        animatorSets1.play(anim26).with(anim28);
        animatorSets1.play(anim26).with(anim210);

        animatorSets1.play(anim21).after(310);
        animatorSets1.play(anim23).after(310);
        animatorSets1.play(anim25).after(310);
        animatorSets1.play(anim27).after(310);
        animatorSets1.play(anim29).after(310);
        animatorSets1.play(leftmostAnim1).after(310);
        animatorSets1.play(leftAnim1).after(310);
        animatorSets1.play(rightAnim1).after(310);
        animatorSets1.play(rightmostAnim1).after(310);

        animatorSets1.play(anim31).after(450);
        animatorSets1.play(anim33).after(450);
        animatorSets1.play(anim35).after(450);
        animatorSets1.play(anim37).after(450);
        animatorSets1.play(anim39).after(450);
        animatorSets1.play(anim32).after(450);
        animatorSets1.play(anim34).after(450);
        animatorSets1.play(anim36).after(450);
        animatorSets1.play(anim38).after(450);
        animatorSets1.play(anim310).after(450);

        animatorSets.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also fires after a cancel, so this flag check, and not the cancel
                // alone, keeps the loop from restarting.
                if (!animStopped) {
                    animatorSets1.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSets1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!animStopped) {
                    animatorSets.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Saved for the attach and detach callbacks; the flag is cleared so a later call can run
        // the loop again.
        collapseSet = animatorSets;
        expandSet = animatorSets1;
        animStopped = false;
        animatorSets.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only when a loop was built and then stopped by a detach; before startAnim first
        // runs the sets are null and the draw passes start the loop. The cycle resumes at the
        // gathering phase.
        if (collapseSet != null && animStopped) {
            animStopped = false;
            collapseSet.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flag must be set before cancelling, because cancel makes each set report its end and
        // the end listeners would otherwise start the other set again.
        animStopped = true;
        // Both sets are assigned together in startAnim, so this one null check also covers
        // expandSet.
        if (collapseSet != null) {
            collapseSet.cancel();
            expandSet.cancel();
        }
        super.onDetachedFromWindow();
    }
}
