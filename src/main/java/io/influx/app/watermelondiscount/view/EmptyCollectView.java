/*
 * Empty-state panel for the collection list: it inflates the shared empty_common_2 layout into
 * itself, relabels the button with the collect text and sets empty_common_icon_2 as the icon.
 * setRefreshCallBack then attaches the caller's click handler to that button.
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
 * 收藏列表的空数据View
 * 
 * 
 */
public class EmptyCollectView extends LinearLayout {

	private View rootView;
	private Button refreshButton;
	private ImageView icon;

	public EmptyCollectView(Context context) {
		this(context, null);
	}

	public EmptyCollectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout draws nothing itself; its children still draw.
		setWillNotDraw(true);
		// Passing this as root attaches the layout's views directly, so rootView is this view.
		rootView = LayoutInflater.from(context).inflate(
				R.layout.empty_common_2, this);
		refreshButton = (Button) rootView
				.findViewById(R.id.empty_common_2_bt_refresh);
		icon = (ImageView) rootView.findViewById(R.id.empty_common_2_icon);
		refreshButton.setText(R.string.empty_common_2_bt_collect);
		icon.setBackgroundResource(R.drawable.empty_common_icon_2);
	}

	public void setRefreshCallBack(OnClickListener l) {
		refreshButton.setOnClickListener(l);
	}
}
