/*
 * Supplies one level of the city picker's wheels from a list of maps, labelling each row with
 * whichever name key its map has. One class serves provinces, cities and districts alike.
 * refreshAdapter swaps in a new list and notifies the wheel.
 */
package io.influx.library.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.influx.library.influxinitial.R;
import io.influx.library.influxwheel.adapters.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetCityWheelAdapter extends AbstractWheelAdapter {

    private Context context;

    /**
     * The constructor replaces this initial empty list with its argument, so the adapter holds
     * exactly the list the caller passed.
     */
    private List<Map> list = new ArrayList<Map>();

    public GetCityWheelAdapter(Context context, List<Map> l) {

        this.list = l;
        this.context = context;

    }

    @Override
    public int getItemsCount() {
        return list.size();
    }

    /**
     * Returns the raw map so the activity's listeners can read both its name and its child list.
     */
    public Object getItem(int index)
    {
        return list.get(index);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {

        // A new row is inflated on every call; cachedView is not reused.
        View view = LayoutInflater.from(context).inflate(R.layout.library_get_city_item, null);
        TextView tv = (TextView) view.findViewById(R.id.library_get_city_item_tv);

        Map tmp = list.get(index);
        // Tries p, then n, then s, the province, city and district name keys, so the same lookup
        // works at any level.
        Object name = tmp.get("p");

        if (name == null)
            name = tmp.get("n");

        if (name == null)
            name = tmp.get("s");

        tv.setText(name.toString());

        return view;
    }

    public void refreshAdapter(List<Map> l)
    {
        this.list = l;
        notifyDataChangedEvent();
    }
}
