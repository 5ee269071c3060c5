/*
 * Shows a paged list of goods for one catalog passed in the intent, fetching each page from the
 * app server on a pool thread and handing the reply to the main thread through a Handler. The
 * field index is the page being requested and nextIndex is the page the server says comes next.
 * Pull-to-refresh resets index to "0", and scrolling near the end moves index to nextIndex; both
 * then call requsetListData. Each reply carries the index it was requested for, so the handler
 * drops stale replies. Accepted items are shown one per row or two per row, as the server's
 * list_type chooses. A footer marks loading, and an empty view replaces the list when a request
 * fails.
 */
package io.influx.app.watermelondiscount;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.app.watermelondiscount.adapter.MarketGridviewAdapter;
import io.influx.app.watermelondiscount.adapter.MarketListviewAdapter;
import io.influx.app.watermelondiscount.model.Good;
import io.influx.app.watermelondiscount.model.GoodListJson;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.app.watermelondiscount.view.EmptyCommonView;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MarketCatelogActivity extends BaseActivity implements SwapDeclare {
	/**
	 * Intent extra key, declared as a HashMap in getDeclares; onCreate reads its "name" for the
	 * title, and its "id" goes into every request and adapter.
	 */
	public static final String PARAM_CATE = "param_cate";
	private final static int MSG_NOT_NET = 0;
	private final static int MSG_TIME_OUT = 1;
	private final static int MSG_OK = 2;
	private EmptyCommonView emptyCommonView;
	
	View load_footview;
	
	ImageButton catelog_imgbt_back;
	TextView catelog_tv_title;
	PullToRefreshListView marketCatelogListview;
	private MarketGridviewAdapter marketGridviewAdapter;
	private MarketListviewAdapter marketListviewAdapter;

	private HashMap<String, Object> catelog;
	/**
	 * Kept as a string because it is sent as the request parameter; it is parsed back to int for
	 * every comparison.
	 */
	String index = "0";
	/**
	 * Next page as reported by the most recent parsed reply, whether or not that reply's items
	 * were accepted.
	 */
	int nextIndex = 1;
	/**
	 * Goods from all accepted pages; it is cleared only when a non-empty page 0 arrives.
	 */
	List<Good> goodList = new ArrayList<Good>();
	/**
	 * Set on the worker thread when a request starts and cleared by the handler; while it is set,
	 * scrolling cannot start another load.
	 */
	boolean goodListIsLoading = false;
	private String goodResult;
	private View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(this).inflate(R.layout.market_catelog_activity, null);
		setContentView(rootView);
		load_footview = LayoutInflater.from(MarketCatelogActivity.this).inflate(R.layout.loading_footview, null);
		
		emptyCommonView = (EmptyCommonView) findViewById(R.id.market_catelog_activity_reloadview);
		// Retry only re-enables auto loading and swaps the list back in; this listener makes no
		// request itself.
		emptyCommonView.setRefreshCallBack(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				marketCatelogListview.setAutoLoadData(true);
				marketCatelogListview.setVisibility(View.VISIBLE);
				emptyCommonView.setVisibility(View.GONE);
			}
		});
		marketCatelogListview = (PullToRefreshListView) findViewById(R.id.market_catelog_activity_pulllistview);
		marketCatelogListview.setScrollingWhileRefreshingEnabled(false);
		marketCatelogListview.setShowViewWhileRefreshing(true);
		marketCatelogListview.setScrollEmptyView(false);
		marketCatelogListview.setOnScrollListener(scrollListener);
		marketCatelogListview.setOnRefreshListener(refreshlistener);
		marketCatelogListview.setAutoLoadData(true);
		catelog_imgbt_back = (ImageButton) findViewById(R.id.market_catelog_activity_back);
		catelog_imgbt_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		catelog_tv_title = (TextView) findViewById(R.id.market_catelog_activity_title);
		
		// If the extra is missing, the title keeps its layout text.
		catelog = (HashMap<String, Object>) this.getIntent().getSerializableExtra(PARAM_CATE);
		if(catelog != null ) {
			if(catelog.get("name") != null) {
				catelog_tv_title.setText(catelog.get("name").toString());
			}
		}
		requsetListData();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.arg1 != Integer.valueOf(index)) { // result of a request for an index no longer current
				return;
			}
			switch (msg.what) {
			case MSG_NOT_NET:
				marketCatelogListview.setVisibility(View.GONE);
				emptyCommonView.setVisibility(View.VISIBLE);
				// Rolls index back to the last accepted page so that the next scroll asks for the
				// failed page again. For example, after page 1 was accepted with nextIndex 2, a
				// failed request for "2" resets index to "1", and the scroll check 2 - 1 == 1 then
				// requests "2" again.
				index = String.valueOf(nextIndex - 1);
				marketCatelogListview.onRefreshComplete();
				addloadingfootview(false);
				goodListIsLoading = false;
				break;
			case MSG_TIME_OUT:
				marketCatelogListview.setVisibility(View.GONE);
				emptyCommonView.setVisibility(View.VISIBLE);
				// Same recovery as for a missing network.
				index = String.valueOf(nextIndex - 1);
				marketCatelogListview.onRefreshComplete();
				addloadingfootview(false);
				goodListIsLoading = false;
				break;
			case MSG_OK:
				goodResult = (String) msg.obj;
				// Only text that starts like a JSON object or array is parsed; anything else skips
				// to the shared cleanup below and leaves the list unchanged.
				if(goodResult != null && !goodResult.equals("") && (goodResult.startsWith("{") || goodResult.startsWith("["))) {
					GoodListJson goodListJson = JsonUtils.getGson().fromJson(goodResult, GoodListJson.class);
					List<Good> resultList = goodListJson.getITEMS();
					String listtype = goodListJson.getLayout().getList_type();
					nextIndex = goodListJson.getNext_index();
					// Items are used only when the server's next index is exactly one past the
					// requested page, e.g. index "2" needs next_index 3; otherwise the items are
					// ignored, though nextIndex already holds the new value.
					if(nextIndex - Integer.valueOf(index) == 1) {
						if (resultList != null && resultList.size() > 0) {
							// Page 0 comes from the first load or from pull-to-refresh, so it
							// replaces the earlier pages instead of adding to them.
							if(index.equals("0")) {
								goodList.clear();
							}
							goodList.addAll(resultList);
							if(listtype != null && listtype.equals("1")) { // two line
								// Rows are rebuilt from the whole goodList on every reply by
								// pairing goods in order; e.g. 5 goods give [g1,g2], [g3,g4],
								// [g5].
								List<List<Good>> gridList = new ArrayList<List<Good>>();
								List<Good> gridItem = new ArrayList<Good>();
								for(Good good : goodList) {
									gridItem.add(good);
									if(gridItem.size() == 2) {
										gridList.add(gridItem);
										gridItem = new ArrayList<Good>();
									}
								}
								if(!gridItem.isEmpty()) { // an odd last good gets a row of its own
									gridList.add(gridItem);
								}
								// Each adapter is created once and afterwards refreshed with the
								// complete data; the one-line adapter receives goodList itself.
								if(marketGridviewAdapter == null) {
									marketGridviewAdapter = new MarketGridviewAdapter(MarketCatelogActivity.this, gridList, catelog.get("id").toString());
									marketCatelogListview.setAdapter(marketGridviewAdapter);
								}else {
									marketGridviewAdapter.refresh(gridList);
								}
							}else { // one line
								if(marketListviewAdapter == null) {
									marketListviewAdapter = new MarketListviewAdapter(MarketCatelogActivity.this, goodList, catelog.get("id").toString());
									marketCatelogListview.setAdapter(marketListviewAdapter);
								}else {
									marketListviewAdapter.refresh(goodList);
								}
							}
							
						}
					}
				}
				
				// Runs for every MSG_OK, parsed or not, so the refresh indicator, the footer and
				// the loading flag are always reset.
				marketCatelogListview.onRefreshComplete();
				marketCatelogListview.setVisibility(View.VISIBLE);
				emptyCommonView.setVisibility(View.GONE);
				addloadingfootview(false);
				goodListIsLoading = false;
				break;
			}
		}
	};
	
	PullToRefreshBase.OnRefreshListener<ListView> refreshlistener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Refresh always restarts at page 0; a reply still pending for another page is then
			// discarded by the index check in the handler.
			index = "0";
			requsetListData();
		}
	};
	
	private void requsetListData() {
		addloadingfootview(true);
		// Captured so that the reply reports the page it was made for, even if index changes while
		// the request runs.
		final String requestIndex = index;
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				if(NetRequest.isNetworkConnected(MarketCatelogActivity.this)) {
					try {
						goodListIsLoading = true;
						UrlBuilder dataBuilder = new UrlBuilder(MarketCatelogActivity.this);
						dataBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
						dataBuilder.addParameter("Controller", "MSales");
						dataBuilder.addParameter("action", "OnSale");
						dataBuilder.addParameter("index", requestIndex);
						dataBuilder.addParameter("catalog", catelog.get("id").toString());
						// A blocking post; any exception here, not only a timeout, is reported as
						// MSG_TIME_OUT.
						String result = NetRequest.postStringData(dataBuilder);
						Message msg = new Message();
						msg.what = MSG_OK;
						msg.obj = result;
						msg.arg1 = Integer.valueOf(requestIndex);
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = MSG_TIME_OUT;
						msg.arg1 = Integer.valueOf(requestIndex);
						handler.sendMessage(msg);
					}
				}else {
					Message msg = new Message();
					msg.what = MSG_NOT_NET;
					msg.arg1 = Integer.valueOf(requestIndex);
					handler.sendMessage(msg);
				}
			}
		});
	}

	private boolean toRefresh = false;
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The next page loads only when the user drags or flings while within 7 rows of the
			// end and no request is in flight.
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL||scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				if (!goodListIsLoading && toRefresh) {
					// Stops the page from advancing twice: once index equals nextIndex the
					// difference is 0 until a new reply moves nextIndex.
					if(nextIndex - Integer.valueOf(index) == 1) {
						index = String.valueOf(nextIndex);
						requsetListData();
					}
				}
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// For example, 30 items with 10 visible starting at 20: 20 + 10 = 30 > 23, so the list
			// counts as near the end.
			if (firstVisibleItem + visibleItemCount > totalItemCount - 7) {
				toRefresh = true;
			}else {
				toRefresh = false;
			}
		}
	};
	
	boolean hasFootView = false;
	/**
	 * hasFootView makes sure the footer is added at most once and is removed only when present.
	 */
	void addloadingfootview(boolean shouldVisible) {
		if(shouldVisible) {
			if(!hasFootView) {
				marketCatelogListview.getRefreshableView().addFooterView(load_footview);
				hasFootView = true;
			}
		}else {
			if(hasFootView) {
				marketCatelogListview.getRefreshableView().removeFooterView(load_footview);
				hasFootView = false;
			}
		}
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
		List<SwapDeclareBean> list = new ArrayList<SwapDeclareBean>();
		SwapDeclareBean swapDeclareBean = new SwapDeclareBean(PARAM_CATE,
				HashMap.class, true);
		list.add(swapDeclareBean);
		return list;
	}
}
