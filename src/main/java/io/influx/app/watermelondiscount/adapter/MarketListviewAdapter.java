/*
 * Shows one good per list row with its image, title, discount, free-shipping label, price and
 * struck-through original price, and opens GoodDetailsActivity on tap. Rows are recycled, so every
 * field is set on each call. For a null entry the row's fields are blanked and its click listener
 * removed, so a reused row shows nothing left from an earlier good. refresh replaces or empties
 * the list and notifies observers.
 */
package io.influx.app.watermelondiscount.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.influx.app.watermelondiscount.GoodDetailsActivity;
import io.influx.app.watermelondiscount.R;
import io.influx.app.watermelondiscount.model.Good;
import io.influx.library.influximageutil.ImageLoaderUtil;

import java.util.List;

public class MarketListviewAdapter extends BaseAdapter {

	Context context;
	List<Good> goodsList;
	/**
	 * Sent as the "Catelog" extra when a row is tapped.
	 */
	String catelogId;
	public MarketListviewAdapter(Context context,List<Good> goodsList,String catelogId) {
		super();
		this.context = context;
		this.goodsList = goodsList;
		this.catelogId = catelogId;
	}

	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.market_activity_list_item, null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.market_activity_list_item_img);
		TextView title = (TextView) convertView.findViewById(R.id.market_activity_list_item_title);
		TextView discount = (TextView) convertView.findViewById(R.id.market_activity_list_item_discount);
		TextView baoyou = (TextView) convertView.findViewById(R.id.market_activity_list_item_postage);
		TextView price = (TextView) convertView.findViewById(R.id.market_activity_list_item_price);
		TextView originalPrice = (TextView) convertView.findViewById(R.id.market_activity_list_item_original_price);
		
		if (goodsList.get(position) != null) {
			
			// Same scheme-less picture field as the grid, but with the "200.jpg" suffix.
			String img_url = "http://" + goodsList.get(position).getPic_url()+"200.jpg";
			ImageLoaderUtil.getInstance().getImageLoader().displayImage(img_url, img,
					ImageLoaderUtil.getInstance().getOptioin(R.drawable.defaultimage_2x, 0,0));
			title.setText(goodsList.get(position).getTitle());
			discount.setText(goodsList.get(position).getDiscount() + context.getString(R.string.discount_tx));
			// getBaoyou must be non-null; only "1" shows the label.
			if(goodsList.get(position).getBaoyou().equals("1")){
				baoyou.setVisibility(View.VISIBLE);
				baoyou.setText(context.getResources().getString(R.string.market_good_baoyou));
			}else{
				baoyou.setVisibility(View.INVISIBLE);
			}
			// Here the price text is set as returned, with no currency string before it.
			price.setText(goodsList.get(position).getPrice());
			originalPrice.setText(context.getString(R.string.rmb)+goodsList.get(position).getOrg_price() + 
					" ");
			originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent in = new Intent(context,GoodDetailsActivity.class);
					in.putExtra("Catelog", catelogId);
					// The good is read from the list at click time, not captured when the row is
					// bound.
					in.putExtra("Good", goodsList.get(position));
					context.startActivity(in);
				}
			});
		} else {
			// A null URL with the default-drawable options is sent for the image, replacing the
			// recycled row's earlier image request.
			ImageLoaderUtil.getInstance().getImageLoader().displayImage(null, img,
					ImageLoaderUtil.getInstance().getOptioin(R.drawable.defaultimage_2x, 0,0));
			title.setText("");
			discount.setText("");
			baoyou.setVisibility(View.INVISIBLE);
			price.setText("");
			originalPrice.setText("");
			// Removing the listener makes a tap on an empty row do nothing.
			convertView.setOnClickListener(null);
		}
		
		return convertView;
	}
	
	/**
	 * Null observers are skipped rather than passed to BaseAdapter.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if(observer!=null)
			super.unregisterDataSetObserver(observer);
	}
	public void refresh(List<Good> list){
		if(list == null){
			// Clearing empties the held list in place, which may be the caller's own list.
			goodsList.clear();
		}else{
			goodsList = list;
		}
		notifyDataSetChanged();
	}
}
