/*
 * Shows the outcome of a lottery cart payment: the message passed in the launching intent, an
 * optional line for gold returned, and a clickable list of follow-up tasks fetched from the
 * server. onCreate wires the views and sends the task request. requestTaskList runs that request
 * on a pool thread and posts the reply to the handler. The handler replaces the list shown by the
 * adapter, and the item listener reads the same list. onResume repeats the request with the same
 * builder. Both buttons close the tracked lottery screens, and the history button also opens the
 * order list.
 */
package io.influx.app.watermelondiscount;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import io.influx.app.watermelondiscount.adapter.LotteryCartPayResultListAdapter;
import io.influx.app.watermelondiscount.model.User;
import io.influx.app.watermelondiscount.model.UserTask;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.library.influxextension.ExtensionUtils;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.influxweb.WebParams;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;
import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("HandlerLeak")
public class LotteryCartPayResultActivity extends LotteryControlActivity implements SwapDeclare {
	private TextView msgView;
	private Button historyButton, continueButton;
	/**
	 * Intent extra keys read in onCreate and declared in getDeclares; the gold key holds an int
	 * amount of gold returned.
	 */
	public static final String PARAMS_MSG = "params_msg";
	public static final String GOLD_PARAMS_MSG = "gold_params_msg";
	private ListView payResultTaskListview;
	
	private TextView goldView;
	
	/**
	 * Backs the list adapter and is indexed by position in the item click listener; the handler
	 * replaces it only with a non-empty parsed list.
	 */
	private List<UserTask> taskList;

	private LotteryCartPayResultListAdapter payResultTaskListAdapter;

	/**
	 * Codes posted by requestTaskList: no connection, the request threw, and the reply body is
	 * available in msg.obj.
	 */
	private static final int MSG_NOT_NET = 0;
	private static final int MSG_TIME_OUT = 1;
	private static final int MSG_TASK_LIST_OK = 2;

	private UrlBuilder tasklistBuilder;
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_TASK_LIST_OK:
				String taskListJson = (String) msg.obj;
				// Only a reply that begins like a JSON object or array is parsed; anything else,
				// including null or empty text, leaves the current list untouched.
				if (taskListJson != null && !taskListJson.equals("")
						&& (taskListJson.startsWith("{") || taskListJson.startsWith("["))) {
					HashMap<String, List<UserTask>> taskListMap = null;
					try {
						// Expects an object whose keys map to task arrays; a top-level array or
						// malformed JSON makes Gson throw, which is caught so taskListMap stays
						// null.
						taskListMap = (HashMap<String, List<UserTask>>) JsonUtils
							.getGson().fromJson(taskListJson,
									new TypeToken<HashMap<String, List<UserTask>>>() {
									}.getType());
					} catch (Exception e) {
						e.printStackTrace();
					}
					List<UserTask> items = taskListMap != null ? taskListMap.get("ITEMS") : null;
					// An empty or missing ITEMS list keeps the tasks already shown, so a later
					// refresh does not blank the list.
					if(items!=null&&items.size()>0){
					taskList = items;
					payResultTaskListAdapter.refreshAdapter(taskList);
					}
				}
				break;
			case MSG_NOT_NET:

				break;
			case MSG_TIME_OUT:

