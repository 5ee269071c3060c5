/*
 * Shows balance history rows with note, amount, time and an event label. The event code picks both
 * the label and the amount color: "0" (充值) and "2" (退款) are green, "1" (消费) and "3" (提现) are red.
 * Any other code sets neither, so a recycled row keeps the label and color of its previous
 * binding. refresh swaps the list and redraws.
 */
package io.influx.app.watermelondiscount.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import io.influx.app.watermelondiscount.R;
import io.influx.app.watermelondiscount.model.LotteryMyBalanceBean;

import java.util.List;

/**
 * 
 * 描述：我的余额明细列表适配器
 *
 */
public class LotteryMyBalanceListAdapter extends BaseAdapter {

	private Context 					context;
	private List<LotteryMyBalanceBean> 	list;
	private DisplayImageOptions 		options;
	
	public LotteryMyBalanceListAdapter(Context context,
			List<LotteryMyBalanceBean> list) {
		this.context 				= context;
		this.list 					= list;

		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.userdefault_2x)
				.showImageForEmptyUri(R.drawable.userdefault_2x)
				.showImageOnFail(R.drawable.userdefault_2x).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.build();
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

		// A recycled row is reused, so fields not set below keep their old values.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.lottery_my_balance_list_item, null);
		}
		
		TextView noteView = (TextView) convertView.findViewById(R.id.lottery_my_balance_list_item_note);
		TextView moneyView = (TextView) convertView.findViewById(R.id.lottery_my_balance_list_item_money);
		TextView timeView = (TextView) convertView.findViewById(R.id.lottery_my_balance_list_item_time);
		TextView eventView = (TextView) convertView.findViewById(R.id.lottery_my_balance_list_item_event);

		LotteryMyBalanceBean itemBean = list.get(position);

		// A null item skips binding entirely and the row shows its previous content.
		if(itemBean != null){
			noteView.setText(itemBean.getNote());
			moneyView.setText(itemBean.getMoney());
			timeView.setText(itemBean.getDisplay_time());
			
			// equals is called on the event value, so a null event throws NullPointerException.
			if(itemBean.getEvent().equals("0")){
				eventView.setText("充值");
				// Color is set in every matched branch because recycled rows would otherwise keep
				// the prior row's color.
				moneyView.setTextColor(context.getResources().getColor(R.color.text_green));
			}else if(itemBean.getEvent().equals("1")){
				eventView.setText("消费");
				moneyView.setTextColor(context.getResources().getColor(R.color.co_market_text_red));
			}else if(itemBean.getEvent().equals("2")){
				eventView.setText("退款");
				moneyView.setTextColor(context.getResources().getColor(R.color.text_green));
			}else if(itemBean.getEvent().equals("3")){
				eventView.setText("提现");
				moneyView.setTextColor(context.getResources().getColor(R.color.co_market_text_red));
			}
		}
		
		return convertView;
	}

	/**
	 * The next getCount and getView read the new list after notifyDataSetChanged triggers a
	 * redraw.
	 */
	public void refresh(List<LotteryMyBalanceBean> List) {
		this.list = List;
		notifyDataSetChanged();
	}
}
