/*
 * Lays out a wheel's row views in a vertical LinearLayout and draws that strip clipped to the
 * padded area, shifted so the current row sits centered between two divider lines. When the height
 * is not fixed, onMeasure asks for visibleItems rows of the first item's natural height plus
 * paddings. getItemDimension divides the padded height by visibleItems, and both layoutItems and
 * onDraw size rows from it. onDraw offsets the strip by getItemsAround rows plus scrollingOffset,
 * so the scroll state kept by AbstractWheel is what moves the picture.
 */
package io.influx.library.influxwheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.influx.library.influxinitial.R;

/**
 * A wheel turning up and down. Its height is shared out evenly among visibleItems rows; without a
 * fixed height it takes visibleItems times the height of the first item.
 */
public class WheelVerticalView extends AbstractWheel {

	/**
	 * Thickness in pixels of each of the two dividers; the default is 2dp, e.g. density 1.5 gives
	 * (int) 3.0 = 3 px.
	 */
	private final int selectionDividerHeight;

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs, R.attr.abstractWheelViewStyle);
		// Uses the same default style attribute that was passed to super, so theme values reach
		// both classes.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelVerticalView, R.attr.abstractWheelViewStyle, 0);
		selectionDividerHeight = a.getDimensionPixelSize(R.styleable.WheelVerticalView_selectionDividerHeight,
				(int) (2 * getResources().getDisplayMetrics().density));
		// Done reading; the TypedArray must not be touched after recycle.
		a.recycle();
	}

	@Override
	protected float getAxisPosition(float x, float y) {
		// Only the vertical coordinate of a touch drives scrolling.
		return y;
	}

	@Override
	protected int getItemDimension() {
		// Integer division, e.g. height 300, paddings 10 and 10, visibleItems 5 gives 280 / 5 =
		// 56, and any remainder stays unused; before layout the height is 0, so this is 0, which
		// onDraw checks.
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / visibleItems;
	}

	@Override
	protected int getBaseDimension() {
		return getHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		if (mode != MeasureSpec.EXACTLY) {
			// For example a natural row of 40 with visibleItems 5 and paddings 8 and 8 wants 216;
			// AT_MOST caps that at the parent's limit, UNSPECIFIED takes it as is.
			int wanted = getNaturalItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
			height = mode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
		}
		setMeasuredDimension(width, height);
	}

	private int getNaturalItemHeight() {
		// Only item 0 is measured, so rows of other heights do not change the wanted height.
		View item = getItemsCount() > 0 ? viewAdapter.getItem(0, null, null) : null;
		if (item == null) {
			// Fallback of 40dp when there are no items or the adapter returns no view.
			return (int) (40 * getResources().getDisplayMetrics().density);
		}
		item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// itemsPadding counts twice because layoutItems puts it on both the top and the bottom of
		// every row.
		return item.getMeasuredHeight() + 2 * itemsPadding;
	}

	@Override
	protected void layoutItems(LinearLayout layout) {
		layout.setOrientation(LinearLayout.VERTICAL);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		for (int i = 0; i < layout.getChildCount(); i++) {
			View item = layout.getChildAt(i);
			// Every row gets the same height, so row i starts at i times itemHeight, which the
			// translate in onDraw relies on.
			item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getItemDimension()));
			if (itemsPadding > 0) {
				item.setPadding(item.getPaddingLeft(), itemsPadding, item.getPaddingRight(), itemsPadding);
			}
		}
		// Width is exact but height unspecified, so the strip may grow taller than the wheel
		// itself; it is then laid out at the origin.
		layout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		layout.layout(0, 0, width, layout.getMeasuredHeight());
		// Runs after layout so each text has its final size.
		prepareText(layout);
	}

	/**
	 * The rows are drawn off the window, where a TextView never gets its pre-draw pass; without it a
	 * single-line text keeps the scroll that would center it and is drawn out of sight.
	 */
	private static void prepareText(View view) {
		if (view instanceof TextView) {
			((TextView) view).onPreDraw();
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				prepareText(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemDimension();
		// Nothing to draw without items or before a height is known.
		if (getItemsCount() == 0 || itemHeight == 0) {
			return;
		}
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		// top of the current row when the wheel is at rest
		int selectionTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - itemHeight) / 2;
		canvas.save();
		canvas.clipRect(left, getPaddingTop(), right, getHeight() - getPaddingBottom());
		// Moves row getItemsAround to selectionTop, e.g. selectionTop 122, getItemsAround 2,
		// itemHeight 56, offset 0 gives y = 10, and row 2 lands at 10 + 112 = 122.
		canvas.translate(left, selectionTop - getItemsAround() * itemHeight + scrollingOffset);
		getItemsLayout().draw(canvas);
		// Restored before the dividers so they are neither clipped nor shifted with the strip.
		canvas.restore();
		selectionDivider.setAlpha(isScrolling ? selectionDividerActiveAlpha : selectionDividerDimmedAlpha);
		// One divider ends at the selected row's top edge; the second starts at its bottom edge.
		selectionDivider.setBounds(left, selectionTop - selectionDividerHeight, right, selectionTop);
		selectionDivider.draw(canvas);
		selectionDivider.setBounds(left, selectionTop + itemHeight, right, selectionTop + itemHeight + selectionDividerHeight);
		selectionDivider.draw(canvas);
	}
}
