/*
 * Shows a staged reveal inside a RelativeLayout whose child views are built in code on the first
 * draw, sized from the smaller of the view's width and height, and all start INVISIBLE. The second
 * draw starts a chain in which each step's end listener starts the next. iv2, iv3 and iv4 drop in
 * from five times their size, then the button pops in, then tv expands and settles, and last iv1
 * spins without end. setPrompt, setButtonText and setButtonClick have to be called before the
 * first draw, because initView reads those fields only once. The rotation follows window
 * attachment: detaching cancels it and reattaching starts it again.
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

public class GetCoinSuccessView extends RelativeLayout {

    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;
    private ImageView iv4;
    private TextView tv;
    private Button button;

    /**
     * prompt, buttonText and clickListener are read only in initView, so setting them after the
     * first draw leaves the built views unchanged.
     */
    private String prompt;
    private String buttonText;
    private OnClickListener clickListener;

    /**
     * Ids given to the children with setId; every layout rule below places a child against the
     * parent, not against these ids.
     */
    private static final int id1 = 10;
    private static final int id2 = 20;
    private static final int id3 = 30;
    private static final int id4 = 40;
    private static final int idTv = 50;
    private static final int id6 = 60;

    /**
     * Draw state: 0 before the children exist, 1 once they are built and the chain is waiting, and
     * -1 after the chain has started, when onDraw does nothing.
     */
    private int drawType = 0;

    /**
     * Kept in a field so the endless rotation can be started on attach and cancelled on detach; it
     * stays null until anim1 runs at the end of the chain.
     */
    private ObjectAnimator iv1RotationAnimator;


    public GetCoinSuccessView(Context context) {
        this(context, null);
    }

    public GetCoinSuccessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default, so without this the setup driven from onDraw would
        // never run.
        setWillNotDraw(false);
    }

    // First draw builds the child views once the size is known, the second starts the animation chain.
    @Override
    protected void onDraw(Canvas canvas) {
        if (drawType == 0) {
            super.onDraw(canvas);
            // The addView calls inside initView request a new layout and redraw, and that redraw
            // is the second onDraw that starts the chain.
            initView();
            drawType = 1;
        } else if (drawType == 1) {
            super.onDraw(canvas);
            anim2();
            // Returns the layout to not drawing itself; drawType -1 still keeps this method from
            // doing anything if onDraw is called again.
            setWillNotDraw(true);
            drawType = -1;
        }
    }

    /**
     * Sizes everything from min, the side of the largest square that fits, and gap, the space
     * between that centred square and the top or bottom edge. For a 1080 x 1920 view min is 1080
     * and gap is (1920 - 1080) / 2 = 420; in landscape, 1920 x 1080, gap is 0. Bottom margins add
     * gap, so bottom-aligned views are placed relative to the square rather than the view's edge.
     */
    private void initView() {
        int min;
        if (getWidth() < getHeight()) {
            min = getWidth();
        } else {
            min = getHeight();
        }
        int gap = (getHeight() - min) / 2;
        iv1 = new ImageView(getContext());
        iv1.setId(id1);
        LayoutParams lp1 = new LayoutParams(min, min);
        lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
        iv1.setLayoutParams(lp1);
        iv1.setBackgroundResource(R.drawable.get_coin_light);
        // Added first, so the spinning iv1 is drawn beneath every later child; addView(child, -1)
        // appends to the end of the child list.
        addView(iv1);


        iv2 = new ImageView(getContext());
        iv2.setId(id2);
        // iv2, iv3 and iv4 share one centred half-size square (540 x 540 for min 1080) and are
        // stacked in the order they are added.
        LayoutParams lp2 = new LayoutParams((int) (min * 0.5), (int) (min * 0.5));
        lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
        iv2.setLayoutParams(lp2);
        iv2.setBackgroundResource(R.drawable.get_coin01);
        addView(iv2, -1);

        iv3 = new ImageView(getContext());
        iv3.setId(id3);
        LayoutParams lp3 = new LayoutParams((int) (min * 0.5), (int) (min * 0.5));
        lp3.addRule(RelativeLayout.CENTER_IN_PARENT);
        iv3.setLayoutParams(lp3);
        iv3.setBackgroundResource(R.drawable.get_coin02);
        addView(iv3, -1);

        iv4 = new ImageView(getContext());
        iv4.setId(id4);
        LayoutParams lp4 = new LayoutParams((int) (min * 0.5), (int) (min * 0.5));
        lp4.addRule(RelativeLayout.CENTER_IN_PARENT);
        iv4.setLayoutParams(lp4);
        iv4.setBackgroundResource(R.drawable.get_coin03);
        addView(iv4, -1);

        tv = new TextView(getContext());
        tv.setId(idTv);
        // Keeps a 419:108 width to height ratio. For min 1080 the size is 777 x 200 and the bottom
        // margin is (int)(1080 / 4.75 + 420) = 647.
        LayoutParams lpTv = new LayoutParams((int) (min * 0.72), (int) (min * 0.72 * 108 / 419));
        lpTv.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpTv.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lpTv.setMargins(0, 0, 0, (int) (min / 4.75f + gap));
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        // setTextSize(float) takes sp, so the text grows with min: 32.4 sp for min 1080.
        tv.setTextSize(min * 0.03f);
        tv.setText(prompt);
        tv.setLayoutParams(lpTv);
        tv.setBackgroundResource(R.drawable.get_coin04);
        addView(tv, -1);

        button = new Button(getContext());
        button.setId(id6);
        // Keeps a 250:60 ratio, giving 540 x 129 for min 1080. The bottom margin is 1080 / 15 +
        // 420 = 492, so the button sits below tv, whose bottom edge is at 647.
        LayoutParams lpButton = new LayoutParams((int) (min * 0.5), (int) (min * 0.5 * 60 / 250));
        lpButton.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lpButton.setMargins(0, 0, 0, min / 15 + gap);
        button.setLayoutParams(lpButton);
        button.setBackgroundResource(R.drawable.get_coin_button);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.WHITE);
        button.setTextSize(min * 0.03f);
        button.setText(buttonText);
        button.setOnClickListener(clickListener);
        addView(button, -1);

        // Everything starts hidden; each anim method makes its own view visible when its step
        // begins.
        iv1.setVisibility(INVISIBLE);
        iv2.setVisibility(INVISIBLE);
        iv3.setVisibility(INVISIBLE);
        iv4.setVisibility(INVISIBLE);
        tv.setVisibility(INVISIBLE);
        button.setVisibility(INVISIBLE);
    }

    /**
     * Last step of the chain, started from anim5's end: one turn every 3000 ms at a constant rate,
     * repeated without end. This and the other anim methods use views made in initView, so calling
     * any of them before the first draw throws NullPointerException.
     */
    public void anim1() {
        iv1.setVisibility(VISIBLE);
        iv1RotationAnimator = ObjectAnimator.ofFloat(iv1, "rotation", 0f, 360f).setDuration(3000);
        iv1RotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        iv1RotationAnimator.setInterpolator(new LinearInterpolator());
        // The reveal chain can end after the view is detached; onAttachedToWindow starts it then.
        if (getWindowToken() != null) {
            iv1RotationAnimator.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // isStarted is false both before the first start and after the cancel in
        // onDetachedFromWindow, so reattaching restarts the spin from 0 degrees.
        if (iv1RotationAnimator != null && !iv1RotationAnimator.isStarted()) {
            iv1RotationAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled on detach so the endless animator does not keep running for a view that is off
        // screen.
        if (iv1RotationAnimator != null) {
            iv1RotationAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * First step, run from the second onDraw. iv2 shrinks from 5x to 0.95x while fading in over
     * 500 ms with rising speed, then eases back to 1x in 20 ms, 520 ms in all. Its end listener
     * passes control to anim3.
     */
    public void anim2() {
        iv2.setVisibility(VISIBLE);

        AnimatorSet allSet = new AnimatorSet();
        AnimatorSet downSet = new AnimatorSet();
        AnimatorSet upSet = new AnimatorSet();

        ObjectAnimator down1 = ObjectAnimator.ofFloat(iv2, "scaleX", 5f, 0.95f);
        ObjectAnimator down2 = ObjectAnimator.ofFloat(iv2, "scaleY", 5f, 0.95f);
        ObjectAnimator down3 = ObjectAnimator.ofFloat(iv2, "alpha", 0f, 1f);
        downSet.setDuration(500);
        downSet.play(down1).with(down2).with(down3);
        downSet.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator up1 = ObjectAnimator.ofFloat(iv2, "scaleX", 0.95f, 1f);
        ObjectAnimator up2 = ObjectAnimator.ofFloat(iv2, "scaleY", 0.95f, 1f);
        upSet.setDuration(20);
        upSet.play(up1).with(up2);

        // after(downSet) makes the settle start only once the shrink ends. The duration set on
        // each inner set applies to each of its own animators.
        allSet.play(upSet).after(downSet);

        allSet.start();


        allSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                anim3();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Same drop as anim2, applied to iv3, but the shrink takes 150 ms, so the step lasts 170 ms in
     * all; its end hands on to anim4.
     */
    public void anim3() {
        iv3.setVisibility(VISIBLE);

        AnimatorSet allSet = new AnimatorSet();
        AnimatorSet downSet = new AnimatorSet();
        AnimatorSet upSet = new AnimatorSet();

        ObjectAnimator down1 = ObjectAnimator.ofFloat(iv3, "scaleX", 5f, 0.95f);
        ObjectAnimator down2 = ObjectAnimator.ofFloat(iv3, "scaleY", 5f, 0.95f);
        ObjectAnimator down3 = ObjectAnimator.ofFloat(iv3, "alpha", 0f, 1f);
        downSet.setDuration(150);
        downSet.play(down1).with(down2).with(down3);
        downSet.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator up1 = ObjectAnimator.ofFloat(iv3, "scaleX", 0.95f, 1f);
        ObjectAnimator up2 = ObjectAnimator.ofFloat(iv3, "scaleY", 0.95f, 1f);
        upSet.setDuration(20);
        upSet.play(up1).with(up2);

        allSet.play(upSet).after(downSet);

        allSet.start();


        allSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                anim4();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Same 170 ms drop for iv4. Its end goes to anim6, not anim5, so the button appears before tv.
     */
    public void anim4() {
        iv4.setVisibility(VISIBLE);

        AnimatorSet allSet = new AnimatorSet();
        AnimatorSet downSet = new AnimatorSet();
        AnimatorSet upSet = new AnimatorSet();

        ObjectAnimator down1 = ObjectAnimator.ofFloat(iv4, "scaleX", 5f, 0.95f);
        ObjectAnimator down2 = ObjectAnimator.ofFloat(iv4, "scaleY", 5f, 0.95f);
        ObjectAnimator down3 = ObjectAnimator.ofFloat(iv4, "alpha", 0f, 1f);
        downSet.setDuration(150);
        downSet.play(down1).with(down2).with(down3);
        downSet.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator up1 = ObjectAnimator.ofFloat(iv4, "scaleX", 0.95f, 1f);
        ObjectAnimator up2 = ObjectAnimator.ofFloat(iv4, "scaleY", 0.95f, 1f);
        upSet.setDuration(20);
        upSet.play(up1).with(up2);

        allSet.play(upSet).after(downSet);

        allSet.start();


        allSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                anim6();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Runs after anim6. tv grows from 2x to 3x while its alpha falls from 0.3 to 0.1 in 100 ms. It
     * then shrinks to 0.95x while becoming opaque in 150 ms, and settles at 1x in 20 ms, 270 ms in
     * all. Its end starts the rotation in anim1.
     */
    public void anim5() {
        tv.setVisibility(VISIBLE);

        AnimatorSet allSet = new AnimatorSet();
        AnimatorSet expandSet = new AnimatorSet();
        AnimatorSet downSet = new AnimatorSet();
        AnimatorSet upSet = new AnimatorSet();

        ObjectAnimator expand1 = ObjectAnimator.ofFloat(tv, "scaleX", 2f, 3f);
        ObjectAnimator expand2 = ObjectAnimator.ofFloat(tv, "scaleY", 2f, 3f);
        ObjectAnimator expand3 = ObjectAnimator.ofFloat(tv, "alpha", 0.3f, 0.1f);
        expandSet.setDuration(100);
        expandSet.play(expand1).with(expand2).with(expand3);
        expandSet.setInterpolator(new AccelerateInterpolator());


        ObjectAnimator down1 = ObjectAnimator.ofFloat(tv, "scaleX", 3f, 0.95f);
        ObjectAnimator down2 = ObjectAnimator.ofFloat(tv, "scaleY", 3f, 0.95f);
        ObjectAnimator down3 = ObjectAnimator.ofFloat(tv, "alpha", 0.1f, 1f);
        downSet.setDuration(150);
        downSet.play(down1).with(down2).with(down3);
        downSet.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator up1 = ObjectAnimator.ofFloat(tv, "scaleX", 0.95f, 1f);
        ObjectAnimator up2 = ObjectAnimator.ofFloat(tv, "scaleY", 0.95f, 1f);
        upSet.setDuration(20);
        upSet.play(up1).with(up2);

        // The two after() calls run expand, down and up in that order: down is keyed to expandSet,
        // and up is keyed to downSet.
        allSet.play(downSet).after(expandSet);
        allSet.play(upSet).after(downSet);

        allSet.start();

        allSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                anim1();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    /**
     * The button scales from 0 to 1.5x as it fades in over 150 ms, then returns to 1x in 80 ms;
     * its end starts anim5. Across all steps, about 520 + 170 + 170 + 230 + 270 = 1360 ms pass
     * before iv1 starts spinning.
     */
    public void anim6() {
        button.setVisibility(VISIBLE);
        AnimatorSet allSet = new AnimatorSet();
        AnimatorSet downSet = new AnimatorSet();
        AnimatorSet upSet = new AnimatorSet();

        ObjectAnimator down1 = ObjectAnimator.ofFloat(button, "scaleX", 0f, 1.5f);
        ObjectAnimator down2 = ObjectAnimator.ofFloat(button, "scaleY", 0f, 1.5f);
        ObjectAnimator down3 = ObjectAnimator.ofFloat(button, "alpha", 0f, 1f);
        downSet.setDuration(150);
        downSet.play(down1).with(down2).with(down3);
        downSet.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator up1 = ObjectAnimator.ofFloat(button, "scaleX", 1.5f, 1f);
        ObjectAnimator up2 = ObjectAnimator.ofFloat(button, "scaleY", 1.5f, 1f);
        upSet.setDuration(80);
        upSet.play(up1).with(up2);

        allSet.play(upSet).after(downSet);


        allSet.start();

        allSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                anim5();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public void setButtonClick(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

}
