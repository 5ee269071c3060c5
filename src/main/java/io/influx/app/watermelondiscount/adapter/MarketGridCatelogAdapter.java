/*
 * Binds categories into the market header grid, reusing the list and context held by the parent
 * all-categories adapter and changing only the cell layout. Each cell shows the category name and
 * loads its icon from the category's icon address.
 */
package io.influx.app.watermelondiscount.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.influx.app.watermelondiscount.R;
import io.influx.app.watermelondiscount.model.Catelog;
import io.influx.library.influximageutil.ImageLoaderUtil;

import java.util.List;

/**
 * 市场页面头部的分类网格：与全部分类相同，只是单元格用 catelog_gridview_item
 */
public class MarketGridCatelogAdapter extends MarketGridAllCatelogAdapter {

	public MarketGridCatelogAdapter(Context context, List<Catelog> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A cell is inflated only when the grid hands over no recycled one; a recycled cell is
		// refilled below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.catelog_gridview_item, null);
		}
		ImageView cateIcon = (ImageView) convertView.findViewById(R.id.catelog_gridview_item_img);
		TextView cateTitle = (TextView) convertView.findViewById(R.id.catelog_gridview_item_tv);
		Catelog catelog = list.get(position);
		// A null entry in the list is skipped, leaving the cell's views as they are.
		if (catelog != null) {
			cateTitle.setText(catelog.getName());
			// The shared loader from ImageLoaderUtil puts the icon into this cell's ImageView.
			ImageLoaderUtil.getInstance().getImageLoader().displayImage(catelog.getIcon(), cateIcon,
					ImageLoaderUtil.getInstance().getOptioin(null, 0, 0));
		}
		return convertView;
	}
}
