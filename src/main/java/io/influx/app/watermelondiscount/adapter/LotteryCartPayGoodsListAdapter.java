/*
 * Read-only list for the payment screen: each row takes the period and count from the local cart
 * entry at a position and the title from the server item at the same index. Both lists must be
 * index-aligned, and getCount follows the local list.
 */
package io.influx.app.watermelondiscount.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.influx.app.watermelondiscount.R;
import io.influx.app.watermelondiscount.model.LotteryBean;
import io.influx.app.watermelondiscount.model.LotteryCartBean;

import java.util.List;

public class LotteryCartPayGoodsListAdapter extends BaseAdapter {

	private Context context;
	private List<LotteryCartBean> loacalCartList;
	private List<LotteryBean> netFullList;

	public LotteryCartPayGoodsListAdapter(Context context,
			List<LotteryCartBean> loacalCartList,
			List<LotteryBean> netFullList) {
		this.context = context;
		this.loacalCartList = loacalCartList;
		this.netFullList = netFullList;
	}

	@Override
	public int getCount() {
		return loacalCartList.size();
	}

	@Override
	public Object getItem(int position) {
		return loacalCartList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Recycled rows are reused; all three fields are rewritten on every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.lottery_cart_pay_goods_list_item, null);
		}

		TextView period = (TextView) convertView
				.findViewById(R.id.lottery_cart_pay_goods_list_item_period);
		TextView title = (TextView) convertView
				.findViewById(R.id.lottery_cart_pay_goods_list_item_title);
		TextView count = (TextView) convertView
				.findViewById(R.id.lottery_cart_pay_goods_list_item_count);

		LotteryBean netBean = netFullList.get(position);
		LotteryCartBean localBean = loacalCartList.get(position);

		// The period is inserted into a localized format string through String.format.
		period.setText(String.format(context.getResources().getString(R.string.lottery_cart_pay_goods_list_item_period),localBean.getPeriod()));
		title.setText(netBean.getTitle());
		// The count is turned into a String first, because setText with an int argument would be
		// taken as a string resource id.
		count.setText(localBean.getCount() + "");
		return convertView;
	}

}
