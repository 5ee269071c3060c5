/*
 * Supplies item views by index plus an empty-item view, each taking a convertView and parent, and
 * lets observers register for data-set changes.
 */
package io.influx.library.influxwheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    View getItem(int index, View convertView, ViewGroup parent);

    int getItemsCount();

    View getEmptyItem(View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);

}
