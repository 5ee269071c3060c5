/*
 * Fragment that loads the rotator ad list on a pool thread, then on its handler builds one image
 * page per ad, a matching row of index dots, and a timed auto-advance. Results reach the handler
 * as messages: no network or a request failure reports failure to the listener, and success builds
 * the pager unless the list is empty. Auto-advance runs as a background loop posting MSG_AUTO_PLAY
 * every 5 seconds; touching the pager pauses it and a delayed message restarts it 5 seconds after
 * the first touch. currentIndex is shared by the page listener, the dots and the auto-advance so
 * all three stay on the same ad.
 */
package io.influx.library.influxadrotator;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;

import io.influx.library.influxextension.ExtensionUtils;
import io.influx.library.influximageutil.ImageLoaderUtil;
import io.influx.library.influxinitial.R;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdRotatorView extends Fragment {
	private static final int MSG_NOT_NET = 0;
	private static final int MSG_TIME_OUT = 1;
	private static final int MSG_INIT_SUCCESS = 2;
	/**
	 * 自动播放
	 */
	private static final int MSG_AUTO_PLAY = 3;

	/**
	 * viewPager触摸事件，防止停留在当前项
	 */
	private static final int MSG_VIEWPAGER_TOUCH = 4;
	/**
	 * 图片轮播
	 */
	private List<AdBean> adList;
	private ViewPager viewPager;
	private GridView indexGridView;
	private AdRotatorPagerIndexAdapter indexAdapter;

	/**
	 * Volatile because the auto-advance loop reads it on a pool thread while the UI thread writes
	 * it.
	 */
	private volatile boolean isAutoPlay = true;

	/**
	 * Each autoPlay call takes a new number; a loop whose number no longer matches stops after its
	 * current sleep, so older loops retire once a newer one starts.
	 */
	private volatile int autoPlayGeneration = 0;
	/**
	 * 当前项的索引
	 */
	private int currentIndex = 0;

	/**
	 * Keeps only one resume message pending at a time, however many touches occur before it fires.
	 */
	private boolean eventMsgHasSend = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.library_ad_rotator_view, container, false);
		isAutoPlay = true;
		viewPager = (ViewPager) mainView.findViewById(R.id.library_ad_rotator_view_page);
		indexGridView = (GridView) mainView.findViewById(R.id.library_ad_rotator_view_index);
		// The request starts as soon as the view is created; the listener should be set before
		// results arrive, otherwise the handler finds it null and reports nothing.
		initData();
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			Message eventMsg = null;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Clearing the flag ends the running loop after its current sleep; returning
					// false lets the ViewPager still handle the swipe.
					isAutoPlay = false;
					if (!eventMsgHasSend) {
						eventMsg = new Message();
						eventMsg.what = MSG_VIEWPAGER_TOUCH;
						// The first touch schedules the resume 5000 ms later; further touches
						// within that window do not push it back.
						mHandler.sendMessageDelayed(eventMsg, 5000);
						eventMsgHasSend = true;
					}
					break;
				}
				return false;
			}
		});
		return mainView;
	}

	@Override
	public void onDestroyView() {
		// Clearing the flag and the pending resume message keeps auto-advance from restarting
		// after the view is gone.
		isAutoPlay = false;
		mHandler.removeMessages(MSG_VIEWPAGER_TOUCH);
		eventMsgHasSend = false;
		super.onDestroyView();
	}

	private OnAdDataLoadingListener callBack;

	/**
	 * 设置ViewPager加载成功监听器
	 * 
	 * @param callBack
	 *            加载监听器
	 */
	public void setOnAdDataLoadingListener(OnAdDataLoadingListener callBack) {
		this.callBack = callBack;
	}

	/**
	 * 开启线程请求数据
	 */
	public void initData() {
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// getActivity is read on the worker thread, so the fragment must still be attached
				// when this runs.
				if (NetRequest.isNetworkConnected(getActivity())) {
					UrlBuilder urlBuilder = new UrlBuilder(getActivity());
					urlBuilder.setRequestUrl("http://api.adserver.example/index.php");
					urlBuilder.addParameter("Controller", "AdPush");
					urlBuilder.addParameter("action", "Rotator");
					try {
						String s = NetRequest.postStringData(urlBuilder);
						// The response is expected as a JSON object whose "list" key holds the
						// ads; any exception here, including a null result, reports failure like a
						// timeout.
						Map<String, List<AdBean>> m = JsonUtils.getGson().fromJson(s, new TypeToken<Map<String, List<AdBean>>>() {
						}.getType());
						adList = m.get("list");
						Message msg = new Message();
						msg.what = MSG_INIT_SUCCESS;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = MSG_TIME_OUT;
						mHandler.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.what = MSG_NOT_NET;
					mHandler.sendMessage(msg);
				}
			}
		});
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_NOT_NET:
				if (callBack != null) {
					callBack.onAdDataLoadedFailure();
				}
				break;
			case MSG_TIME_OUT:
				if (callBack != null) {
					callBack.onAdDataLoadedFailure();
				}
				break;
			case MSG_INIT_SUCCESS:
				// An empty or missing list reports failure and returns before any pager or
				// auto-advance is set up.
				if (adList == null || adList.size() <= 0) {
					if (callBack != null) {
						callBack.onAdDataLoadedFailure();
					}
					return;
				} else {
					if (callBack != null) {
						callBack.onAdDataLoadedSuccess(viewPager);
					}
				}
				// The fragment may have been detached while the request ran, and building views
				// needs its activity.
				if (getActivity() == null) {
					break;
				}
				List<View> adListView = new ArrayList<View>();
				for (AdBean ab : adList) {
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.library_ad_rotator_view_item, null);
					ImageView iv = (ImageView) view.findViewById(R.id.library_ad_rotator_view_item_image);
					ImageLoaderUtil.getInstance().getImageLoader().displayImage(ab.getImg_url(), iv, ImageLoaderUtil.getInstance().getOptioin(null, 0, 0));
					adListView.add(view);
				}
				viewPager.setAdapter(new AdRotatorPagerAdapter(getActivity(), adList, adListView));
				viewPager.setCurrentItem(currentIndex);
				viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						currentIndex = position;
						if (indexAdapter != null) {
							indexAdapter.updateView(adList.size(), currentIndex);
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});

				ViewGroup.LayoutParams adornmentParams = indexGridView.getLayoutParams();
				// Each dot is 10dp wide and gets a 20dp column, so for 4 ads the grid is 80dp
				// wide, converted to pixels.
				adornmentParams.width = ExtensionUtils.dip2px(getActivity(), 20) * adList.size();
				indexGridView.setLayoutParams(adornmentParams);
				indexGridView.setNumColumns(adList.size());
				// The dot adapter is kept across reloads and only updated, so a second load reuses
				// it with the current index.
				if (indexAdapter == null) {
					indexAdapter = new AdRotatorPagerIndexAdapter(getActivity(), adList.size(), currentIndex);
				} else {
					indexAdapter.updateView(adList.size(), currentIndex);
				}
				indexGridView.setAdapter(indexAdapter);
				autoPlay();
				break;
			case MSG_AUTO_PLAY:
				if (adList != null) {
					// Wraps to the first page: with 3 ads, index 2 becomes 3 and then resets to 0.
					currentIndex++;
					if (currentIndex >= adList.size()) {
						currentIndex = 0;
					}
					viewPager.setCurrentItem(currentIndex);
				}
				break;
			case MSG_VIEWPAGER_TOUCH:
				isAutoPlay = true;
				eventMsgHasSend = false;
				// the touch ended the autoplay loop; without a new one the rotation stayed stopped
				autoPlay();
				break;
			}
		}
	};

	/**
	 * 自动轮播线程
	 */
	private void autoPlay() {
		// Taking the number here, before the loop starts, is what makes any earlier loop stop.
		final int generation = ++autoPlayGeneration;
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					while (isAutoPlay && generation == autoPlayGeneration) {
						Thread.sleep(5000);
						Message msg = new Message();
						msg.what = MSG_AUTO_PLAY;
						mHandler.sendMessage(msg);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
