// Stand-in for the modified PullToRefresh list the app was built with: a 2.1.1 list plus setAutoLoadData.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.lang.reflect.Field;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		// attrs carry this view's own id; the inner list must not answer to it
		lv.setId(android.R.id.list);
		return lv;
	}

	/**
	 * Starts a load as a pull would: the list shows its refreshing state and, once the list is on
	 * screen, the refresh listener is called (also when a load is already showing, e.g. after the
	 * caller switched what the list shows).
	 */
	public void setAutoLoadData(boolean autoLoad) {
		if (!autoLoad) {
			return;
		}
		setRefreshing(true);
		post(new Runnable() {

			@Override
			@SuppressWarnings("unchecked")
			public void run() {
				OnRefreshListener<ListView> listener;
				try {
					// the served base keeps its listener private and calls it only on a touch
					Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
					field.setAccessible(true);
					listener = (OnRefreshListener<ListView>) field.get(PullToRefreshListView.this);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
				if (listener != null) {
					listener.onRefresh(PullToRefreshListView.this);
				}
			}
		});
	}
}
