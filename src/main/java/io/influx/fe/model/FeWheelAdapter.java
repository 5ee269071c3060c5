/*
 * Supplies FeCredits names to a wheel selector through AbstractWheelAdapter, inflating a new item
 * view for each request. The list passed to the constructor or refreshAdapter is held by reference
 * and must be non-null, since getItemsCount calls size on it.
 */
package io.influx.fe.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.influx.fe.R;
import io.influx.library.influxwheel.adapters.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class FeWheelAdapter extends AbstractWheelAdapter {

	List<FeCredits> list = new ArrayList<FeCredits>();

	LayoutInflater inflater;

	public FeWheelAdapter(Context context, List<FeCredits> list) {

		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemsCount() {
		return this.list.size();
	}

	public Object getItem(int index) {
		return this.list.get(index);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {

		View v = inflater.inflate(R.layout.fe_exchange_credits_wheel_item, null);

		TextView tv = (TextView) v.findViewById(R.id.fe_exchange_credits_wheel_item_tv);
		tv.setText(this.list.get(index).name);

		return v;
	}

	public void refreshAdapter(List<FeCredits> newlist) {
		// Clearing a different old list also empties the list the caller handed in before; passing
		// the same list leaves it intact.
		if (this.list != newlist) {
			this.list.clear();
		}
		this.list = newlist;
		this.notifyDataChangedEvent();

	}

}
