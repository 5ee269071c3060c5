/*
 * Renders each cart entry by pairing the locally stored cart row at a position with the
 * server-side lottery item at the same index, so the two lists must stay index-aligned and the
 * server list must be at least as long as the local one. Each row shows the item image, title,
 * remaining quantity, total needed, price and an editable purchase count. The reduce, add and
 * delete buttons, and focus loss on the count field, change the in-memory bean, persist the change
 * through LotteryCartService and then call activity.changeTotalInfo() so the screen totals are
 * recomputed. refreshAdapter swaps both lists together and redraws.
 */
package io.influx.app.watermelondiscount.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import io.influx.app.watermelondiscount.LotteryCartActivity;
import io.influx.app.watermelondiscount.R;
import io.influx.app.watermelondiscount.db.service.LotteryCartService;
import io.influx.app.watermelondiscount.model.LotteryBean;
import io.influx.app.watermelondiscount.model.LotteryCartBean;
import io.influx.library.influximageutil.ImageLoaderUtil;

import java.util.List;

public class LotteryCartListAdapter extends BaseAdapter{

	private LotteryCartActivity activity;
	/**
	 * Locally stored cart entries; element i describes the same purchase as netFullList element i.
	 */
	private List<LotteryCartBean> loacalCartList;
	/**
	 * Server-side item details, kept parallel to loacalCartList so positions match.
	 */
	private List<LotteryBean> netFullList;
	/**
	 * Writes count changes and deletions through to the local cart store.
	 */
	private LotteryCartService lotteryCartService=new LotteryCartService();
	
	public LotteryCartListAdapter(LotteryCartActivity myActivity,List<LotteryCartBean> list,List<LotteryBean> netFullList){
		this.activity=myActivity;
		this.loacalCartList=list;
		this.netFullList=netFullList;
	}
	
	@Override
	public int getCount() {
		// The row count follows the local cart, while getView also indexes netFullList with the
		// same position, so a shorter netFullList would throw IndexOutOfBoundsException.
		return loacalCartList.size();
	}

	@Override
	public Object getItem(int position) {
		return  loacalCartList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Recycled rows are reused as is; every view and listener below is set again on each bind
		// so the row reflects this position's beans.
		if(convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.lottery_cart_list_item, null);
		}
		
		ImageView image = (ImageView) convertView.findViewById(R.id.lottery_cart_list_item_image);
		TextView title = (TextView) convertView.findViewById(R.id.lottery_cart_list_item_title);
		TextView count = (TextView) convertView.findViewById(R.id.lottery_cart_list_item_count);
		TextView total = (TextView) convertView.findViewById(R.id.lottery_cart_list_item_total);
		TextView totalNum = (TextView) convertView.findViewById(R.id.lottery_cart_list_item_total_num);
		Button reduce = (Button) convertView.findViewById(R.id.lottery_cart_list_item_reduce);
		final EditText num = (EditText) convertView.findViewById(R.id.lottery_cart_list_item_num);
		Button add = (Button) convertView.findViewById(R.id.lottery_cart_list_item_add);
		ImageButton delete = (ImageButton) convertView.findViewById(R.id.lottery_cart_list_item_delete);

		final LotteryBean netBean = netFullList.get(position);
		final LotteryCartBean localBean = loacalCartList.get(position);

		// Quantities that fail to parse fall back to 0; e.g. quantity "100" and curr_quantity "30"
		// give lastQuantity 70, and if only curr_quantity fails the full 100 is shown as
		// remaining.
		int quantity = 0;
		int currQuantity = 0;
		try{
			quantity = Integer.valueOf(netBean.getQuantity());
		}catch(NumberFormatException e){}
		try{
			currQuantity = Integer.valueOf(netBean.getCurr_quantity());
		}catch(NumberFormatException e){}
		int lastQuantity = quantity - currQuantity;
		
		ImageLoaderUtil.getInstance()
			   	.getImageLoader()
			   	.displayImage(netBean.getPic(),image,ImageLoaderUtil.getInstance().getOptioin(R.drawable.defaultimage_2x, 0, 0));

		//标题
		title.setText(netBean.getTitle());
		
		//剩余数量
		count.setText(String.format(activity.getResources().getString(R.string.lottery_cart_list_item_count), lastQuantity));
		
		//总需数量
		total.setText(String.format(activity.getResources().getString(R.string.lottery_cart_list_item_total), netBean.getQuantity()));
		
		//总金额
		totalNum.setText(activity.getResources().getString(R.string.lottery_cart_coin_template)+netBean.getPrice());
		
		//此次数量
		num.setText(localBean.getCount()+"");
		reduce.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The count never drops below 1: from 1, subtracting gives 0, which is clamped
				// back to 1 and that value is still saved.
				int currCount = localBean.getCount()-1;
				if(currCount<1){
					currCount=1;
				}
				localBean.setCount(currCount);
				loacalCartList.set(position, localBean);
				// The store is updated by id with the same value just set on the bean, keeping
				// memory and storage in step.
				lotteryCartService.updateCountById(localBean.getId(), currCount);
				// Totals are recalculated only after the count is stored, then the list is rebound
				// so the count field shows the new value.
				activity.changeTotalInfo();
				notifyDataSetChanged();
			}
		});
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Incrementing has no upper limit here; e.g. a count of 3 becomes 4 and is saved
				// by id.
				int currCount = localBean.getCount()+1;
				localBean.setCount(currCount);
				loacalCartList.set(position, localBean);
				lotteryCartService.updateCountById(localBean.getId(), currCount);
				activity.changeTotalInfo();
				notifyDataSetChanged();
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The row is removed from storage by id and then the same index is removed from
				// both lists, which keeps them aligned for later positions.
				lotteryCartService.deleteByKey(localBean.getId());
				loacalCartList.remove(position);
				netFullList.remove(position);
				activity.changeTotalInfo();
				notifyDataSetChanged();
			}
		});
		
		// A typed count is committed only when the field loses focus; empty or non-numeric text
		// becomes 1, and any value below 1 (e.g. "0" or "-2") is reset to 1 and written back into
		// the field.
		num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					EditText et = (EditText) v;
					int currCount = 1;
					try{
						currCount=Integer.valueOf(et.getText().toString());
					}catch(NumberFormatException e){}
					if(currCount<1){
						currCount=1;
						num.setText(currCount+"");
					}
					localBean.setCount(currCount);
					loacalCartList.set(position, localBean);
					lotteryCartService.updateCountById(localBean.getId(), currCount);
					// Unlike the buttons, this path refreshes totals without notifyDataSetChanged,
					// leaving the typed text in place.
					activity.changeTotalInfo();
				}
			}
		});
		return convertView;
	}

	/**
	 * Both lists are replaced at once because getView reads them by the same index.
	 */
	public void refreshAdapter(List<LotteryCartBean> loacalCartList2,List<LotteryBean> netFullList){
		loacalCartList = loacalCartList2;
		this.netFullList = netFullList;
		notifyDataSetChanged();
	}
	
}
