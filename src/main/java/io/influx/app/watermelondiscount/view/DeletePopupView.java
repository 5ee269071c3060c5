/*
 * Full-width popup from community_delete_popupview with a delete button and a cancel button. The
 * caller supplies the delete label and click handler, while cancel just dismisses the window. The
 * delete handler is attached as given, so it must dismiss the popup itself if the popup should
 * close.
 */
package io.influx.app.watermelondiscount.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import io.influx.app.watermelondiscount.R;

/**
 * 一个带有删除和取消按扭的pop
 *
 */
public class DeletePopupView extends PopupWindow {

	private View popView;
	
	private Button deleteBt;
	private Button cancelBt;
	
	public DeletePopupView(final Context context, String deleteBtName, OnClickListener deleteOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popView = inflater.inflate(R.layout.community_delete_popupview, null);
		deleteBt = (Button) popView.findViewById(R.id.community_delete_popupview_bt1);
		cancelBt = (Button) popView.findViewById(R.id.community_delete_popupview_bt2);
		deleteBt.setText(deleteBtName);
		deleteBt.setOnClickListener(deleteOnClick);
		cancelBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		this.setContentView(popView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes input; with outside touch and a background set, a tap
        // outside closes it.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.anim_popview);
        this.update();
        // 0x88000000 is ARGB black with partial alpha, a translucent backdrop behind the buttons.
        ColorDrawable dw = new ColorDrawable(0x88000000);
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(true);
	}
}
