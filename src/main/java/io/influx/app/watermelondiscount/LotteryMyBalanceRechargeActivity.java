/*
 * Lets the user pick a top-up amount and a payment mode, confirms the top-up with the server, and
 * launches the Alipay SDK when the server answers with Alipay order data. onCreate wires the
 * amount grid and the mode list, shows one progress dialog, and starts two background fetches on
 * the thread pool. Each worker posts its raw response string to the handler, and the handler
 * parses it on the main thread and refreshes the matching adapter. The OK button works out cost
 * from the chosen amount, checks that a mode is chosen, then calls confirm, whose outcome comes
 * back through the same handler.
 */
package io.influx.app.watermelondiscount;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import io.influx.app.watermelondiscount.adapter.LotteryMyBalanceMoneyListAdapter;
import io.influx.app.watermelondiscount.adapter.LotteryMyBalanceRechargeModeListAdapter;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.app.watermelondiscount.view.CustomProgressDialog;
import io.influx.app.watermelondiscount.view.FixHeightListView;
import io.influx.library.alipay.AlipayResult;
import io.influx.library.alipay.AlipayUtils;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Describe:充值管理界面
 */
public class LotteryMyBalanceRechargeActivity extends LotteryBaseActivity implements
		SwapDeclare {
	/**
	 * Message codes the workers post to the handler; MSG_NOT_NET and MSG_TIME_OUT only close the
	 * dialog and show no toast.
	 */
	private static final int MSG_NOT_NET = 0;
	private static final int MSG_TIME_OUT = 1;
	private static final int MSG_GET_MODES_OK = 2;
	private static final int MSG_CONFIRM_FAIL = 3;
	private static final int MSG_ALIPAY_OK = 4;
	private static final int MSG_GET_MONEY_MODES_OK = 5;

	/**
	 * Set to null whenever it is dismissed, so the next startProgressDialog builds a new dialog.
	 */
	private CustomProgressDialog progressDialog = null;
	private LotteryMyBalanceRechargeModeListAdapter modeListAdapter;
	private LotteryMyBalanceMoneyListAdapter moneyListAdapter;
	private GridView gridVeiw;
	private FixHeightListView listView;
	private Button okButton;
	/**
	 * Written by the confirm worker just before it posts MSG_ALIPAY_OK, then read by the handler
	 * to build the AlipayResult.
	 */
	private String publicKey;

	/**
	 * Replaced whole by the handler; confirm and the list tap read each item's "id", "enable" and
	 * "msg" keys.
	 */
	private List<Map<String, String>> modeList = new ArrayList<Map<String, String>>();
	/**
	 * Items carry "type" and "price"; type "1" marks an amount the user types into the grid cell.
	 */
	private List<Map<String, String>> moneyModeList = new ArrayList<Map<String, String>>();
	/**
	 * Whole-number amount set by the OK click and sent as the price parameter by the confirm
	 * worker.
	 */
	private int cost = 0;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_NOT_NET:
				stopProgressDialog();
				break;
			case MSG_TIME_OUT:
				stopProgressDialog();
				break;
			case MSG_GET_MODES_OK:
				String jsonString = (String) msg.obj;
				Log.i("hema", String.valueOf(jsonString));
				// Empty or non-JSON bodies are dropped here without closing the dialog, which is
				// left to the price reply or a failure.
				if (jsonString == null || jsonString.equals("")) {
					break;
				}
				if (!jsonString.startsWith("{") && !jsonString.startsWith("[")) {
					break;
				}
				// Gson parses into a raw Map, so the ITEMS entry is taken as a list of string maps
				// without any check.
				Map<String, List<Map<String, String>>> payResult = JsonUtils.getGson().fromJson(jsonString, Map.class);
				if (payResult != null && payResult.get("ITEMS") != null) {
					modeList = payResult.get("ITEMS");
					// The first reply creates the adapter and attaches it to the list; later
					// replies pass the new list to the existing adapter.
					if (modeListAdapter == null) {
						modeListAdapter = new LotteryMyBalanceRechargeModeListAdapter(getApplicationContext(), modeList);
						listView.setAdapter(modeListAdapter);
					} else {
						modeListAdapter.refresh(modeList, -1);
					}
				}
				break;
			case MSG_CONFIRM_FAIL:
				String confirmString = (String) msg.obj;
				if (confirmString == null || confirmString.equals("")) {
					Toast.makeText(getApplicationContext(), R.string.lottery_my_balance_recharge_activity_confirm_fail, Toast.LENGTH_LONG).show();
					stopProgressDialog();
					break;
				}
				Object confirmMsg = null;
				// Only text that looks like JSON is parsed, and a parse error is swallowed; either
				// way a missing "msg" falls back to the generic failure string.
				if (confirmString.startsWith("{") || confirmString.startsWith("[")) {
					try {
						Map<String, Object> confirmResult = JsonUtils.getGson().fromJson(confirmString, Map.class);
						confirmMsg = confirmResult == null ? null : confirmResult.get("msg");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (confirmMsg != null) {
					Toast.makeText(getApplicationContext(), confirmMsg.toString(), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(), R.string.lottery_my_balance_recharge_activity_confirm_fail, Toast.LENGTH_LONG).show();
				}
				stopProgressDialog();
				break;
			case MSG_ALIPAY_OK:
				String alipayString = (String) msg.obj;
				// The string is what PayTask.pay returned; it is checked against the
				// server-supplied public key, and the result text is shown as a toast.
				if (alipayString != null) {
					// 验证
					AlipayResult result = new AlipayResult(alipayString, publicKey);
					Toast.makeText(getApplicationContext(),
							result.getResult(), Toast.LENGTH_LONG).show();
				}
				stopProgressDialog();
				break;
			case MSG_GET_MONEY_MODES_OK:
				String moneyString = (String) msg.obj;
				Log.i("hema", String.valueOf(moneyString));
				if (moneyString == null || moneyString.equals("")) {
					stopProgressDialog();
					break;
				}
				if (!moneyString.startsWith("{") && !moneyString.startsWith("[")) {
					stopProgressDialog();
					break;
				}
				Map<String, List<Map<String, String>>> payResult1 = JsonUtils.getGson().fromJson(moneyString, Map.class);
				if (payResult1 != null && payResult1.get("ITEMS") != null) {
					moneyModeList = payResult1.get("ITEMS");
					// moneyListAdapter is created in onCreate before the fetch starts, so it is
					// never null here.
					moneyListAdapter.refresh(moneyModeList, -1);
				}
				stopProgressDialog();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_my_balance_recharge_activity);
		initTitlebar(getApplicationContext(), getString(R.string.lottery_my_balance_recharge_activity));
		titlebarCartView.setVisibility(View.GONE);
		titlebarHome.setVisibility(View.GONE);

		gridVeiw = (GridView) findViewById(R.id.lottery_my_balance_recharge_money_grid);
		okButton = (Button) findViewById(R.id.lottery_my_balance_recharge_bt_ok);
		listView = (FixHeightListView) findViewById(R.id.lottery_my_balance_recharge_tool_list);
		moneyListAdapter = new LotteryMyBalanceMoneyListAdapter(getApplicationContext(), moneyModeList);
		gridVeiw.setAdapter(moneyListAdapter);
		gridVeiw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks the tapped amount as selected in the grid adapter; the OK click reads it
				// back through getSelectedPosition.
				moneyListAdapter.refresh(position);
			}
		});

		// a tapped pay mode is selected, or tells why it can't be (the list had no tap hooked, so
		// confirm never had a mode)
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only a mode whose "enable" is the string "1" can be selected; any other value
				// shows that item's server "msg" instead.
				if ("1".equals(modeList.get(position).get("enable"))) {
					modeListAdapter.refresh(position);
				} else {
					Toast.makeText(getApplicationContext(), modeList.get(position).get("msg"), Toast.LENGTH_LONG).show();
				}
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A negative position means no amount has been chosen yet.
				int sp = moneyListAdapter.getSelectedPosition();
				if (sp < 0) {
					Toast.makeText(getApplicationContext(), R.string.lottery_my_balance_recharge_activity_select, Toast.LENGTH_LONG).show();
				} else {
					Map<String, String> mm = moneyModeList.get(sp);
					// For a typed amount the cell text must parse as an int, e.g. "50" gives cost
					// 50, while "" or "5.5" throws and shows the input prompt.
					if (mm.get("type").toString().equals("1")) {
						try {
							cost = Integer.valueOf(moneyListAdapter.getEditValue(sp));
						} catch (Exception ex) {
							Toast.makeText(getApplicationContext(), R.string.lottery_my_balance_recharge_activity_input, Toast.LENGTH_LONG).show();
							return;
						}
					} else {
						cost = Integer.valueOf(mm.get("price").toString());
					}
					// The mode check comes after cost is set, so cost may change even when the
					// click stops here.
					if (modeListAdapter == null || modeListAdapter.getSelectedPosition() < 0) {
						Toast.makeText(getApplicationContext(), R.string.lottery_my_balance_recharge_activity_select_mode, Toast.LENGTH_LONG).show();
						return;
					}
					// 确认
					confirm();
				}
			}
		});
		// One dialog covers both fetches; it closes on the price reply or on the first failure
		// from either request.
		startProgressDialog();
		// 获取支付方式
		getPayModes();
		// 获取充值价格
		getMoneyModes();
	}

	/**
	 * Posts Controller=YPayment, action=TopupModes with encryption added, and forwards the body
	 * unparsed as MSG_GET_MODES_OK. An exception becomes MSG_TIME_OUT, and no network becomes
	 * MSG_NOT_NET.
	 */
	private void getPayModes() {
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				boolean isConn = NetRequest.isNetworkConnected(getApplicationContext());
				if (isConn) {
					try {
						UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
						urlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
						urlBuilder.addParameter("Controller", "YPayment");
						urlBuilder.addParameter("action", "TopupModes");
						urlBuilder.addEncryption();
						String jsonString = NetRequest.postStringData(urlBuilder);
						Message msg = new Message();
						msg.obj = jsonString;
						msg.what = MSG_GET_MODES_OK;
						handler.sendMessage(msg);
					} catch (Exception e1) {
						e1.printStackTrace();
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
	 * Same request pattern as getPayModes, for YTopup/TopupPrice, reported as
	 * MSG_GET_MONEY_MODES_OK.
	 */
	private void getMoneyModes() {
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				boolean isConn = NetRequest.isNetworkConnected(getApplicationContext());
				if (isConn) {
					try {
						UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
						urlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
						urlBuilder.addParameter("Controller", "YTopup");
						urlBuilder.addParameter("action", "TopupPrice");
						urlBuilder.addEncryption();
						String jsonString = NetRequest.postStringData(urlBuilder);
						Message msg = new Message();
						msg.obj = jsonString;
						msg.what = MSG_GET_MONEY_MODES_OK;
						handler.sendMessage(msg);
					} catch (Exception e1) {
						e1.printStackTrace();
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
	 * Sends cost and the selected mode's id to YTopup/TopupConfirm on a worker thread and reports
	 * back through the handler. Only a JSON reply with result "1", an info map, and info.payment
	 * equal to 1 starts Alipay. Every other reply is forwarded whole as MSG_CONFIRM_FAIL so the
	 * handler can show its "msg".
	 */
	private void confirm() {
		startProgressDialog();
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				boolean isConn = NetRequest.isNetworkConnected(getApplicationContext());
				if (isConn) {
					try {
						UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
						urlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
						urlBuilder.addParameter("Controller", "YTopup");
						urlBuilder.addParameter("action", "TopupConfirm");
						urlBuilder.addParameter("price", cost + "");
						// The index is read from the adapter when the worker runs, not when OK was
						// tapped.
						urlBuilder.addParameter("payment", modeList.get(modeListAdapter.getSelectedPosition()).get("id"));
						String jsonString = NetRequest.postStringData(urlBuilder);
						if (jsonString == null || jsonString.equals("")) {
							Message msg = new Message();
							msg.obj = jsonString;
							msg.what = MSG_CONFIRM_FAIL;
							handler.sendMessage(msg);
							return;
						}
						if (!jsonString.startsWith("{") && !jsonString.startsWith("[")) {
							Message msg = new Message();
							msg.obj = jsonString;
							msg.what = MSG_CONFIRM_FAIL;
							handler.sendMessage(msg);
							return;
						}
						Log.i("hema", "confirmString : " + jsonString);
						Map<String, Object> confirmResult = JsonUtils.getGson().fromJson(jsonString, Map.class);
						// Gson leaves the string "1" as a String, so result must arrive as a JSON
						// string to match.
						if (confirmResult.get("result") != null && confirmResult.get("result").equals("1")) {
							Map<String, String> info = (Map<String, String>) confirmResult.get("info");
							if (info != null) {
								// 支付宝
								if (1 == Integer.valueOf(info.get("payment"))) {
									String orderInfo = "";
									publicKey = info.get("public_key");
									// PayTask.pay blocks until the Alipay flow ends, which is why
									// it runs here on the pool thread and not in the handler.
									PayTask alipay = new PayTask(LotteryMyBalanceRechargeActivity.this);
									orderInfo = alipay.pay(AlipayUtils.getOrderInfo(info));
									Message msg = new Message();
									msg.obj = orderInfo;
									msg.what = MSG_ALIPAY_OK;
									handler.sendMessage(msg);
									return;
								}
							}
						}
						Message msg = new Message();
						msg.obj = jsonString;
						msg.what = MSG_CONFIRM_FAIL;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = MSG_TIME_OUT;
						handler.sendMessage(msg);
					}
				} else {
					// 无网络连接
					Message msg = new Message();
					msg.what = MSG_NOT_NET;
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Reuses a dialog that is already open, so a second call just shows it again.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		progressDialog.show();
	}

	/**
	 * Safe to call more than once, because after the first call the null check makes it do
	 * nothing.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Returning null declares no swap entries for this screen.
	 */
	@Override
	public List<SwapDeclareBean> getDeclares() {
		return null;
	}

	@Override
	public boolean needPreLogin() {
		return false;
	}
}
