/*
 * Supplies one centered TextView row per whole number in an inclusive range, where index i shows
 * minValue + i; for example 1925 to 2020 gives 96 rows.
 */
package io.influx.library.influxwheel.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The whole numbers from minValue to maxValue, one a row.
 */
public class NumericWheelAdapter extends AbstractWheelAdapter {

	private final Context context;
	private final int minValue;
	private final int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// Inclusive on both ends: equal bounds give 1, and 1 to 12 gives 12.
		return maxValue - minValue + 1;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// A recycled TextView is reused, so every property is set again below to wipe what the old
		// row showed.
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		tv.setGravity(Gravity.CENTER);
		// The plain float overload takes scaled pixels.
		tv.setTextSize(16);
		tv.setTextColor(0xff333333);
		tv.setText(String.valueOf(minValue + index));
		return tv;
	}
}
