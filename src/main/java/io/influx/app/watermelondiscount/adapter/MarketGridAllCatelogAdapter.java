/*
 * Gives one grid cell per Catelog, showing its name and icon. Every getView call inflates a fresh
 * cell and ignores convertView, so nothing carries over from a previously shown category. refresh
 * replaces the backing list and notifies observers.
 */
package io.influx.app.watermelondiscount.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.influx.app.watermelondiscount.R;
import io.influx.app.watermelondiscount.model.Catelog;
import io.influx.library.influximageutil.ImageLoaderUtil;

import java.util.List;

/**
 * 以网格展示所有的分类
 */
public class MarketGridAllCatelogAdapter extends BaseAdapter {
	Context context;
	List<Catelog> list;
	private DisplayMetrics dm;

	public MarketGridAllCatelogAdapter(Context context, List<Catelog> list) {
		super();
		this.context = context;
		this.list = list;
		dm = context.getResources().getDisplayMetrics();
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
		// Because a new view is inflated each time, a cell for a null entry keeps the layout's
		// default text and image rather than stale data.
		View view = LayoutInflater.from(context).inflate(R.layout.allcatelog_gridview_item, null);
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.allcatelog_gridview_item_layout);
		ImageView cateIcon = (ImageView) view.findViewById(R.id.allcatelog_gridview_item_img);
		TextView cateTitle = (TextView) view.findViewById(R.id.allcatelog_gridview_item_tv);
		// A null entry yields an empty cell instead of an exception.
		if (list.get(position) != null) {
			cateTitle.setText(list.get(position).getName());
			String img_url = list.get(position).getIcon();
			// Unlike the other adapters, no default drawable resource is passed to the image
			// options here.
			ImageLoaderUtil.getInstance().getImageLoader().displayImage(img_url, cateIcon,
					ImageLoaderUtil.getInstance().getOptioin(null,0,0));
		}
		return view;
	}

	/**
	 * The list is replaced by reference; passing null would make getCount fail.
	 */
	public void refresh(List<Catelog> list){
		this.list = list;
		notifyDataSetChanged();
	}
}
