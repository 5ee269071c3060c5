/*
 * No-data panel from empty_common_3 with continue and cancel buttons; the owner wires each button
 * through its own setter, and a button left unwired does nothing when clicked.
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
 * 无数据对应的空数据View
 * 
 * 
 */
public class EmptyDataView extends LinearLayout {

	private View rootView;
	private Button continueButton;
	private Button cancelButton;

	public EmptyDataView(Context context) {
		this(context, null);
	}

	public EmptyDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(true);
		// Inflated with this as root, so the found buttons are children of this view.
		rootView = LayoutInflater.from(context).inflate(
				R.layout.empty_common_3, this);
		continueButton = (Button) rootView
				.findViewById(R.id.empty_common_3_bt_continue);
		cancelButton = (Button) rootView
				.findViewById(R.id.empty_common_3_bt_cancel);
	}

	public void setContinueCallBack(OnClickListener l) {
		continueButton.setOnClickListener(l);
	}

	public void setCancelCallBack(OnClickListener l) {
		cancelButton.setOnClickListener(l);
	}
}
