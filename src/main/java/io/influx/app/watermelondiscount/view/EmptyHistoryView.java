/*
 * Empty panel for browsing history, using the same empty_common_2 layout and empty_common_icon_2
 * as the collection panel and differing only in the button's history text.
 */
package io.influx.app.watermelondiscount.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import io.influx.app.watermelondiscount.R;

/**
 * 浏览历史的空view
 * 
 * 
 */
public class EmptyHistoryView extends LinearLayout {

	private View rootView;
	private Button refreshButton;
	private ImageView icon;

	public EmptyHistoryView(Context context) {
		this(context, null);
	}

	public EmptyHistoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(true);
		rootView = LayoutInflater.from(context).inflate(
				R.layout.empty_common_2, this);
		refreshButton = (Button) rootView
				.findViewById(R.id.empty_common_2_bt_refresh);
		// The icon is set as a background, not an image source, so it stretches to the view's
		// bounds.
		icon = (ImageView) rootView.findViewById(R.id.empty_common_2_icon);
		refreshButton.setText(R.string.empty_common_2_bt_history);
		icon.setBackgroundResource(R.drawable.empty_common_icon_2);
	}

	public void setRefreshCallBack(OnClickListener l) {
		refreshButton.setOnClickListener(l);
	}
}
