/*
 * Lists one row per day, showing the date and that day's entries in a nested list. Each newly
 * inflated row gets its own GoldDetailsListItemListAdapter once, and a recycled row reuses it,
 * refreshing it with the new day's list.
 */
package io.influx.app.watermelondiscount.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import io.influx.app.watermelondiscount.R;
import io.influx.app.watermelondiscount.model.GoldDetailsListItem;

import java.util.List;

/**
 * One row per day: the date, then that day's entries in a GoldDetailsListItemListAdapter.
 */
public class GoldDetailsListAdapter extends BaseAdapter {
    private Context mContext;
    private List<GoldDetailsListItem> mList;

    public GoldDetailsListAdapter(Context context, List<GoldDetailsListItem> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return null != mList ? mList.size() : 0;
    }

    @Override
    public GoldDetailsListItem getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (null == view) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_gold_details_listview, null);
            ListView descList = (ListView) view.findViewById(R.id.item_gold_details_listview_list);
            // The nested adapter starts with no data; the refresh below always fills it.
            descList.setAdapter(new GoldDetailsListItemListAdapter(mContext, null));
        }
        TextView date = (TextView) view.findViewById(R.id.item_gold_details_listview_date);
        ListView descList = (ListView) view.findViewById(R.id.item_gold_details_listview_list);
        date.setText(getItem(position).getDate());
        ((GoldDetailsListItemListAdapter) descList.getAdapter()).refreshList(getItem(position).getList());
        return view;
    }

    public void refreshList(List<GoldDetailsListItem> list) {
        // The list is kept as passed, not copied, and may be null.
        mList = list;
        notifyDataSetChanged();
    }
}
