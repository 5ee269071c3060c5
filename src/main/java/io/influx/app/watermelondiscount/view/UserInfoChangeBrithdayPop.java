/*
 * Lets the user pick a birthday on three vertical wheels for year (1925 to 2025), month and day.
 * Wheel-change listeners keep mYear, mMonth and mDay in step with the wheels. The year and month
 * listeners also reset the day wheel's range to the current month's length, and February follows
 * the leap flag that the year listener maintains. Confirm goes to the caller's listener, which
 * reads the result with getSeleteDate, and cancel dismisses.
 */
package io.influx.app.watermelondiscount.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import io.influx.app.watermelondiscount.R;
import io.influx.library.influxwheel.AbstractWheel;
import io.influx.library.influxwheel.OnWheelChangedListener;
import io.influx.library.influxwheel.WheelVerticalView;
import io.influx.library.influxwheel.adapters.NumericWheelAdapter;

public class UserInfoChangeBrithdayPop extends PopupWindow{

	private Context mContext;
	
	private WheelVerticalView dayWheel;
	/**
	 * Leap state of mYear, read by the month listener to choose 28 or 29 days for February.
	 */
	private boolean isLeap = false;
	
	/**
	 * Selected date with one-based month and day, defaulting to 1 January 1980.
	 */
	private int mYear = 1980;
	private int mMonth = 1;
	private int mDay = 1;
	/**
	 * Opens on the default date, because zeros fail the range check in the main constructor.
	 */
	public UserInfoChangeBrithdayPop(Context context, View.OnClickListener listen){
		this(context,0,0,0,listen);
	}
	
	public UserInfoChangeBrithdayPop(Context context, int year, int month, int day,
			View.OnClickListener listen) {
		mContext = context;
		View rootView = LayoutInflater.from(mContext).inflate(R.layout.userinfo_change_brithday_pop, null);
		Button cannel = (Button) rootView.findViewById(R.id.userinfo_change_brithday_cancel);
		cannel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button confirm = (Button) rootView.findViewById(R.id.userinfo_change_brithday_yes);
		confirm.setOnClickListener(listen);
		
		WheelVerticalView yearWheel = (WheelVerticalView) rootView.findViewById(R.id.userinfo_change_brithday_year);
		WheelVerticalView monthWheel = (WheelVerticalView) rootView.findViewById(R.id.userinfo_change_brithday_month);
		dayWheel = (WheelVerticalView) rootView
				.findViewById(R.id.userinfo_change_brithday_day);
		// A wheel index maps to its value by an offset: year index i is 1925 + i, and month or day
		// index i is i + 1.
		yearWheel.setViewAdapter(new NumericWheelAdapter(mContext, 1925, 2025));
		monthWheel.setViewAdapter(new NumericWheelAdapter(mContext, 1, 12));
		dayWheel.setViewAdapter(new NumericWheelAdapter(mContext, 1, 31));

		// Index 55 is 1925 + 55 = 1980, matching the default mYear when the given date is
		// rejected.
		yearWheel.setCurrentItem(55);
		// The given date is used only if the year is after 1925 and the month and day fall within
		// 1 to 12 and 1 to 31; the day is not checked against the month. For example, (1990, 6,
		// 15) selects indices 65, 5 and 14.
		if (year > 1925 && month > 0 && month <= 12 && day > 0 && day <= 31) {
			mYear = year;
			mMonth = month;
			mDay = day;
			yearWheel.setCurrentItem(mYear-1925);
			monthWheel.setCurrentItem(mMonth-1);
			dayWheel.setCurrentItem(mDay-1);
		}
		// 初始年份的闰年状态
		isLeap = (mYear % 4 == 0 && mYear % 100 != 0) || mYear % 400 == 0;
		// Length of the starting month: 2000-02 is leap by the 400 rule, so maxDay is 29, while
		// 1900-02 gives 28.
		int maxDay = 31;
		if (mMonth == 2)
			maxDay = isLeap ? 29 : 28;
		else if (mMonth == 4 || mMonth == 6 || mMonth == 9 || mMonth == 11)
			maxDay = 30;
		if (maxDay < 31) {
			// Shortens the day wheel and clamps mDay, so a starting date of 1990-4-31 reports day
			// 30.
			dayWheel.setViewAdapter(new NumericWheelAdapter(mContext, 1, maxDay));
			mDay = Math.min(mDay, maxDay);
		}
		// The listeners are added after the initial setCurrentItem calls, so those calls cannot
		// reach them. That is why isLeap, the initial day range and its clamp of mDay are computed
		// by hand above.
		yearWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				// Only February's length depends on the year, so the day wheel is rebuilt here
				// only while February is selected.
				mYear = newValue + 1925;
				if ((mYear % 4 == 0 && mYear % 100 != 0) || mYear % 400 == 0) {
					isLeap = true;
					if (mMonth == 2)
						dayWheel.setViewAdapter(new NumericWheelAdapter(mContext, 1, 29));
				} else {
					isLeap = false;
					if (mMonth == 2)
						dayWheel.setViewAdapter(new NumericWheelAdapter(mContext, 1, 28));
				}
			}
		});
		monthWheel.addChangingListener(new OnWheelChangedListener() {

							@Override
							public void onChanged(AbstractWheel wheel,
									int oldValue, int newValue) {
								// Maps the index to a one-based month and sets the day wheel to
								// that month's length, leaving mDay unchanged.
								mMonth = newValue + 1;	
								switch (mMonth) {
								case 1:
								case 3:
								case 5:
								case 7:
								case 8:
								case 10:
								case 12:
									dayWheel.setViewAdapter(new NumericWheelAdapter(
											mContext, 1, 31));
									break;
								// Months 4 and 6 fall through to share the 30-day range with 9 and
								// 11.
								case 4:
								case 6:
			
								case 9:
								case 11:
									dayWheel.setViewAdapter(new NumericWheelAdapter(
											mContext, 1, 30));
									break;
								case 2:
									if (isLeap)
										dayWheel.setViewAdapter(new NumericWheelAdapter(
												mContext, 1, 29));
									else
										dayWheel.setViewAdapter(new NumericWheelAdapter(
												mContext, 1, 28));
									break;
								}
							}
						});
		dayWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				// One-based day from the wheel index.
				mDay = newValue + 1;
			}
		});
		
		// 设置弹出窗体的View
		this.setContentView(rootView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.anim_popview);
		this.update();
		// 实例化一个ColorDrawable颜色为全透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 点击弹出框外部时可关闭弹出框
		this.setOutsideTouchable(true);
	}
	
	/**
	 * Joins the tracked values without padding, e.g. "1980-1-1"; mMonth is already one-based, so
	 * no +1 is needed here.
	 */
	public String getSeleteDate(){
		String date = mYear+"-"+(mMonth)+"-"+mDay;
		return date;
	}
}
