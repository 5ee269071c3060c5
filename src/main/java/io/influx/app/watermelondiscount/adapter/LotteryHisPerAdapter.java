/*
 * Supplies one grid cell per period of the history list, each showing the period formatted into a
 * string resource.
 */
package io.influx.app.watermelondiscount.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.influx.app.watermelondiscount.R;
import io.influx.app.watermelondiscount.model.LotteryHisPeriodBean;

import java.util.List;

/**
 * Cells of the history popup grid, one per period of the item.
 */
public class LotteryHisPerAdapter extends BaseAdapter {
	private Context context;
	private List<LotteryHisPeriodBean> list;

	public LotteryHisPerAdapter(Context context, List<LotteryHisPeriodBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must not be null, neither here nor after refreshList.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.lottery_history_gridview_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.lottery_history_gridview_item_tv);
		// The period is inserted as the format argument of the string resource.
		tv.setText(context.getString(R.string.lottery_history_gridview_item_period, list.get(position).getPeriod()));
		return convertView;
	}

	public void refreshList(List<LotteryHisPeriodBean> list) {
		// The new list replaces the old one, not copied, and the grid redraws from it.
		this.list = list;
		notifyDataSetChanged();
	}
}
