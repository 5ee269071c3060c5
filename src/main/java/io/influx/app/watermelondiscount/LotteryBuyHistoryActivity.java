/*
 * Shows the lottery purchase history for the pid and period passed in the launching Intent, one
 * page at a time, in a pull-to-refresh list. Pulling down reloads page 0, and scrolling near the
 * bottom asks for the page after the current one. Each request runs on a pool thread that posts to
 * the app URL and stores the JSON in buyListJson, then sends a message to the handler. The handler
 * parses that JSON and updates the shared list and views on the main thread. The buyListIsLoading
 * flag lets only one request run at a time.
 */
package io.influx.app.watermelondiscount;

import android.content.Intent;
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

import io.influx.app.watermelondiscount.adapter.LotteryBuyHisListAdapter;
import io.influx.app.watermelondiscount.model.LotteryBuyHisBean;
import io.influx.app.watermelondiscount.model.LotteryBuyHisListResult;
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

/**
 * 
 * @描述：购彩记录列表
 */
public class LotteryBuyHistoryActivity extends LotteryBaseActivity implements SwapDeclare {

	/**
	 * Message codes the worker thread sends to the handler: no network, request exception, and
	 * response received.
	 */
	private static final int MSG_NOT_NET = 1;
	private static final int MSG_TIME_OUT = 2;
	private static final int MSG_BUY_LIST_OK = 3;

	private PullToRefreshListView buyHistorypulllistview; // 购彩记录的拉动listview
	private EmptyCommonView emptyCommonView;
	/**
	 * The same list object is given to the adapter; the handler clears and appends to it, and item
	 * clicks read from it.
	 */
	private List<LotteryBuyHisBean> buyHisList; // 购彩记录的ListAdapter内容
	private LotteryBuyHisListAdapter buyHisListAdapter; // 购彩记录的ListAdapte

