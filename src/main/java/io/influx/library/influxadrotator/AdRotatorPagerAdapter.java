/*
 * Supplies prebuilt ad views to a ViewPager, one page per view, and opens the tracked click URL
 * for the ad at the tapped position. The view list and the ad list are indexed by the same
 * position, so they must be the same length and in the same order; the page count comes from the
 * views alone. Each page object is the view itself, which is what isViewFromObject checks.
 */
package io.influx.library.influxadrotator;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxweb.WebParams;
import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import java.util.List;

/**
 * 首页轮播广告PagerAdapter
 * 
 */
public class AdRotatorPagerAdapter extends PagerAdapter {

	/**
	 * 轮播视图集合
	 */
	private List<View> adListView;
	/**
	 * 广告数据集合
	 */
	private List<AdBean> adList;
	/**
	 * 调用上下文，用于导航
	 */
	private Context context;

	public AdRotatorPagerAdapter(Context context, List<AdBean> adList, List<View> adListView) {
		this.context = context;
		this.adList = adList;
		this.adListView = adListView;
	}

	/**
	 * 销毁Item
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(adListView.get(position));
	}

	@Override
	public void finishUpdate(View container) {
	}

	/**
	 * 获取轮播图总数
	 */
	@Override
	public int getCount() {
		return adListView.size();
	}

	/**
	 * 创建item视图
	 */
	@Override
	public Object instantiateItem(View container, final int position) {
		// Views are reused, not inflated here, so a view removed in destroyItem is added back when
		// its page returns; its click listener is simply replaced each time.
		View view = adListView.get(position);
		((ViewPager) container).addView(view, 0);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ad id goes into the click URL so the server records the click before
				// SwapHandle opens the web page.
				UrlBuilder dataUrlBuilder = new UrlBuilder(context);
				dataUrlBuilder.setRequestUrl("http://api.adserver.example/index.php");
				dataUrlBuilder.addParameter("Controller", "AdPush");
				dataUrlBuilder.addParameter("action", "Click");
				dataUrlBuilder.addParameter("ad_id", adList.get(position).getAd_id());
				SwapParamBean spb = new SwapParamBean("params_tag", new WebParams(dataUrlBuilder.getFullUrl()));
				SwapHandle.startActivity(context, SwapHandle.class, spb);
			}
		});
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// No page state is saved, so restoreState has nothing to read.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Calls with a null observer are ignored rather than passed on.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

}
