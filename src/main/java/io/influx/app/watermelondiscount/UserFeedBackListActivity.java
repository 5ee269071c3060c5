/*
 * Shows the user's feedback threads in a pull-to-refresh list, with feedback still waiting in the
 * local send queue placed ahead of feedback fetched from the server. Loading runs on
 * ThreadPoolUtils threads: getListData posts a request with Controller PFeedback and action
 * Topics, stores the parsed result in a field and then messages the handler. The handler runs on
 * the main thread, where it merges the lists and switches between the list, the error view and the
 * empty image. A second pool task started in onCreate polls the local queue counts every 500 ms
 * and calls getListData when they change, until onDestroy clears toMonitoring. When the merged
 * list is empty, the compose screen opens the first time and an empty-state image shows
 * afterwards.
 */
package io.influx.app.watermelondiscount;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.app.watermelondiscount.adapter.UserFeedBackListAdapter;
import io.influx.app.watermelondiscount.db.service.UserSendFeedBackService;
import io.influx.app.watermelondiscount.model.UserFeedBack;
import io.influx.app.watermelondiscount.model.UserFeedBackListResult;
import io.influx.app.watermelondiscount.model.UserSendFeedBack;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.app.watermelondiscount.view.EmptyCommonView;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;
import io.influx.library.swaphandle.SwapHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserFeedBackListActivity extends BaseActivity implements SwapDeclare {
	protected static final String ID = "ID";
	private ImageButton backButton = null;
	private Button postButton = null;
	private PullToRefreshListView listView;
	private UserFeedBackListAdapter userFeedBackListAdapter;
	private UserFeedBackListResult userFeedBackListResult;
	private EmptyCommonView emptyCommonView;
	private ImageView postBackEmpty;
	private Handler handler;
	/**
	 * Passed to the adapter and refilled in place by the handler, queued entries first and server
	 * entries after them.
	 */
	private List<UserFeedBack> userFeedBackList = new ArrayList<UserFeedBack>();
	/**
	 * Holds the last server page; localFeedBackList mirrors the local send queue.
	 */
	private List<UserFeedBack> netFeedBackList = new ArrayList<UserFeedBack>();
	private List<UserFeedBack> localFeedBackList = new ArrayList<UserFeedBack>();
	private int pageIndex = 0;
	private int nextIndex;
	private UserSendFeedBackService userSendFeedBackService;
	/**
	 * Stays true until the first empty merged list, which opens the compose screen; later empty
	 * lists show postBackEmpty instead.
	 */
	private boolean firstEmpty = true;
	/**
	 * Loop flag for the polling task, read from a pool thread and cleared in onDestroy so the loop
	 * ends.
	 */
	private boolean toMonitoring;

	private static final int MSG_NOT_NET = 0;
	private static final int MSG_TIME_OUT = 1;
	private static final int MSG_GET_LIST_OK = 2;

	@SuppressLint("HandlerLeak")
	public UserFeedBackListActivity() {
		super();
		// A Handler built without a looper binds to the constructing thread's looper, the main
		// thread for an activity, so pool threads post here instead of touching views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_NOT_NET:
					emptyCommonView.setVisibility(View.VISIBLE);
					postBackEmpty.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					break;
				case MSG_TIME_OUT:
					emptyCommonView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					postBackEmpty.setVisibility(View.GONE);
					break;
				case MSG_GET_LIST_OK:
					emptyCommonView.setVisibility(View.GONE);
					postBackEmpty.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					// The cleared list is refilled from userFeedBackListResult, which a failed
					// request leaves unchanged, so a later failure shows the previously parsed
					// page again.
					netFeedBackList.clear();
					if (userFeedBackListResult != null
							&& userFeedBackListResult.getITEMS() != null
							&& userFeedBackListResult.getITEMS().size() > 0) {
						List<UserFeedBack> resultList = userFeedBackListResult
								.getITEMS();
						nextIndex = userFeedBackListResult.getNext_index();
						netFeedBackList.addAll(resultList);
					}
					// Each queued record becomes a UserFeedBack carrying its queue key and status
					// so the adapter can show it among server items; if listAll returns null,
					// localFeedBackList keeps its previous contents.
					List<UserSendFeedBack> toSendList = userSendFeedBackService
							.listAll();
					if (toSendList != null) {
						localFeedBackList.clear();
						for (UserSendFeedBack usfb : toSendList) {
							UserFeedBack ufb = new UserFeedBack();
							ufb.setToSendKey(usfb.getKey());
							ufb.setUid(usfb.getUid());
							ufb.setTitle(usfb.getTitle());
							ufb.setContent(usfb.getContent());
							ufb.setPic_url(usfb.getPic_url());
							ufb.setBid(usfb.getBid());
							ufb.setRes_type(usfb.getRes_type());
							ufb.setRes_id(usfb.getRes_id());
							ufb.setToSendStatus(usfb.getStatus());
							localFeedBackList.add(ufb);
						}
					}

					// For example, 2 queued records and 3 server items give 5 rows, with the
					// queued ones at positions 0 and 1.
					userFeedBackList.clear();
					userFeedBackList.addAll(localFeedBackList);
					userFeedBackList.addAll(netFeedBackList);
					if (userFeedBackList != null && userFeedBackList.size() > 0) {
						if (userFeedBackListAdapter == null) {
							userFeedBackListAdapter = new UserFeedBackListAdapter(
									getApplicationContext(), userFeedBackList);
							listView.setAdapter(userFeedBackListAdapter);
						} else {
							userFeedBackListAdapter
									.refreshAdapter(userFeedBackList);
						}
					} else {
						if (firstEmpty) {
							// Sending feedback from that screen changes the queue counts, which
							// the polling task detects and reloads.
							SwapHandle.startActivity(UserFeedBackListActivity.this,
									UserFeedBackActivity.class);
							firstEmpty = false;
						} else {
							emptyCommonView.setVisibility(View.GONE);
							postBackEmpty.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
					}
					// Ends the pull-to-refresh indicator; this happens only on the MSG_GET_LIST_OK
					// path.
					listView.onRefreshComplete();
					break;
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_feed_back_list);
		userSendFeedBackService = new UserSendFeedBackService();
		backButton = (ImageButton) findViewById(R.id.user_feed_back_list_back);
		postButton = (Button) findViewById(R.id.user_feed_back_list_post);
		emptyCommonView = (EmptyCommonView) findViewById(R.id.user_feed_back_list_empty);
		listView = (PullToRefreshListView) findViewById(R.id.user_feed_back_list_pulllistview);
		postBackEmpty = (ImageView) findViewById(R.id.user_feed_back_post_back_empty);
		userFeedBackListAdapter = new UserFeedBackListAdapter(
				getApplicationContext(), userFeedBackList);
		listView.setAdapter(userFeedBackListAdapter);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex = 0;
				getListData();
			}
		});
		listView.setAutoLoadData(true);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserFeedBackListActivity.this.finish();
			}
		});
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getListData();
			}
		});
		// 自定义加载界面错误时点击重新加载事件
		emptyCommonView.setRefreshCallBack(new OnClickListener() {
			@Override
			public void onClick(View v) {
				emptyCommonView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				postBackEmpty.setVisibility(View.GONE);
				listView.setAutoLoadData(true);
			}
		});
		// 发表按钮点击事件
		postButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A new queued post changes the queue counts, so the poller refreshes the list
				// without a pull.
				SwapHandle.startActivity(UserFeedBackListActivity.this,
						UserFeedBackActivity.class);
			}
		});

		emptyCommonView = (EmptyCommonView) findViewById(R.id.user_feed_back_list_empty);
		emptyCommonView.setRefreshCallBack(new OnClickListener() {
			@Override
			public void onClick(View v) {
				emptyCommonView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				postBackEmpty.setVisibility(View.GONE);
				listView.setAutoLoadData(true);
			}
		});
		// Set before the task starts; if it were still false the loop would exit on its first
		// check.
		toMonitoring = true;
		localDataMonitoring();
		emptyCommonView.setVisibility(View.GONE);
		postBackEmpty.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		listView.setAutoLoadData(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		toMonitoring = false;
	}

	private void localDataMonitoring() {
		ThreadPoolUtils.getInstance().execute(new Runnable() {

			// -1 means no baseline yet, so the first poll only records the counts and does not
			// reload.
			int lastNoSendCount = -1;
			int lastSendingCount = -1;

			@Override
			public void run() {
				while (toMonitoring) {
					Map<String, Integer> sendCounts = userSendFeedBackService
							.countSend();
					int noSendCount = sendCounts.get("noSendCount");
					int sendingCount = sendCounts.get("sendingCount");
					// For example, a baseline of 2 unsent and 0 sending followed by a poll of 1
					// and 1 differs, so pageIndex is reset, the baseline becomes 1 and 1, and the
					// list reloads; unchanged counts do nothing.
					if (lastNoSendCount == -1 && lastNoSendCount == -1) {
						lastNoSendCount = noSendCount;
						lastSendingCount = sendingCount;
					} else if (lastNoSendCount != noSendCount
							|| lastSendingCount != sendingCount) {
						pageIndex = 0;
						lastNoSendCount = noSendCount;
						lastSendingCount = sendingCount;
						getListData();
					}
					try {
						// Paces polls at 500 ms; an interrupt is printed and the loop keeps going
						// while toMonitoring is true.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void getListData() {
		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// 获取反馈列表
				if (NetRequest.isNetworkConnected(getApplicationContext())) {
					try {
						UrlBuilder dataUrlBuilder = new UrlBuilder(
								getApplicationContext());
						dataUrlBuilder.setRequestUrl(AppUtils
								.getAppRequestUrl());
						dataUrlBuilder.addParameter("Controller", "PFeedback");
						dataUrlBuilder.addParameter("action", "Topics");
						String data = NetRequest
								.postStringData(dataUrlBuilder);
						// Only bodies starting with { or [ are parsed; any other body leaves the
						// previous result in place, and any exception from the request or Gson
						// sends MSG_TIME_OUT.
						if (data != null && !data.equals("")
								&& (data.startsWith("{") || data.startsWith("["))) {
							userFeedBackListResult = JsonUtils.getGson()
									.fromJson(data, UserFeedBackListResult.class);
						}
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
				// Sent on every path, after any MSG_NOT_NET or MSG_TIME_OUT; both come from one
				// thread to one handler and arrive in order, so the error view is replaced by the
				// list showing queued items and any earlier result.
				Message msg = new Message();
				msg.what = MSG_GET_LIST_OK;
				handler.sendMessage(msg);

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		listView.setAutoLoadData(true);

	}

	@Override
	public boolean needPreLogin() {
		return true;
	}

	@Override
	public List<SwapDeclareBean> getDeclares() {
		// Declares no swap entries, returning null rather than an empty list.
		return null;
	}

}
