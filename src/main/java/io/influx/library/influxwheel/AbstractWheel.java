package io.influx.library.influxwheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import io.influx.library.influxinitial.R;
import io.influx.library.influxwheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of the adapter's items: the current item sits in the middle between the selection
 * dividers, with visibleItems rows shown. Dragging, flinging or tapping a row turns it; it always
 * comes to rest on a whole row, and every change of the current item goes to the changing listeners.
 * Subclasses give the direction: how long a row is and how the rows are laid out and drawn.
 */
public abstract class AbstractWheel extends View {

	private static final int SCROLL_DURATION = 400;

	protected int currentItem = 0;
	protected int visibleItems;
	protected boolean isAllVisible;
	protected boolean isCyclic;
	protected int itemsPadding;
	protected int itemsDimmedAlpha;
	protected Drawable selectionDivider;
	protected int selectionDividerActiveAlpha;
	protected int selectionDividerDimmedAlpha;

	protected WheelViewAdapter viewAdapter;
	/** How far the rows are moved off their place of rest, in pixels along the wheel. */
	protected int scrollingOffset;
	protected boolean isScrolling;

	/** The rows from currentItem - getItemsAround() to currentItem + getItemsAround(); null until drawn. */
	private LinearLayout itemsLayout;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private int lastScrollPosition;
	private float lastTouchPosition;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			keepCurrentItemInRange();
		}
	};

	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int position = scroller.getCurrY();
			int delta = position - lastScrollPosition;
			lastScrollPosition = position;
			if (delta != 0) {
				doScroll(delta);
			}
			if (more && !scroller.isFinished()) {
				postOnAnimation(this);
			} else {
				justify();
			}
		}
	};

	protected AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AbstractWheelView, defStyle, 0);
		visibleItems = a.getInt(R.styleable.AbstractWheelView_visibleItems, 5);
		isAllVisible = a.getBoolean(R.styleable.AbstractWheelView_isAllVisible, true);
		isCyclic = a.getBoolean(R.styleable.AbstractWheelView_isCyclic, false);
		itemsPadding = a.getDimensionPixelSize(R.styleable.AbstractWheelView_itemsPadding, 0);
		itemsDimmedAlpha = a.getInt(R.styleable.AbstractWheelView_itemsDimmedAlpha, 120);
		selectionDivider = a.getDrawable(R.styleable.AbstractWheelView_selectionDivider);
		selectionDividerActiveAlpha = a.getInt(R.styleable.AbstractWheelView_selectionDividerActiveAlpha, 255);
		selectionDividerDimmedAlpha = a.getInt(R.styleable.AbstractWheelView_selectionDividerDimmedAlpha, 140);
		a.recycle();
		if (selectionDivider == null) {
			selectionDivider = getResources().getDrawable(R.drawable.wheel_val);
		}
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				scroller.forceFinished(true);
				lastScrollPosition = 0;
				scroller.fling(0, 0, 0, (int) getAxisPosition(velocityX, velocityY), 0, 0,
						-Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				postOnAnimation(animation);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int rows = Math.round((getAxisPosition(e.getX(), e.getY()) - getBaseDimension() / 2f) / getItemDimension());
				if (rows == 0) {
					return false;
				}
				animateScroll(-rows * getItemDimension());
				return true;
			}
		});
	}

	/** The position along the wheel of a point (or a velocity) given in x and y. */
	protected abstract float getAxisPosition(float x, float y);

	/** The length of one row along the wheel. */
	protected abstract int getItemDimension();

	/** The length of the whole wheel. */
	protected abstract int getBaseDimension();

	/** Orients, measures and lays out the freshly built rows. */
	protected abstract void layoutItems(LinearLayout layout);

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		keepCurrentItemInRange();
		requestLayout();
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			index = wrap(index, count);
		}
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		scrollingOffset = 0;
		invalidateItems();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	protected int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/** Rows shown on each side of the current one, one more than fit, for the row entering. */
	protected int getItemsAround() {
		return visibleItems / 2 + 1;
	}

	protected void invalidateItems() {
		itemsLayout = null;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		itemsLayout = null;
	}

	/** The rows around the current item, built from the adapter when first needed; each row but the current one dimmed. */
	protected LinearLayout getItemsLayout() {
		if (itemsLayout == null) {
			itemsLayout = new LinearLayout(getContext());
			int count = getItemsCount();
			for (int i = currentItem - getItemsAround(); i <= currentItem + getItemsAround(); i++) {
				int index = isCyclic && count > 0 ? wrap(i, count) : i;
				View item = index >= 0 && index < count ? viewAdapter.getItem(index, null, itemsLayout) : null;
				if (item == null && viewAdapter != null) {
					item = viewAdapter.getEmptyItem(null, itemsLayout);
				}
				itemsLayout.addView(item != null ? item : new View(getContext()));
			}
			layoutItems(itemsLayout);
		}
		float dimmed = isAllVisible || isScrolling ? itemsDimmedAlpha / 255f : 0f;
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			itemsLayout.getChildAt(i).setAlpha(i == getItemsAround() ? 1f : dimmed);
		}
		return itemsLayout;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0 || getItemDimension() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			removeCallbacks(animation);
			lastTouchPosition = getAxisPosition(event.getX(), event.getY());
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (getAxisPosition(event.getX(), event.getY()) - lastTouchPosition);
			if (delta != 0) {
				lastTouchPosition += delta;
				doScroll(delta);
			}
			break;
		}
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	/** Moves the rows by delta pixels; each whole row passed makes the next or previous item current. */
	private void doScroll(int delta) {
		int count = getItemsCount();
		int dim = getItemDimension();
		if (count == 0 || dim == 0) {
			return;
		}
		isScrolling = true;
		scrollingOffset += delta;
		int steps = scrollingOffset / dim;
		int position = currentItem - steps;
		if (isCyclic) {
			position = wrap(position, count);
		} else if (position < 0) {
			steps = currentItem;
			position = 0;
		} else if (position >= count) {
			steps = currentItem - count + 1;
			position = count - 1;
		}
		int offset = scrollingOffset - steps * dim;
		if (!isCyclic && Math.abs(offset) > dim) {
			// at an end the rows go no further than one row past it
			offset = offset > 0 ? dim : -dim;
			scroller.forceFinished(true);
		}
		setCurrentItem(position);
		scrollingOffset = offset;
		invalidate();
	}

	/** Brings the rows to rest on the nearest whole row that exists. */
	private void justify() {
		int dim = getItemDimension();
		if (scrollingOffset == 0 || dim == 0) {
			isScrolling = false;
			invalidate();
			return;
		}
		int distance = -scrollingOffset;
		if (Math.abs(scrollingOffset) > dim / 2) {
			boolean hasNext = scrollingOffset > 0 ? currentItem > 0 : currentItem < getItemsCount() - 1;
			if (isCyclic || hasNext) {
				distance = scrollingOffset > 0 ? dim - scrollingOffset : -dim - scrollingOffset;
			}
		}
		animateScroll(distance);
	}

	private void animateScroll(int distance) {
		scroller.forceFinished(true);
		removeCallbacks(animation);
		lastScrollPosition = 0;
		scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
		isScrolling = true;
		postOnAnimation(animation);
	}

	private void keepCurrentItemInRange() {
		int count = getItemsCount();
		scrollingOffset = 0;
		if (count > 0 && currentItem >= count) {
			setCurrentItem(count - 1);
		} else {
			invalidateItems();
		}
	}

	private static int wrap(int index, int count) {
		index %= count;
		return index < 0 ? index + count : index;
	}
}
