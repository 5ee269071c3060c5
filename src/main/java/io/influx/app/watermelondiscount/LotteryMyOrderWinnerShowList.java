/*
 * Shows a paged, pull-to-refresh list of winner-show topics for the pid given in the launching
 * intent, and opens LotteryMyOrderWinnerShowDetail for a tapped topic. requsetWinnerShowList
 * fetches the page at index on the thread pool and passes the raw reply to handler, which parses
 * it on the main thread, appends the items and advances index. index and nextIndex together gate
 * paging: a reply is accepted only when its next_index is exactly one past index, and scrolling to
 * the end asks for more only once index has caught up with nextIndex. Pull to refresh resets index
 * to 0, so the next accepted page replaces the list, and failed requests show a retry view.
 */
package io.influx.app.watermelondiscount;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.app.watermelondiscount.adapter.LotteryWinnerShowListAdapter;
import io.influx.app.watermelondiscount.model.CommunityListResult;
import io.influx.app.watermelondiscount.model.CommunityTopic;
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

public class LotteryMyOrderWinnerShowList extends LotteryBaseActivity implements SwapDeclare{

	/**
	 * Page index the server says comes next; it starts at 1 so that, with index at 0, the scroll
	 * listener does not request a page before the first one is accepted.
	 */
	private int nextIndex = 1;
	/**
	 * Page index sent with the next request; it is set to nextIndex only after a page is accepted.
	 */
	private int index = 0;
	private TextView noList;

	private PullToRefreshListView commPullToReListview;
	private LotteryWinnerShowListAdapter communityListAdapter;
	private String jsonString;
	private String pid;
	private CommunityListResult communityListResult;
	private List<CommunityTopic> communityTopicList = new ArrayList<CommunityTopic>();
	/**
	 * Becomes true after the first accepted page, so a later empty or rejected reply leaves the
	 * list in view instead of showing the empty text.
	 */
	private boolean hasList = false;
	/**
	 * Set by the scroll listener and cleared by every handler case, so only one scroll-triggered
	 * load runs at a time.
	 */
	private boolean isLoading = false;
	
	protected static final String ID = "ID";

	protected static final int MSG_LIST_OK = 0;
	protected static final int MSG_TIME_OUT = 1;
	protected static final int MSG_NOT_NET = 2;

	private View loadFootView;
	private EmptyCommonView headerEmptyCommonView;
	