				break;
			default:
				break;
			}
		}
	};
	AdapterView.OnItemClickListener signTaskItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Resolves the adapter position from the clicked row view and uses it to index
			// taskList.
			int point = parent.getPositionForView(view);
			// Type "0" opens the task's value in the web screen with the task name as title,
			// handing the parameters over under the "params_tag" key.
			if (taskList.get(point).getType().equals("0")) {
				WebParams webParams = new WebParams(taskList.get(point)
						.getValue());
				webParams.setTitle(taskList.get(point).getName());
				SwapParamBean spBean = new SwapParamBean(
						"params_tag", webParams);
				SwapHandle.startActivity(
						LotteryCartPayResultActivity.this,
						SwapHandle.class, spBean);
			}
			// Type "1" treats the value as a class name; when it resolves, that screen starts with
			// request code 10, which onActivityResult checks.
			if (taskList.get(point).getType().equals("1")) {
				Class clazz = ExtensionUtils.getClassByName(getApplicationContext(), taskList.get(point).getValue());
				if(clazz!=null){
					SwapHandle.startActivityForResult(LotteryCartPayResultActivity.this, clazz, 10);
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_cart_pay_result);
		msgView = (TextView) findViewById(R.id.lottery_cart_pay_result_msg);
		historyButton = (Button) findViewById(R.id.lottery_cart_pay_result_bt_history);
		continueButton = (Button) findViewById(R.id.lottery_cart_pay_result_bt_continue);
		payResultTaskListview=(ListView) findViewById(R.id.lottery_cart_pay_task_lv);
		goldView=(TextView) findViewById(R.id.lottery_cart_pay_result_backgold_msg);
		taskList=new ArrayList<UserTask>();
		payResultTaskListAdapter=new LotteryCartPayResultListAdapter(LotteryCartPayResultActivity.this, taskList);
		payResultTaskListview.setAdapter(payResultTaskListAdapter);
		payResultTaskListview.setOnItemClickListener(signTaskItemClickListener);
		
		// getExtras() must not be null here; gold defaults to 0 when the extra is absent, and that
		// hides the gold line.
		String msg = getIntent().getExtras().getString(PARAMS_MSG);
		int backGold=getIntent().getExtras().getInt(GOLD_PARAMS_MSG, 0);

		msgView.setText(msg);
		if(backGold>0){
			String sGoldTx=getString(R.string.lottery_cart_pay_gold, backGold);
			goldView.setText(Html.fromHtml(sGoldTx));
			//update gold
			int gold=Integer.parseInt(User.getUserInfos().getGold());
			// Adds the returned gold to the cached user total parsed on the line above and stores
			// it back as text: "120" plus 30 gives "150".
			User.getUserInfos().setGold(new StringBuilder(String.valueOf(gold+backGold)).toString());
		}else{
			goldView.setVisibility(View.GONE);
		}

		historyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish all lottery activity
				for (LotteryControlActivity ac : activityList) {
					// activityList comes from LotteryControlActivity; screens already finishing
					// are skipped so finish() is not called on them again.
					if (!ac.isFinishing()) {
						ac.finish();
					}
				}
				SwapHandle.startActivity(
						LotteryCartPayResultActivity.this,
						LotteryMyOrderListActivity.class);
			}
		});

		continueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish all lottery activity
				for (LotteryControlActivity ac : activityList) {
					if (!ac.isFinishing()) {
						ac.finish();
					}
				}

			}
		});
		
		
		// Built once and kept in a field so onResume can resend the same FinishGuide request each
		// time the screen comes back.
		tasklistBuilder = new UrlBuilder(LotteryCartPayResultActivity.this);
		tasklistBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
		tasklistBuilder.addParameter("Controller", "YOrder");
		tasklistBuilder.addParameter("action", "FinishGuide");
	
		requestTaskList(tasklistBuilder,MSG_TASK_LIST_OK);
		
	}

	/**
	 * Runs the POST on a pool thread and hands the outcome to the handler, because views may only
	 * be touched on the main thread; msg_name is the code used for a successful reply.
	 */
	private void requestTaskList(final UrlBuilder builder,final int msg_name) {
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			public void run() {
				if (NetRequest.isNetworkConnected(LotteryCartPayResultActivity.this)) {
					try {
						String data = NetRequest.postStringData(builder);
						Message msg = new Message();
						msg.what = msg_name;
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes this screen when the class-named task screen started with code 10 returns result
		// 1; other results leave it open.
		if(requestCode==10&&resultCode==1){
			finish();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		requestTaskList(tasklistBuilder,MSG_TASK_LIST_OK);
	}
	@Override
	public boolean needPreLogin() {
		return false;
	}

	/**
	 * Declares the two intent extras: the message as a String flagged true and the gold amount as
	 * an Integer flagged false.
	 */
	@Override
	public List<SwapDeclareBean> getDeclares() {
		List<SwapDeclareBean> list = new ArrayList<SwapDeclareBean>();
		SwapDeclareBean sdBean = new SwapDeclareBean(
				LotteryCartPayResultActivity.PARAMS_MSG, String.class, true);
		SwapDeclareBean sdBean2 = new SwapDeclareBean(
				LotteryCartPayResultActivity.GOLD_PARAMS_MSG, Integer.class, false);
		list.add(sdBean);
		list.add(sdBean2);
		return list;
	}

}
