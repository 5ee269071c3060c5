package io.influx.library.influxwheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the wheels that show this adapter and tells them when its data changes; no filler view.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {

	private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	protected void notifyDataChangedEvent() {
		for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
			observer.onChanged();
		}
	}
}
