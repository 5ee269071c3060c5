package io.influx.library.influxadrotator;

import android.support.v4.view.ViewPager;

/**
 * 广告数据加载监听器
 *
 */
public interface OnAdDataLoadingListener {
	/**
	 * 广告数据加载成功
	 */
	public void onAdDataLoadedSuccess(ViewPager viewPager);
	/**
	 * 广告数据加载失败
	 */
	public void onAdDataLoadedFailure();
}
