/*
 * Empty panel for the community topic page on the shared empty_common_2 layout, with the topic
 * button text and empty_common_icon instead of empty_common_icon_2.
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
 * 社区中主题页面的空数据view
 * 
 * 
 */
public class EmptyTopicView extends LinearLayout {

	private View rootView;
	private Button refreshButton;
	private ImageView icon;

	public EmptyTopicView(Context context) {
		this(context, null);
	}

	public EmptyTopicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(true);
		rootView = LayoutInflater.from(context).inflate(
				R.layout.empty_common_2, this);
		refreshButton = (Button) rootView
				.findViewById(R.id.empty_common_2_bt_refresh);
		icon = (ImageView) rootView.findViewById(R.id.empty_common_2_icon);
		refreshButton.setText(R.string.empty_common_2_bt_topic);
		// A different drawable from the collection and history panels, which use
		// empty_common_icon_2.
		icon.setBackgroundResource(R.drawable.empty_common_icon);
	}

	public void setRefreshCallBack(OnClickListener l) {
		refreshButton.setOnClickListener(l);
	}
}
