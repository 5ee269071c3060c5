/*
 * Builds a full-width popup whose layout, texts and button wiring depend on a type code passed to
 * the constructor. The type code selects one of five variants: an image-source choice, a sex
 * choice, a date, a logout confirmation or a message-edit choice. The caller's single click
 * listener is attached to the one or two action buttons, so the caller tells them apart by view
 * id, while the cancel button only dismisses. After the per-type setup, every variant gets the
 * same window size, focus, animation, backdrop and outside-touch settings. In the date variant the
 * caller reads the chosen date back through getSeleteDate.
 */
package io.influx.app.watermelondiscount.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import io.influx.app.watermelondiscount.R;

public class SeletePopWindow extends PopupWindow{
	
	/**
	 * Type codes for the constructor's third argument; any other value matches no case, so no
	 * layout is inflated.
	 */
	public static final int SELETE_IMG=0;
	public static final int SELETE_SEX=1;
	public static final int SELETE_DATE=2;
	public static final int SELETE_LOGOUT=3;
	public static final int SELETE_EDIT_MSG=4;
	
	/**
	 * Views looked up in the inflated layout; which ones are set depends on the type, e.g.
	 * datePicker exists only in the date variant and selete_pop_title is not set in the date or
	 * logout variants.
	 */
	View popView;
	TextView selete_pop_title;
	Button btn_selete_img;
	Button btn_tack_img;
	Button btn_cancel;
	DatePicker datePicker;
	View aline;

	/**
	 * Creates a window with no content view or settings.
	 */
	public SeletePopWindow(){}
	
	public SeletePopWindow(Context mContext,OnClickListener itemsOnClick, int seletetype){
		super(mContext);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		switch(seletetype){
		case SELETE_IMG:
				// The image and sex variants share one two-button layout and differ only in their
				// texts and in whether the divider and cancel row are shown.
				popView = inflater.inflate(R.layout.selete_pop_view, null);
				selete_pop_title = (TextView) popView.findViewById(R.id.selete_pop_title);
				selete_pop_title.setText(R.string.pop_selete_title_tx);
				btn_selete_img = (Button) popView.findViewById(R.id.selete_pop_bt1);
				btn_selete_img.setText(R.string.pop_selete_from_grally_tx);
				btn_tack_img = (Button) popView.findViewById(R.id.selete_pop_bt2);
				btn_tack_img.setText(R.string.pop_selete_take_photo_tx);
				btn_cancel = (Button) popView.findViewById(R.id.selete_pop_cancelbt);
				btn_cancel.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				// 设置按钮监听
				btn_selete_img.setOnClickListener(itemsOnClick);
				btn_tack_img.setOnClickListener(itemsOnClick);
			break;
		case SELETE_SEX:
			popView = inflater.inflate(R.layout.selete_pop_view, null);
			selete_pop_title = (TextView) popView.findViewById(R.id.selete_pop_title);
			selete_pop_title.setText(R.string.pop_selete_title_sex);
			btn_selete_img = (Button) popView.findViewById(R.id.selete_pop_bt1);
			btn_selete_img.setText(R.string.userinfo_change_sex_man);
			btn_tack_img = (Button) popView.findViewById(R.id.selete_pop_bt2);
			btn_tack_img.setText(R.string.userinfo_change_sex_woman);
			btn_cancel = (Button) popView.findViewById(R.id.selete_pop_cancelbt);
			// The sex variant hides the divider and the cancel button, so the window closes on a
			// choice handled by the caller, an outside touch or back.
			aline = popView.findViewById(R.id.aline);
			aline.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.GONE);
			btn_cancel.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			// 设置按钮监听
			btn_selete_img.setOnClickListener(itemsOnClick);
			btn_tack_img.setOnClickListener(itemsOnClick);
			break;
		case SELETE_DATE:
			popView = inflater.inflate(R.layout.selete_pop_date_view, null);
			btn_cancel = (Button) popView.findViewById(R.id.selete_date_cancel);
			btn_selete_img = (Button) popView.findViewById(R.id.selete_date_yes);
			datePicker = (DatePicker) popView.findViewById(R.id.selete_date_picker);
			// DatePicker months are zero-based, so this opens on 1 January 1980 with no change
			// listener.
			datePicker.init(1980, 0, 1, null);
			// 设置按钮监听
			btn_selete_img.setOnClickListener(itemsOnClick);
			btn_cancel.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {dismiss();}
			});
			break;
		case SELETE_LOGOUT:
			popView = inflater.inflate(R.layout.selete_logout_view, null);
			btn_cancel = (Button) popView.findViewById(R.id.selete_logout_cancel);
			btn_selete_img = (Button) popView.findViewById(R.id.selete_logout_yes);
			btn_selete_img.setOnClickListener(itemsOnClick);
			btn_cancel.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {dismiss();}
			});
			break;
		case SELETE_EDIT_MSG:
			popView = inflater.inflate(R.layout.selete_edit_msg_view, null);
			selete_pop_title = (TextView) popView.findViewById(R.id.selete_pop_title);
			selete_pop_title.setText(R.string.user_message_list_edit_title);
			// Button texts are not set here, so they come from the edit layout itself.
			btn_selete_img = (Button) popView.findViewById(R.id.selete_pop_bt1);
			btn_tack_img = (Button) popView.findViewById(R.id.selete_pop_bt2);
			btn_cancel = (Button) popView.findViewById(R.id.selete_pop_cancelbt);
			aline = popView.findViewById(R.id.aline);
			// The divider and cancel row are made visible explicitly for the edit variant.
			aline.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.VISIBLE);
			btn_cancel.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			// 设置按钮监听
			btn_selete_img.setOnClickListener(itemsOnClick);
			btn_tack_img.setOnClickListener(itemsOnClick);
			break;
		default:
			break;
		}
		// 设置弹出窗体的View
		this.setContentView(popView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.anim_popview);
		this.update();
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xc6000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 点击弹出框外部时可关闭弹出框
		this.setOutsideTouchable(true);
	}
	
	/**
	 * Formats the picker's value as year-month-day without zero padding, adding 1 to the
	 * zero-based month: 5 March 1990 gives "1990-3-5". Only the date variant sets datePicker, so
	 * call this only on that variant.
	 */
	public String getSeleteDate(){
		String date = datePicker.getYear()+"-"+(datePicker.getMonth()+1)+"-"+datePicker.getDayOfMonth();
		return date;
	}

}
