/*
 * Supplies a list widget with one plain TextView per entry of a list of string maps, showing only
 * each map's "code" value. The list is held by reference and replaced wholesale through
 * refreshList, which then asks the attached view to redraw.
 */
package io.influx.app.watermelondiscount.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class LotteryMyOrderCodesAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String,String>> orderCodes;

    public LotteryMyOrderCodesAdapter(Context context, List<Map<String,String>> orderCodes) {
        this.context = context;
        this.orderCodes = orderCodes;
    }

    @Override
    public int getCount() {
        return orderCodes.size();
    }

    @Override
    public Object getItem(int position) {
        return orderCodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call builds a fresh TextView and ignores convertView, so no row carries text from
        // another position. A map without a "code" key gives the view null text.
        Map<String,String> m = orderCodes.get(position);
        TextView tv;
        AbsListView.LayoutParams lp;
        tv = new TextView(context);
        lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(lp);
        tv.setText(m.get("code"));
        return tv;
    }

    public void refreshList(List<Map<String,String>> orderCodes) {
        this.orderCodes = orderCodes;
        notifyDataSetChanged();
    }
}