	/**
	 * Handler created on the main thread; the three cases each remove the loading footer and end
	 * the pull-to-refresh state.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LIST_OK:
				// The response is parsed here on the main thread from the reply that the worker
				// put in the message.
				jsonString = (String) msg.obj;
				if (jsonString != null && !jsonString.equals("")
						&& (jsonString.startsWith("{") || jsonString.startsWith("["))) {
					try {
					communityListResult = JsonUtils.getGson().fromJson(jsonString,
							CommunityListResult.class);
					List<CommunityTopic> resultList = communityListResult.getITEMS();
					// nextIndex is stored even when the page is rejected below, so it can differ
					// from index afterwards.
					nextIndex = communityListResult.getNext_index();
					// A page counts only if it has items and next_index is one past index, for
					// example index 0 with next_index 1 is appended and index becomes 1; index 1
					// with next_index 1 is dropped.
					if (resultList != null && resultList.size() > 0
							&& (nextIndex - index == 1  )  ) {
						hasList = true;
						noList.setVisibility(View.GONE);
						// Index 0 means a first load or a pull to refresh, so the old items are
						// replaced rather than added to.
						if (index == 0) {
							communityTopicList.clear();
						}
						communityTopicList.addAll(resultList);
						if (communityListAdapter == null) {
							communityListAdapter = new LotteryWinnerShowListAdapter(getApplicationContext(),communityTopicList);
							commPullToReListview.setAdapter(communityListAdapter);
						} else {
							communityListAdapter.refreshAdapter(communityTopicList);
						}
						// After this index equals nextIndex, which is what lets the scroll
						// listener request the following page.
						index = nextIndex;
					} else {
						if (!hasList) {
							noList.setVisibility(View.VISIBLE);
						}
					}
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
				isLoading = false;
				commPullToReListview.getRefreshableView().removeFooterView(loadFootView);
				commPullToReListview.onRefreshComplete();
				break;
			case MSG_TIME_OUT:
				isLoading = false;
				commPullToReListview.getRefreshableView().removeFooterView(loadFootView);
				commPullToReListview.onRefreshComplete();
				// The retry view is shown for both kinds of failure; tapping it requests the same
				// index again.
				headerEmptyCommonView.setVisibility(View.VISIBLE);
				break;
			case MSG_NOT_NET:
				isLoading = false;
				commPullToReListview.getRefreshableView().removeFooterView(loadFootView);
				commPullToReListview.onRefreshComplete();
				headerEmptyCommonView.setVisibility(View.VISIBLE);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_my_order_winner_show_list);
		
		if (loadFootView == null) {
			loadFootView = this.getLayoutInflater().inflate(R.layout.loading_footview, null);
		}
		
		initTitlebar(this, getString(R.string.lottery_my_order_winner_show_list));

		noList = (TextView) findViewById(R.id.lottery_my_order_winner_show_list_null);
		commPullToReListview = (PullToRefreshListView) findViewById(R.id.lottery_my_order_winner_show_list_pulllistview);
		communityListAdapter = new LotteryWinnerShowListAdapter(
				getApplicationContext(), communityTopicList);
		commPullToReListview.setAdapter(communityListAdapter);
		
		// The pid extra is sent as res_id with every page request.
		pid = getIntent().getStringExtra("pid");
		
		commPullToReListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Negative ids, as reported for header and footer rows, open nothing.
				if (id < 0) {
					return;
				}
				// The item is looked up by id, which the adapter is relied on to give as the
				// position in communityTopicList.
				CommunityTopic itemBean = communityTopicList.get((int) id);
				SwapParamBean spBean = new SwapParamBean(ID, itemBean.getId());
				SwapHandle.startActivity(LotteryMyOrderWinnerShowList.this, LotteryMyOrderWinnerShowDetail.class, spBean);
			}
		});

		commPullToReListview.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting index makes the next accepted reply clear the list, even if earlier
				// pages were loaded.
				index = 0;
				requsetWinnerShowList();
			}
		});
	
		
		commPullToReListview.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Loads more only when the last row is visible, no scroll load is running, and the
				// last page was accepted (index equals nextIndex).
				if (	firstVisibleItem + visibleItemCount == totalItemCount && !isLoading && (nextIndex == index )     ) {
					// The footer is added before the request and removed by whichever handler case
					// ends it.
					commPullToReListview.getRefreshableView().addFooterView(loadFootView);
					isLoading = true;
					requsetWinnerShowList();
				}
			}
		});
		
		headerEmptyCommonView = (EmptyCommonView) findViewById(R.id.lottery_my_order_winner_show_list_emptycommonview);
		
		headerEmptyCommonView.setRefreshCallBack(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				headerEmptyCommonView.setVisibility(View.GONE);
				requsetWinnerShowList();
			}
		});
		
		commPullToReListview.setAutoLoadData(true);
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The index is read when the request is built. The raw reply travels in the message to handler.
	 * Any exception is reported as MSG_TIME_OUT.
	 */
	private void requsetWinnerShowList() {
		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {

				if (NetRequest.isNetworkConnected(getApplicationContext())) {
					try {
						UrlBuilder dataUrlBuilder = new UrlBuilder(getApplicationContext());
						dataUrlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
						dataUrlBuilder.addParameter("Controller", "PForum");
						dataUrlBuilder.addParameter("action", "ResTopics");
						// index is read by the worker when the request is built, so a refresh that
						// changes it before this point decides which page is asked for.
						dataUrlBuilder.addParameter("index", index + "");
						dataUrlBuilder.addParameter("res_type", "Y");
						dataUrlBuilder.addParameter("res_id", pid);
						// The reply is passed on unparsed; an empty or non-JSON reply still
						// arrives as MSG_LIST_OK and is filtered by handler.
						String reply = NetRequest.postStringData(dataUrlBuilder);

						Message msg = new Message();
						msg.what = MSG_LIST_OK;
						msg.obj = reply;
						handler.sendMessage(msg);

					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = MSG_TIME_OUT;
						handler.sendMessage(msg);
					}
				} else {
					// Without a connection no request is sent and the handler shows the retry
					// view.
					Message msg = new Message();
					msg.what = MSG_NOT_NET;
					handler.sendMessage(msg);
				}
			}
		});
	}
	@Override
	public boolean needPreLogin() {
		return false;
	}
	@Override
	public List<SwapDeclareBean> getDeclares() {
		// Declares one parameter, pid of type String, which onCreate reads from the intent.
		List<SwapDeclareBean> list = new ArrayList<SwapDeclareBean>();
		
		SwapDeclareBean sdBean = new SwapDeclareBean("pid", String.class, true);
		list.add(sdBean);
		
		return list;
	}
	
}
