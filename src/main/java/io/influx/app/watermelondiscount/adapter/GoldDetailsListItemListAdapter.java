/*
 * Lists gold balance changes, each row showing a GoldDetailsDesc title and its signed value.
 * getView picks the sign and colour from the item's type, and refreshList replaces the backing
 * list and redraws.
 */
package io.influx.app.watermelondiscount.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.influx.app.watermelondiscount.R;
import io.influx.app.watermelondiscount.model.GoldDetailsDesc;

import java.util.List;

public class GoldDetailsListItemListAdapter extends BaseAdapter {
    private Context mContext;
    private List<GoldDetailsDesc> mList;

    public GoldDetailsListItemListAdapter(Context context, List<GoldDetailsDesc> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list means zero rows.
        return null != mList ? mList.size() : 0;
    }

    @Override
    public GoldDetailsDesc getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is offered, so inflation happens at most once per
        // visible row.
        View view = null;
        if (null == convertView) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_item_listview_gold_details, null);
        } else {
            view = convertView;
        }
        TextView desc = (TextView) view.findViewById(R.id.item_item_listview_gold_details_desc);
        TextView value = (TextView) view.findViewById(R.id.item_item_listview_gold_details_value);
        if (null != getItem(position)) {
            desc.setText(getItem(position).getTitle());
            // A positive type marks a gain: type 1 with value 20 shows "+20" in green. A zero or
            // negative type prints the value as stored, with no sign added, in red.
            if (getItem(position).getType() > 0) {
                value.setText("+" + getItem(position).getValue());
                value.setTextColor(mContext.getResources().getColor(R.color.color_green_2da519));
            } else {
                value.setText(String.valueOf(getItem(position).getValue()));
                value.setTextColor(mContext.getResources().getColor(R.color.color_red_e94e4e));
            }
        }
        return view;
    }

    public void refreshList(List<GoldDetailsDesc> list) {
        mList = list;
        // Replaces the list reference rather than copying it, then redraws.
        notifyDataSetChanged();
    }
}
