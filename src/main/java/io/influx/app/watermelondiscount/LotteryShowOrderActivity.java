/*
 * Shows a paged list of show-order posts, with pull-to-refresh, loading more near the end of the
 * list, and an empty view for failures. requsetMarketListData tags each request with a new
 * requestSeq and runs it on a thread-pool worker. The worker posts the reply with that tag, and
 * the handler drops any reply whose tag is no longer current. The scroll listener moves index to
 * nextIndex before requesting, while refresh and the empty view's retry reset index to 0 so the
 * reply replaces the list.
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

import io.influx.app.watermelondiscount.adapter.LotteryShowOrderAdapter;
import io.influx.app.watermelondiscount.model.LotteryShowOrder;
import io.influx.app.watermelondiscount.model.LotteryShowOrderList;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.app.watermelondiscount.view.EmptyCommonView;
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

public class LotteryShowOrderActivity extends LotteryBaseActivity implements SwapDeclare {

	private static final int MSG_MARKET_LIST_FAIL = 1;
	private static final int MSG_LIST_OK = 2;
	private static final int MSG_TIME_OUT = 3;
	private boolean listIsLoading = false;
	/**
	 * nextIndex holds next_index from the last non-empty reply and index the page last requested;
	 * scrolling loads only while they differ by exactly 1.
	 */
	private int nextIndex = 0;
	private int index = 0;
	/**
	 * Incremented on the main thread for each request and read by workers, hence volatile.
	 */
	private volatile int requestSeq = 0;

	private List<LotteryShowOrder> orderList;
	/**
	 * Runs on the main thread. Replies from requests superseded by a newer one are ignored; every
	 * other branch clears listIsLoading.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// For example, a refresh (seq 3) started while page 2 (seq 2) is in flight makes the
			// page-2 reply return here without touching the list.
			if (msg.arg1 != requestSeq) {
				return;
			}
			switch (msg.what) {
				case MSG_MARKET_LIST_FAIL:
					listIsLoading = false;
					loadFail();
					addloadingfootview(false);
					pullListview.onRefreshComplete();
					break;
				case MSG_LIST_OK:
					listJson = (String) msg.obj;
					if (listJson != null && !listJson.equals("")) {
						if (listJson.startsWith("{") || listJson.startsWith("[")) {
							LotteryShowOrderList ordertListResult = JsonUtils.getGson().fromJson(
									listJson, LotteryShowOrderList.class);
							List<LotteryShowOrder> resultList = ordertListResult.getITEMS();
							// An empty or unparsable page leaves nextIndex unchanged, so nextIndex
							// - index becomes 0 and scrolling stops requesting pages until a
							// refresh.
							if (resultList != null && resultList.size()>0) {
								nextIndex = ordertListResult.getNext_index();
								// Page 0 replaces the list and later pages append; after page 1
								// returns next_index 2, the next scroll requests page 2.
								if (index == 0) {
									orderList.clear();
								}
								orderList.addAll(resultList);
								listAdapter.refresh(orderList);
							}
						}
					}
					listIsLoading = false;
					addloadingfootview(false);
					pullListview.onRefreshComplete();
					break;
				case MSG_TIME_OUT:
					listIsLoading = false;
					loadFail();
					addloadingfootview(false);
					pullListview.onRefreshComplete();
					break;
			}
		}
	};

	private String listJson;
	private LotteryShowOrderAdapter listAdapter;
	private PullToRefreshListView pullListview;
	private View load_footview;
	private EmptyCommonView emptyCommonView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_showorder_activity);
		initTitlebar(this, "晒单");
		pullListview = (PullToRefreshListView) findViewById(R.id.lottery_showorder_activity_pulllistview);
		emptyCommonView = (EmptyCommonView) findViewById(R.id.lottery_showorder_activity_empty_view);
		load_footview = LayoutInflater.from(LotteryShowOrderActivity.this).inflate(
				R.layout.loading_footview, null);

		emptyCommonView.setRefreshCallBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry starts over from page 0 and shows the list at once; a further failure
				// hides it again through loadFail.
				index = 0;
				requsetMarketListData(index);

				emptyCommonView.setVisibility(View.GONE);
				pullListview.setVisibility(View.VISIBLE);
			}
		});

		orderList = new ArrayList<LotteryShowOrder>();
		listAdapter = new LotteryShowOrderAdapter(LotteryShowOrderActivity.this, orderList);
		pullListview.setAdapter(listAdapter);

		pullListview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// load the next page when close to the end of the list
				if (firstVisibleItem + visibleItemCount > totalItemCount - 5 && !listIsLoading
						&& nextIndex - index == 1) {
					// For example, with 20 rows, first visible 10 and 6 visible, 16 > 15, so with
					// index 0 and nextIndex 1, page 1 is requested. index moves before the reply,
					// so scrolling won't retry a failed page.
					index = nextIndex;
					requsetMarketListData(index);
				}
			}
		});

		pullListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				index = 0;
				requsetMarketListData(index);
			}
		});

		pullListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (id < 0) {
					return;
				}
				// Negative ids mark rows with no adapter item, such as the footer; otherwise the
				// id indexes orderList.
				SwapParamBean spBean = new SwapParamBean("ID", orderList.get((int) id).getId());
				SwapHandle.startActivity(LotteryShowOrderActivity.this,
						LotteryMyOrderWinnerShowDetail.class, spBean);
			}
		});

		if (listAdapter == null || listAdapter.isEmpty()) {
			pullListview.setAutoLoadData(true);
		}
	}

	private void requsetMarketListData(final int rIndex) {
		// The footer appears only when rows already exist, so the first load shows none.
		if (listAdapter != null && !listAdapter.isEmpty()) {
			addloadingfootview(true);
		}
		// listIsLoading is set on the main thread. A newer request supersedes a running one, and
		// the handler ignores the older reply; the newest reply removes any footer shown.
		listIsLoading = true;
		// Each worker keeps its own seq; if a newer request has started before it runs, it skips
		// the request and sends nothing.
		final int seq = ++requestSeq;
		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				if (seq == requestSeq) {
					if (NetRequest.isNetworkConnected(LotteryShowOrderActivity.this)) {
						try {

							UrlBuilder dataUrlBuilder = new UrlBuilder(LotteryShowOrderActivity.this);
							dataUrlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
							dataUrlBuilder.addParameter("Controller", "PForum");
							dataUrlBuilder.addParameter("action", "Peacock");
							dataUrlBuilder.addParameter("index", String.valueOf(rIndex));
							// The reply reaches the handler through the message, tagged with its
							// request.
							String json = NetRequest.postStringData(dataUrlBuilder);
							Message msg = new Message();
							msg.what = MSG_LIST_OK;
							msg.arg1 = seq;
							msg.obj = json;
							handler.sendMessage(msg);
						} catch (Exception e) {

							e.printStackTrace();
							Message msg = new Message();
							msg.what = MSG_TIME_OUT;
							msg.arg1 = seq;
							handler.sendMessage(msg);
						}
					} else {
						Message msg = new Message();
						msg.what = MSG_MARKET_LIST_FAIL;
						msg.arg1 = seq;
						handler.sendMessage(msg);
					}
				}
			}
		});
	}

	/**
	 * hasFootView makes add and remove idempotent, since every reply branch asks to remove the
	 * footer even when none was added.
	 */
	void addloadingfootview(boolean shouldVisible) {
		if (shouldVisible) {
			if (!hasFootView) {
				pullListview.getRefreshableView().addFooterView(load_footview);
				hasFootView = true;
			}
		} else {
			if (hasFootView) {
				pullListview.getRefreshableView().removeFooterView(load_footview);
				hasFootView = false;
			}
		}
	}

	private boolean hasFootView = false;

	/**
	 * Both failure branches call this; the empty view's retry callback reverses it.
	 */
	private void loadFail() {
		emptyCommonView.setVisibility(View.VISIBLE);
		pullListview.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean needPreLogin() {
		return false;
	}

	@Override
	public List<SwapDeclareBean> getDeclares() {
		return null;
	}
}
