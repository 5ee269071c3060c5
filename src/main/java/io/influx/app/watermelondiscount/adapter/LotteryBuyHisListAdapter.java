/*
 * Fills a list of lottery purchase records, each row showing the buyer's avatar and nickname, the
 * amount bought and the display time. The avatar radius and margin are read once in the
 * constructor and passed to the image loader for every row. refreshList swaps the list and
 * redraws.
 */
package io.influx.app.watermelondiscount.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.influx.app.watermelondiscount.R;
import io.influx.app.watermelondiscount.model.LotteryBuyHisBean;
import io.influx.library.influximageutil.ImageLoaderUtil;

import java.util.List;

public class LotteryBuyHisListAdapter extends BaseAdapter {
	/**
	 * Row views are kept in fields but reassigned on every getView, so they refer only to the row
	 * being bound during that call.
	 */
	private ImageView avator;
	private TextView nickname;
	private TextView buynum;
	private TextView data;

	private Context context;
	private List<LotteryBuyHisBean> list;
	private int radius;
	private int margin;

	public LotteryBuyHisListAdapter(Context context, List<LotteryBuyHisBean> buyHisList) {
		this.context = context;
		this.list = buyHisList;
		// Half the avatar width in pixels; for example 100 px gives 50.
		radius = context.getResources().getDimensionPixelSize(R.dimen.lottery_market_winner_avator_width2) / 2;
		margin = context.getResources().getDimensionPixelSize(R.dimen.lottery_market_winner_avator_margin);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.lottery_buyhistory_list_item, null);
		}

		avator = (ImageView) convertView.findViewById(R.id.lottery_buyhistory_list_item_avator);
		nickname = (TextView) convertView.findViewById(R.id.lottery_buyhistory_list_item_nickname);
		buynum = (TextView) convertView.findViewById(R.id.lottery_buyhistory_list_item_buynum);
		data = (TextView) convertView.findViewById(R.id.lottery_buyhistory_list_item_data);

		// Each record must carry a user, since getUsers() is used directly. Its avatar and
		// nickname, plus the record's amount and time, overwrite whatever a recycled row showed.
		String avaUrl = list.get(position).getUsers().getAvator();
		ImageLoaderUtil.getInstance().getImageLoader().displayImage(avaUrl, avator, ImageLoaderUtil.getInstance().getOptioin(R.drawable.usericon_2x, radius, margin));
		nickname.setText(list.get(position).getUsers().getNickname());
		buynum.setText(list.get(position).getAmount());
		data.setText(list.get(position).getDisplay_time());
		return convertView;
	}

	public void refreshList(List<LotteryBuyHisBean> buyHisList) {
		list = buyHisList;
		// Keeps the given list reference and redraws the visible rows.
		notifyDataSetChanged();

	}
}
