/*
 * Shows a paged list of recent lottery winners, with pull-to-refresh and loading more on scroll.
 * getListData posts the current page index from a thread-pool worker, stores the raw reply in
 * netResult and signals the handler. The handler parses the reply on the main thread, adds the
 * rows and advances index. The scroll listener asks for more only when index has caught up with
 * nextIndex, and pull-to-refresh resets index to 0 so the next accepted page replaces the list.
 */
package io.influx.app.watermelondiscount;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.app.watermelondiscount.adapter.LotteryRecentWinnerListAdapter;
import io.influx.app.watermelondiscount.model.LotteryRecentWinnerBean;
import io.influx.app.watermelondiscount.model.LotteryRecentWinnerResultBean;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;
import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import java.util.ArrayList;
import java.util.List;

public class LotteryRecentWinnerActivity extends LotteryBaseActivity implements
		SwapDeclare {

	private static final int MSG_NOT_NET = 1;

	private static final int MSG_TIME_OUT = 2;

	private static final int MSG_GET_LIST_DATA_OK = 3;

	private PullToRefreshListView listView;

	private LotteryRecentWinnerListAdapter listAdapter;

	private List<LotteryRecentWinnerBean> recentWinnerList = new ArrayList<LotteryRecentWinnerBean>();

	/**
	 * Written by the worker just before it posts MSG_GET_LIST_DATA_OK, and read by the handler
	 * when that message arrives.
	 */
	private String netResult;

	private int index;

	/**
	 * next_index from the last parsed reply; it equals index only after that page was accepted,
	 * which the scroll listener checks.
	 */
	private int nextIndex;

	/**
	 * Only the scroll listener sets this, and every handler branch clears it; the first load and
	 * pull-to-refresh don't set it.
	 */
	private boolean isLoading = false;

	private View load_footview;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every branch ends the refresh animation and removes the footer, so none of the three
			// outcomes leaves the spinner running.
			switch (msg.what) {
				case MSG_NOT_NET:
					isLoading = false;
					listView.onRefreshComplete();
					addloadingfootview(false);
					break;
				case MSG_TIME_OUT:
					isLoading = false;
					listView.onRefreshComplete();
					addloadingfootview(false);
					break;
				case MSG_GET_LIST_DATA_OK:
					// A null, empty or non-JSON reply adds nothing but still reaches the cleanup
					// below.
					if (netResult != null && !netResult.equals("")) {
						if (netResult.startsWith("{") || netResult.startsWith("[")) {
							LotteryRecentWinnerResultBean resultBean = JsonUtils.getGson().fromJson(
									netResult, LotteryRecentWinnerResultBean.class);
							if (resultBean.getITEMS() != null && resultBean.getITEMS().size() > 0) {
								List<LotteryRecentWinnerBean> addList = resultBean.getITEMS();
								nextIndex = resultBean.getNext_index();
								if (addList != null && addList.size() > 0) {
									// only accept the page directly following the current one
									if (nextIndex - index == 1) {
										// Page 0 replaces the list rather than appending: with
										// index 0 and next_index 1, the old rows are cleared, the
										// new ones added and index becomes 1, so the next scroll
										// requests page 1.
										if (index == 0) {
											recentWinnerList.clear();
										}
										recentWinnerList.addAll(addList);
										listAdapter.refresh(recentWinnerList);
										index = nextIndex;
									}
								}
							}
						}
					}
					isLoading = false;
					listView.onRefreshComplete();
					addloadingfootview(false);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_recent_winner_activity);
		listView = (PullToRefreshListView) findViewById(R.id.lottery_recent_winner_list);
		load_footview = LayoutInflater.from(LotteryRecentWinnerActivity.this).inflate(
				R.layout.loading_footview, null);

		listAdapter = new LotteryRecentWinnerListAdapter(getApplicationContext(), recentWinnerList);
		listView.setAdapter(listAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			LotteryRecentWinnerBean bean;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows without an adapter item, such as the loading footer, report a negative id;
				// otherwise the id is used as the position in recentWinnerList.
				if (id < 0) {
					return;
				}
				bean = recentWinnerList.get((int) id);
				SwapParamBean spBean = new SwapParamBean(LotteryActivity.LOTTERY_KEY_PID, bean.getPid());
				SwapParamBean spBean2 = new SwapParamBean(LotteryActivity.LOTTERY_KEY_PERIOD, bean.getProducts().getCurr_period());
				SwapHandle.startActivity(LotteryRecentWinnerActivity.this, LotteryMarketDetailActivity.class, spBean,spBean2);
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				index = 0;
				getListData();
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// True once the last row, footer included, is on screen; nextIndex == index means
				// the last page was accepted.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if (!isLoading && nextIndex == index) {
						isLoading = true;
						getListData();
					}
				}
			}
		});
		
		initTitlebar(getApplicationContext(), getString(R.string.lottery_recent_winner_activity_title));

		getListData();
	}

	/**
	 * Shows the footer, then does the network work off the main thread; each path of the worker
	 * sends exactly one handler message.
	 */
	private void getListData() {
		addloadingfootview(true);
		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				if (NetRequest.isNetworkConnected(getApplicationContext())) {
					try {
						UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
						urlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
						urlBuilder.addParameter("Controller", "YProducts");
						urlBuilder.addParameter("action", "Winners");
						urlBuilder.addParameter("index", new StringBuilder(String.valueOf(index)).toString());
						netResult = NetRequest.postStringData(urlBuilder);
						Message msg = new Message();
						msg.what = MSG_GET_LIST_DATA_OK;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = MSG_TIME_OUT;
						handler.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.what = MSG_NOT_NET;
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * hasFootView keeps the footer from being added twice or removed when absent, since every load
	 * and every reply calls this.
	 */
	void addloadingfootview(boolean shouldVisible) {
		if (shouldVisible) {
			if (!hasFootView) {
				listView.getRefreshableView().addFooterView(load_footview);
				hasFootView = true;
			}
		} else {
			if (hasFootView) {
				listView.getRefreshableView().removeFooterView(load_footview);
				hasFootView = false;
			}
		}
	}

	private boolean hasFootView = false;

	@Override
	public boolean needPreLogin() {
		return false;
	}

	@Override
	public List<SwapDeclareBean> getDeclares() {
		return null;
	}
}
