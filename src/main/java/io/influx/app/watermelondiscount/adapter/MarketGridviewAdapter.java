/*
 * Shows goods two per row: each adapter item is itself a list of goods, and getView binds its
 * first and second entries to the row's two cell views. init fills one cell. It sizes the image to
 * a square of half the screen width left after margin and spacing, then loads the picture and sets
 * the price texts. A click on the cell opens GoodDetailsActivity with the good and the category.
 * refresh either swaps in a new row list or empties the current one, then notifies observers.
 */
package io.influx.app.watermelondiscount.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.util.DisplayMetrics;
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

/**
 * 该类用于市场页面中的网格页面，每行两个商品
 * 
 * 使用时需注意两点：
 *	一，
 *	margin = context.getResources().getDimensionPixelSize(R.dimen.market_gridview_margin);
 *	该参数为Gridview的左右margin值
 *	二，
 *	horizontalspacing = context.getResources().getDimensionPixelSize(R.dimen.market_gridview_horizontalspacing);
 *	该参数为Gridview的水平间距
 */
public class MarketGridviewAdapter extends BaseAdapter {
	
	Context context;
	/**
	 * Each inner list is one row; only its first two goods are shown.
	 */
	List<List<Good>> goodsList;
	/**
	 * Holds the constructor's catelogId and is sent as the "Catelog" extra on click.
	 */
	String catelogType;
	DisplayMetrics dm;
	int margin;
	int horizontalspacing;
	
	public MarketGridviewAdapter(Context context,List<List<Good>> goodsList,String catelogId) {
		super();
		this.context = context;
		this.goodsList = goodsList;
		this.catelogType = catelogId;
		dm = context.getResources().getDisplayMetrics();
		margin = context.getResources().getDimensionPixelSize(R.dimen.market_gridview_margin);
		horizontalspacing = context.getResources().getDimensionPixelSize(R.dimen.market_gridview_horizontalspacing);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.market_gridview_item_main, null);
		}
		List<Good> itemList = goodsList.get(position);
		// INVISIBLE keeps the second cell's space, so a lone good stays at half width; a recycled
		// row with two goods makes it visible again.
		convertView.findViewById(R.id.market_gridview_item_main_2).setVisibility(itemList.size() > 1 ? View.VISIBLE : View.INVISIBLE);
		// Entries past index 1 are ignored, and an empty inner list binds nothing.
		for(int i = 0;i < itemList.size();i++){
			if(i == 0){
				init(itemList.get(0), convertView.findViewById(R.id.market_gridview_item_main_1));
			}
			if(i == 1){
				init(itemList.get(1), convertView.findViewById(R.id.market_gridview_item_main_2));
			}
		}
		
		return convertView;
	}
	/**
	 * 将一个商品的数据加载到同一行中的一个item里
	 * @param good
	 * @param gridItem
	 */
	public void init(final Good good,View gridItem){
		final TextView title = (TextView) gridItem.findViewById(R.id.market_gridview_item_title);
		TextView discount = (TextView) gridItem.findViewById(R.id.market_gridview_item_discount);
		TextView baoyou = (TextView) gridItem.findViewById(R.id.market_gridview_item_baoyou);
		TextView price = (TextView) gridItem.findViewById(R.id.market_gridview_item_price);
		TextView originalPrice = (TextView) gridItem.findViewById(R.id.market_gridview_item_org_price);
		ImageView img = (ImageView) gridItem.findViewById(R.id.market_gridview_item_img);
		ViewGroup.LayoutParams lp = img.getLayoutParams();
		// Example: a screen 1080 px wide with margin 30 and spacing 20 gives 1030, so the image
		// becomes a 515 × 515 square.
		int grid_width = dm.widthPixels-margin-horizontalspacing;
		lp.width = grid_width/2;
		lp.height = grid_width/2;
		img.setLayoutParams(lp);
		// 注意：在后台返回的的图片url应该没有"http://"前缀
		final String img_url = "http://" + good.getPic_url()+"org.jpg";
		ImageLoaderUtil.getInstance().getImageLoader().displayImage(img_url, img,
				ImageLoaderUtil.getInstance().getOptioin(R.drawable.defaultimage_2x, 0,0));
		
		title.setText(good.getTitle());
		discount.setText(good.getDiscount()+ context.getString(R.string.discount_tx));
		// getBaoyou must be non-null, since equals is called on it; only "1" shows the
		// free-shipping label.
		if(good.getBaoyou().equals("1")){
			baoyou.setVisibility(View.VISIBLE);
			baoyou.setText(context.getResources().getString(R.string.market_good_baoyou));
		}else{
			baoyou.setVisibility(View.INVISIBLE);
		}
		// The currency string is placed before the price; the original price gets a trailing
		// space.
		price.setText(context.getString(R.string.rmb)+good.getPrice());
		originalPrice.setText(context.getString(R.string.rmb)+good.getOrg_price() + 
				" ");
		// setFlags replaces all paint flags, leaving only strike-through and anti-aliasing.
		originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//设置原销售价的字体格式（中间删除线）
		// A new listener is set on each bind, so a recycled cell opens the good it now shows.
		gridItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(context,GoodDetailsActivity.class);
				in.putExtra("Catelog", catelogType);
				in.putExtra("Good", good);
				context.startActivity(in);
			}
		});
	}
	
	/**
	 * Null observers are ignored instead of being passed on to BaseAdapter.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if(observer!=null)
			super.unregisterDataSetObserver(observer);
	};
	
	public void refresh(List<List<Good>> list){
		if(list == null){
			// Clearing empties the list object currently held, which may be the one the caller
			// passed to the constructor.
			goodsList.clear();
		}else{
			goodsList = list;
		}
		notifyDataSetChanged();
	}
}
