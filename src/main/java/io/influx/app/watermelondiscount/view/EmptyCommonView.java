/*
 * Empty-state panel built from empty_common_1 that keeps the layout's own text and images and only
 * exposes its refresh button for a caller's click handler.
 */
package io.influx.app.watermelondiscount.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import io.influx.app.watermelondiscount.R;

/**
 * 用表情和两个按钮组成的空view
 * 
 * 
 */
public class EmptyCommonView extends LinearLayout {

	private View rootView;
	private Button refreshButton;

	public EmptyCommonView(Context context) {
		this(context, null);
	}

	public EmptyCommonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Skips its own drawing; the inflated children still draw.
		setWillNotDraw(true);
		rootView = LayoutInflater.from(context).inflate(
				R.layout.empty_common_1, this);
		refreshButton = (Button) rootView
				.findViewById(R.id.empty_common_1_bt_refresh);
	}

	public void setRefreshCallBack(OnClickListener l) {
		refreshButton.setOnClickListener(l);
	}
}