	private LotteryBuyHisListResult lotteryBuyHisListResult; // 购彩记录的bean
	/**
	 * Set when a request starts and cleared in every handler branch, so pull and scroll triggers
	 * are ignored while a page is in flight.
	 */
	private boolean buyListIsLoading = false; // 购彩记录列表是否正在加载
	private String buyListJson; // 购彩记录json
	/**
	 * index is the page last requested; nextIndex is the next_index from the last parsed response,
	 * and paging only goes on while it equals index + 1.
	 */
	private int index = 0; // 购彩记录数据页
	private int nextIndex; // 购彩记录下一数据页
	/* 加载中页脚布局 */
	private View load_footview;
	private String pid = "";
	private String period = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_buyhistory_activity);
		Intent in = getIntent();
		// Both extras are sent unchanged as the pid and period request parameters.
		pid = in.getStringExtra(LotteryActivity.LOTTERY_KEY_PID);
		period = in.getStringExtra(LotteryActivity.LOTTERY_KEY_PERIOD);
		initTitlebar(this, getString(R.string.lottery_buyhistory_activity));
		load_footview = LayoutInflater.from(LotteryBuyHistoryActivity.this).inflate(
				R.layout.loading_footview, null);

		buyHistorypulllistview = (PullToRefreshListView) findViewById(R.id.lottery_buyhistory_activity_pulllistview);
		buyHisList = new ArrayList<LotteryBuyHisBean>();

		buyHisListAdapter = new LotteryBuyHisListAdapter(this, buyHisList);
		buyHistorypulllistview.setAdapter(buyHisListAdapter);
		buyHistorypulllistview.setOnRefreshListener(refreshlistener);
		buyHistorypulllistview.setOnScrollListener(scrillListener);
		buyHistorypulllistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id is used as the index into buyHisList, so rows reporting a negative id,
				// such as list header or footer views, must not reach get().
				if (id < 0) {
					return;
				}
				LotteryBuyHisBean bean = buyHisList.get((int)id);
				SwapParamBean spBean = new SwapParamBean("usid", bean.getUsers().getId());
				SwapHandle.startActivity(LotteryBuyHistoryActivity.this, LotteryTheirHomePageActivity.class, spBean);
			}
		});

		buyHistorypulllistview.setAutoLoadData(true);

		emptyCommonView = (EmptyCommonView) findViewById(R.id.lottery_buyhistory_activity_emptycommonview);
		// Retry only restores the list and turns auto loading back on; it does not call
		// requsetMarketListData itself.
		emptyCommonView.setRefreshCallBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buyHistorypulllistview.setAutoLoadData(true);
				buyHistorypulllistview.setVisibility(View.VISIBLE);
				emptyCommonView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 
	 * @方法: requsetMarketListData
	 * @参数: [rIndex] 数据页
	 * @返回: void 返回类型
	 * @描述: 访问网络，获取购彩记录数据
	 */
	private void requsetMarketListData(final int rIndex) {
		// Drops the call if a request is already running; the flag is set on the calling thread
		// before the worker is submitted.
		if (buyListIsLoading) {
			return;
		}
		buyListIsLoading = true;
		// The loading footer is only shown when rows already exist, so a first load or a pull on
		// an empty list shows no footer.
		if (buyHisListAdapter != null && !buyHisListAdapter.isEmpty()) {
			addloadingfootview(true);
		}
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Checks the flag again on the worker thread before doing any network work.
				if (buyListIsLoading) {
					if (NetRequest.isNetworkConnected(LotteryBuyHistoryActivity.this)) {
						try {
							UrlBuilder dataUrlBuilder = new UrlBuilder(LotteryBuyHistoryActivity.this);
							dataUrlBuilder
									.setRequestUrl(AppUtils.getAppRequestUrl());
							dataUrlBuilder
									.addParameter("Controller", "YProducts");
							dataUrlBuilder.addParameter("action",
									"Orders");
							
							dataUrlBuilder.addParameter("index", String.valueOf(rIndex));
							dataUrlBuilder.addParameter("pid", pid);
							dataUrlBuilder.addParameter("period", period);
							// The body is handed over through the field; the message only signals
							// that buyListJson is ready to read.
							buyListJson = NetRequest.postStringData(dataUrlBuilder);
							Message msg = new Message();
							msg.what = MSG_BUY_LIST_OK;
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							// 访问异常
							Message msg = new Message();
							msg.what = MSG_TIME_OUT;
							handler.sendMessage(msg);
						}
					} else {
						// 没有网络
						Message msg = new Message();
						msg.what = MSG_NOT_NET;
						handler.sendMessage(msg);
					}
				}

			}
		});

	}

	/**
	 * hasFootView keeps the footer from being added twice or removed when it is not attached.
	 */
	void addloadingfootview(boolean shouldVisible) {
		if (shouldVisible) {
			if (!hasFootView) {
				buyHistorypulllistview.getRefreshableView().addFooterView(load_footview);
				hasFootView = true;
			}
		} else {
			if (hasFootView) {
				buyHistorypulllistview.getRefreshableView().removeFooterView(load_footview);
				hasFootView = false;
			}
		}
	}

	/**
	 * 滚动到下面的标志
	 */
	private boolean toRefresh = false;
	/**
	 * 滚动监听
	 */
	private AbsListView.OnScrollListener scrillListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 滚动中且接近底部时加载下一页
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				// Loads the next page only when the user is scrolling, the end is near, and the
				// last response pointed exactly one page ahead, e.g. index 2 and nextIndex 3
				// requests page 3.
				if (!buyListIsLoading && toRefresh && (nextIndex - index == 1)) {
					index = nextIndex;
					requsetMarketListData(index);
				}
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			// Marks the end as near once fewer than five rows remain past the visible ones, e.g.
			// 10 + 8 = 18 > 22 - 5 = 17 sets the flag.
			if ((firstVisibleItem + visibleItemCount) > (totalItemCount - 5)) {
				toRefresh = true;
			} else {
				toRefresh = false;
			}
		}
	};
	private PullToRefreshBase.OnRefreshListener<ListView> refreshlistener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (buyListIsLoading) {
				return;
			}
			// A pull always starts again from page 0, and the handler clears the old rows when
			// that page arrives.
			index = 0;
			requsetMarketListData(index);
		}
	};

	boolean hasFootView = false;

	/**
	 * Created in a field initializer, so messages are handled on the thread that built the
	 * activity, and all list and view changes happen there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_NOT_NET:
				buyListIsLoading = false;
				buyHistorypulllistview.onRefreshComplete();
				addloadingfootview(false);
				// On any failure the list is hidden and the empty view with its retry action is
				// shown instead.
				buyHistorypulllistview.setVisibility(View.GONE);
				emptyCommonView.setVisibility(View.VISIBLE);
				break;
			case MSG_TIME_OUT:
				buyListIsLoading = false;
				buyHistorypulllistview.onRefreshComplete();
				buyHistorypulllistview.setVisibility(View.GONE);
				emptyCommonView.setVisibility(View.VISIBLE);
				addloadingfootview(false);
				break;
			case MSG_BUY_LIST_OK:

				// 校验JSON字符串
				if (buyListJson != null && !buyListJson.equals("")
						&& (buyListJson.startsWith("{") || buyListJson.startsWith("["))) {
					lotteryBuyHisListResult = JsonUtils.getGson().fromJson(
							buyListJson, LotteryBuyHisListResult.class);
					List<LotteryBuyHisBean> listResult = lotteryBuyHisListResult.getITEMS();
					nextIndex = lotteryBuyHisListResult.getNext_index();
					// Rows are kept only when next_index is one past the requested page; e.g.
					// requesting page 2 and getting next_index 2 adds nothing, and scrolling then
					// stops asking for more.
					if (nextIndex - index == 1) {
						if (listResult != null && listResult.size() > 0) {
							// Page 0 replaces the old rows, so a pull-to-refresh does not
							// duplicate them.
							if (index == 0) {
								buyHisList.clear();
							}
							buyHisList.addAll(listResult);
							buyHisListAdapter.refreshList(buyHisList);
						}
					}
				}

				// Runs even when the JSON is empty, not an object or array, or holds no items, so
				// loading always ends and the pull indicator closes.
				buyListIsLoading = false;
				emptyCommonView.setVisibility(View.GONE);
				buyHistorypulllistview.onRefreshComplete();
				addloadingfootview(false);
				break;
			}

		};

	};

	@Override
	public boolean needPreLogin() {
		return false;
	}

	@Override
	public List<SwapDeclareBean> getDeclares() {
		// Declares the two String keys this screen reads from its Intent in onCreate.
		List<SwapDeclareBean> list = new ArrayList<SwapDeclareBean>();
		SwapDeclareBean sdBean = new SwapDeclareBean(LotteryActivity.LOTTERY_KEY_PID, String.class, true);
		SwapDeclareBean sdBean1 = new SwapDeclareBean(LotteryActivity.LOTTERY_KEY_PERIOD, String.class, true);
		list.add(sdBean);
		list.add(sdBean1);
		return list;
	}

}
