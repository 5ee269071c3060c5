/*
 * Shows a full-width popup with four share-target image buttons inflated from one layout. All four
 * buttons forward their clicks to the caller's listener, and none of them dismisses the window.
 * Closing is left to the caller, an outside touch or back. Size, focus and animation settings
 * match the other popups, with a lighter backdrop.
 */
package io.influx.app.watermelondiscount.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import io.influx.app.watermelondiscount.R;

public class SharePopWindows extends PopupWindow{
	
	
	View popView;
	ImageButton share_wechat;
	ImageButton share_wechatmoments;
	ImageButton share_shortmessage;
	ImageButton share_email;
	
	public SharePopWindows(Context mContext,OnClickListener itemsOnClick){
		super(mContext);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		popView = inflater.inflate(R.layout.share_pop_view, null);
		share_wechat = (ImageButton) popView.findViewById(R.id.share_wechat);
		share_wechatmoments=(ImageButton) popView.findViewById(R.id.share_wechatmoments);
		share_shortmessage=(ImageButton)popView.findViewById(R.id.share_shortmessage);
		share_email=(ImageButton) popView.findViewById(R.id.share_email);
		// 设置按钮监听
		share_wechat.setOnClickListener(itemsOnClick);
		share_wechatmoments.setOnClickListener(itemsOnClick);
		share_shortmessage.setOnClickListener(itemsOnClick);
		share_email.setOnClickListener(itemsOnClick);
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
		ColorDrawable dw = new ColorDrawable(0x88000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 点击弹出框外部时可关闭弹出框
		this.setOutsideTouchable(true);
	}
	

	

}
