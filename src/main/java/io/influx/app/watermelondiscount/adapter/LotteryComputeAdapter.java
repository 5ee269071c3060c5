/*
 * Renders compute records as rows of date, time, calc code and user nickname. A row whose
 * is_forcalc flag is "1" gets the yellow background and three divider views shown; any other value
 * gets white with the dividers gone. refreshList replaces the data and redraws.
 */
package io.influx.app.watermelondiscount.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.influx.app.watermelondiscount.R;
import io.influx.app.watermelondiscount.model.LotteryComputeBean;

import java.util.List;

public class LotteryComputeAdapter extends BaseAdapter {
	private Context 							context;
	private List<LotteryComputeBean> 			list;
	/**
	 * View fields are overwritten on each bind and refer only to the row bound last.
	 */
	private TextView 							date;
	private TextView 							time;
	private TextView	 						code;
	private TextView 							name;
	private View 								lines1;
	private View 								lines2;
	private View 								lines3;

	public LotteryComputeAdapter(Context context, List<LotteryComputeBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.lottery_compute_mode_list_item, null);
		}
		//日期
		date = (TextView) convertView
				.findViewById(R.id.lottery_compute_mode_list_item_date);
		//时间
		time = (TextView) convertView
				.findViewById(R.id.lottery_compute_mode_list_item_time);
		//计算码
		code = (TextView) convertView
				.findViewById(R.id.lottery_compute_mode_list_item_code);
		//用户昵称
		name = (TextView) convertView
				.findViewById(R.id.lottery_compute_mode_list_item_name);
		lines1 = convertView.findViewById(R.id.lottery_compute_mode_item_lines1);
		lines2 = convertView.findViewById(R.id.lottery_compute_mode_item_lines2);
		lines3 = convertView.findViewById(R.id.lottery_compute_mode_item_lines3);
		// The flag is compared by calling equals on it, so a null is_forcalc throws
		// NullPointerException.
		if(list.get(position).getIs_forcalc().equals("1")){
			// Both branches set the background and all three dividers, so a recycled row never
			// keeps the previous item's highlight.
			convertView.setBackgroundColor(context.getResources().getColor(R.color.lottery_compute_item_bg_yellow));
			lines1.setVisibility(View.VISIBLE);
			lines2.setVisibility(View.VISIBLE);
			lines3.setVisibility(View.VISIBLE);
		}else{
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
			lines1.setVisibility(View.GONE);
			lines2.setVisibility(View.GONE);
			lines3.setVisibility(View.GONE);
		}
		date.setText(list.get(position).getDisplay_date());
		time.setText(list.get(position).getDisplay_time());
		code.setText(list.get(position).getCalc_code());
		// getUsers() must be non-null for every item or this line throws.
		name.setText(list.get(position).getUsers().getNickname());
		return convertView;
	}

	public void refreshList(List<LotteryComputeBean> list){
		this.list = list;
		notifyDataSetChanged();
	}
}
