/*
 * Shows two pull-to-refresh history lists, task history and cash-out history, and the radio group
 * keeps one of them visible at a time. Each list has its own adapter, URL builder and success
 * code. A tab switch, a pull or onResume calls requsetListData, which posts on a pooled thread and
 * hands the raw reply back through the handler. The handler parses the reply into items for that
 * tab, refreshes the matching adapter and ends that list's refresh animation. The URL builders are
 * created in onCreate after initLayout; requests start only from onResume, a tab change or a pull.
 */
package io.influx.fe;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.fe.model.FeDataPackage;
import io.influx.fe.model.FePullAdapter;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class FeHistoryActivity extends Activity {

	private final static int MSG_TIME_OUT = 1;

	private final static int MSG_NOT_NET = 0;

	private final static int MSG_OK_TASK = 2;

	private final static int MSG_OK_CASH = 3;

	String hostaddr;

	ImageButton fe_his_imgbt_back;

	RadioGroup fe_his_RadioGroup;

	RadioButton fe_rbt_his_task;

	RadioButton fe_rbt_his_cash;

	PullToRefreshListView pulltoListview_task;

	PullToRefreshListView pulltoListview_cash;

	/**
	 * These lists are handed to the adapters at construction. The handler's local variables of the
	 * same names shadow them, so fresh parse results go straight to refreshlist.
	 */
	List<Object> task_list;

	List<Object> cash_list;

	FePullAdapter feAdapter_task;

	FePullAdapter feAdapter_cash;

	UrlBuilder taskUrlBuilder;

	UrlBuilder cashUrlBuilder;

	private final static String LIST_NAME = "list";

	/**
	 * Runs on the main thread, because it is created while the activity is constructed there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String task_result;
			List<Object> task_list;
			String cash_result;
			List<Object> cash_list;
			switch (msg.what) {
			// No break here: a timeout falls through to the no-network case, so both stop the
			// refresh animation on both lists and leave their contents as they are.
			case MSG_TIME_OUT:
				System.out.println("requset time out");
			case MSG_NOT_NET:
				System.out.println("no internet");
				pulltoListview_task.onRefreshComplete();
				pulltoListview_cash.onRefreshComplete();
				break;
			case MSG_OK_TASK:
				task_result = (String) msg.obj;
				// The two parsers read the same "list" key into different item types, one for each
				// adapter.
				task_list = FeDataPackage.getFetaskFromString(LIST_NAME, task_result);

				feAdapter_task.refreshlist(task_list);
				pulltoListview_task.onRefreshComplete();
				break;
			case MSG_OK_CASH:
				cash_result = (String) msg.obj;
				cash_list = FeDataPackage.getFeCashFromString(LIST_NAME, cash_result);
				feAdapter_cash.refreshlist(cash_list);
				pulltoListview_cash.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fe_history_view);
		hostaddr = getString(R.string.url_hostaddress);
		task_list = new ArrayList<Object>();
		cash_list = new ArrayList<Object>();
		feAdapter_task = new FePullAdapter(this, task_list);
		feAdapter_cash = new FePullAdapter(this, cash_list);

		initLayout();

		taskUrlBuilder = new UrlBuilder(this);
		taskUrlBuilder.setRequestUrl(hostaddr);
		taskUrlBuilder.addParameter("Controller", "Advt");
		taskUrlBuilder.addParameter("action", "History");

		cashUrlBuilder = new UrlBuilder(this);
		cashUrlBuilder.setRequestUrl(hostaddr);
		cashUrlBuilder.addParameter("Controller", "Tocash");
		cashUrlBuilder.addParameter("action", "History");
	}

	private void initLayout() {
		LayoutInflater inflater = LayoutInflater.from(this);
		fe_his_imgbt_back = (ImageButton) findViewById(R.id.fe_history_view_back);
		fe_his_imgbt_back.setOnClickListener(backClickListener);
		fe_his_RadioGroup = (RadioGroup) findViewById(R.id.fe_history_view_rg);
		fe_rbt_his_task = (RadioButton) findViewById(R.id.fe_history_view_task);
		fe_rbt_his_cash = (RadioButton) findViewById(R.id.fe_history_view_cash);
		fe_his_RadioGroup.setOnCheckedChangeListener(rGroupCheckListener);

		View fe_his_empty_view = inflater.inflate(R.layout.fe_history_empty_view, null);
		pulltoListview_task = (PullToRefreshListView) findViewById(R.id.fe_history_view_pulllistview_task);
		pulltoListview_task.setEmptyView(fe_his_empty_view);
		pulltoListview_task.setOnRefreshListener(pullRefreshListener_task);
		pulltoListview_task.setAdapter(feAdapter_task);

		pulltoListview_cash = (PullToRefreshListView) findViewById(R.id.fe_history_view_pulllistview_cash);
		// each list gets its own empty view: one view given to both was moved into the cash list
		pulltoListview_cash.setEmptyView(inflater.inflate(R.layout.fe_history_empty_view, null));
		pulltoListview_cash.setOnRefreshListener(pullRefreshListener_cash);
		pulltoListview_cash.setAdapter(feAdapter_cash);

	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			finish();
		}

	};

	private RadioGroup.OnCheckedChangeListener rGroupCheckListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Checking a tab both loads its data and swaps which list is shown. A checked id that
			// matches neither button leaves both lists unchanged.
			if (checkedId == fe_rbt_his_task.getId()) {
				requsetListData(taskUrlBuilder, MSG_OK_TASK);
				System.out.println("url-->" + taskUrlBuilder.getFullUrl());
				pulltoListview_task.setVisibility(View.VISIBLE);
				pulltoListview_cash.setVisibility(View.GONE);
			}
			if (checkedId == fe_rbt_his_cash.getId()) {
				requsetListData(cashUrlBuilder, MSG_OK_CASH);
				System.out.println("url-->" + cashUrlBuilder.getFullUrl());
				pulltoListview_task.setVisibility(View.GONE);
				pulltoListview_cash.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * A pull on either list fetches only that list's history again.
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> pullRefreshListener_task = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			requsetListData(taskUrlBuilder, MSG_OK_TASK);
		}

	};

	private PullToRefreshBase.OnRefreshListener<ListView> pullRefreshListener_cash = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			requsetListData(cashUrlBuilder, MSG_OK_CASH);
		}

	};

	/**
	 * No network sends MSG_NOT_NET and any exception sends MSG_TIME_OUT; otherwise msg_ok is sent
	 * with the reply string in obj.
	 */
	private void requsetListData(final UrlBuilder urlBuilder, final int msg_ok) {
		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				if (NetRequest.isNetworkConnected(FeHistoryActivity.this)) {
					try {
						String data = NetRequest.postStringData(urlBuilder);
						Message msg = new Message();
						msg.what = msg_ok;
						msg.obj = data;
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

	@Override
	protected void onResume() {
		super.onResume();
		fe_rbt_his_task.setChecked(true); // checked, not selected: the group shows and loads the task tab
		// RadioGroup calls its listener only when the check actually changes, so when the task tab
		// is already checked on resume, this call is what reloads the task list.
		requsetListData(taskUrlBuilder, MSG_OK_TASK);
		System.out.println("task:" + R.id.fe_history_view_task + "\ncash:" + R.id.fe_history_view_cash + "\nselect:"
				+ fe_his_RadioGroup.getCheckedRadioButtonId());
	}

}
