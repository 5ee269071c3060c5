/*
 * Shows the user's gold balance and a pull-to-refresh list of gold records fetched from the app's
 * request URL. onCreate wires the views, shows the progress bar and starts requsetListData. That
 * method sends an encrypted request on a pool thread and reports the outcome to handler as
 * MSG_NOT_NET, MSG_TIME_OUT or MSG_OK. The response text passes through the shared jsonStr field:
 * the worker writes it before sending MSG_OK, and handler parses it on the main thread. Each show
 * method hides two of the progress bar, empty view and list and makes the third visible.
 */
package io.influx.app.watermelondiscount;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.app.watermelondiscount.adapter.GoldDetailsListAdapter;
import io.influx.app.watermelondiscount.model.GoldDetailsData;
import io.influx.app.watermelondiscount.model.GoldDetailsListItem;
import io.influx.app.watermelondiscount.model.User;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.app.watermelondiscount.view.EmptyCommonView;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.process.InfluxProcessBar;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;

import com.google.gson.JsonParseException;

import java.util.List;

public class GoldDetailsActivity extends BaseActivity implements SwapDeclare {
	private TextView goldSum, titleTv;
	private ImageView backBtn;
	private List<GoldDetailsListItem> list;
	private String userGold, jsonStr;
	private boolean listDataIsLoading = false;
	private PullToRefreshListView listView;
	private GoldDetailsData dataList;
	private GoldDetailsListAdapter adapter;
	private EmptyCommonView emptyCommonView;
	private InfluxProcessBar processBar;
	private View loadFootview;
	/**
	 * Codes the worker thread posts to handler; MSG_NOT_NET and MSG_TIME_OUT both lead to the
	 * empty view, while MSG_OK leads to parsing and the list.
	 */
	private static final int MSG_NOT_NET = 0;
	private static final int MSG_TIME_OUT = 1;
	private static final int MSG_OK = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gold_details);

		titleTv = (TextView) findViewById(R.id.activity_gold_details_title);
		titleTv.setText("金币明细");

		backBtn = (ImageView) findViewById(R.id.activity_gold_details_back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadFootview = LayoutInflater.from(this).inflate(
				R.layout.loading_footview, null);

		processBar = (InfluxProcessBar) findViewById(R.id.activity_gold_details_progress);
		emptyCommonView = (EmptyCommonView) findViewById(R.id.activity_gold_details_emptycommonview);

		goldSum = (TextView) findViewById(R.id.headview_gold_details_listview_goldsum);
		// Shows the cached balance at once so the header is filled while the request runs; handler
		// replaces it only if the response carries a nonempty gold value.
		if (User.getUserInfos() != null && User.getUserInfos().getGold() != null) {
			goldSum.setText(User.getUserInfos().getGold());
		}
		listView = (PullToRefreshListView) findViewById(R.id.activity_gold_details_listview);
		// The adapter starts with no rows; handler fills it through refreshList once a response
		// with entries arrives.
		adapter = new GoldDetailsListAdapter(this, null);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// A pull-down sends a new request without switching to the progress bar, so the list stays
		// visible; handler later calls onRefreshComplete to stop the pull indicator.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				requsetListData();
			}
		});

		// Retry comes from the empty view, where the list is hidden, so the progress bar is shown
		// first to cover the wait.
		emptyCommonView.setRefreshCallBack(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProcessBar();
				requsetListData();
			}
		});
		showProcessBar();
		requsetListData();

	}

	/**
	 * Runs the blocking network call on a pool thread and touches no views there, reporting only
	 * through handler messages; any exception while building or posting the request is reported as
	 * MSG_TIME_OUT.
	 */
	private void requsetListData() {
		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				if (NetRequest.isNetworkConnected(GoldDetailsActivity.this)) {
					try {
						listDataIsLoading = true;

						UrlBuilder dataBuilder = new UrlBuilder(
								GoldDetailsActivity.this);
						dataBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
						dataBuilder.addParameter("Controller", "PGoldMall");
						dataBuilder.addParameter("action", "Detail");
						dataBuilder.addEncryption();

						// Kept in a field rather than in the message, so handler reads whatever
						// the latest request wrote before it sent MSG_OK.
						jsonStr = NetRequest.postStringData(dataBuilder);

						Message msg = new Message();
						msg.what = MSG_OK;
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
	 * Built during field initialization, which runs on the main thread for an activity, so
	 * handleMessage runs where views may be changed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_NOT_NET:
				showEmptyCommonView();
				break;
			case MSG_TIME_OUT:
				showEmptyCommonView();
				break;
			case MSG_OK:
				// Parses only text that starts like a JSON object or array; an empty or other body
				// skips parsing, but the steps after this block still run and show the list with
				// its earlier contents.
				if (jsonStr != null
						&& !jsonStr.equals("")
						&& (jsonStr.startsWith("{") || jsonStr.startsWith("["))) {
					try {
						dataList = JsonUtils.getGson().fromJson(jsonStr,
								GoldDetailsData.class);
						userGold = dataList.getGold();

						if (userGold != null && !userGold.equals("")) {
							goldSum.setText(userGold);
						}
						// A missing or empty list leaves the adapter's current rows in place, so a
						// refresh that returns no entries does not clear the screen.
						if (dataList.getList() != null && dataList.getList().size()>0) {
							list = dataList.getList();
							adapter.refreshList(list);
						}
					} catch (JsonParseException e) {
						// A malformed body is logged and then handled like an unparseable
						// response: the list is still shown.
						e.printStackTrace();
					}
				}
				// These steps run after every MSG_OK, parsed or not, so the pull indicator stops
				// and the progress bar gives way to the list.
				listView.onRefreshComplete();
				showListView();
				addloadingfootview(false);
				listDataIsLoading = false;
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Records whether loadFootview is attached, so the footer is never added twice or removed when
	 * absent.
	 */
	boolean hasFootView = false;

	/**
	 * Adds the loading footer when add is true and removes it otherwise, each only if the flag
	 * shows a change is needed; in this file it is only called with false.
	 */
	void addloadingfootview(boolean add) {
		if (add) {
			if (!hasFootView) {
				listView.getRefreshableView().addFooterView(loadFootview);
				hasFootView = true;
			}
		} else {
			if (hasFootView) {
				listView.getRefreshableView().removeFooterView(loadFootview);
				hasFootView = false;
			}
		}
	}

	private void showListView() {
		processBar.setVisibility(View.GONE);
		emptyCommonView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	private void showEmptyCommonView() {
		processBar.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		emptyCommonView.setVisibility(View.VISIBLE);
	}

	private void showProcessBar() {
		emptyCommonView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		processBar.setVisibility(View.VISIBLE);

	}

	@Override
	public boolean needPreLogin() {
		return true;
	}

	@Override
	public List<SwapDeclareBean> getDeclares() {
		return null;
	}
}
