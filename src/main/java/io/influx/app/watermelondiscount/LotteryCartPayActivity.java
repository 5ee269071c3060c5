/*
 * Runs checkout for the lottery cart: it totals the cart passed in by the previous screen, loads
 * the allowed payment modes from the server, and on settlement confirms the order and then pays by
 * balance, Alipay or gold. All network work runs on ThreadPoolUtils threads and reports back only
 * through `handler`, which owns every view update, retry and screen change. The payment mode
 * chosen in `toolListView` is read back through `modeListAdapter` when confirming, so pay modes
 * must have loaded before settlement can send an order. Every finished payment ends on
 * LotteryCartPayResultActivity.
 */
package io.influx.app.watermelondiscount;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import io.influx.app.watermelondiscount.adapter.LotteryCartPayGoodsListAdapter;
import io.influx.app.watermelondiscount.adapter.LotteryCartPayModeListAdapter;
import io.influx.app.watermelondiscount.db.service.LotteryCartService;
import io.influx.app.watermelondiscount.model.LotteryBean;
import io.influx.app.watermelondiscount.model.LotteryCartBean;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.app.watermelondiscount.view.FixHeightListView;
import io.influx.library.alipay.AlipayResult;
import io.influx.library.alipay.AlipayUtils;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;
import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LotteryCartPayActivity extends LotteryControlActivity implements
		SwapDeclare {
	/**
	 * Message codes posted from pool threads and handled in `handler`; `MSG_ALIPAY_OK` is posted
	 * for any Alipay return, paid or not.
	 */
	private static final int MSG_NOT_NET = 1;
	private static final int MSG_TIME_OUT = 2;
	private static final int MSG_GET_PAY_MODES_OK = 3;
	private static final int MSG_PAY_CONFIRM_FAIL = 4;
	private static final int MSG_BALANCE_PAY_OK = 5;
	private static final int MSG_ALIPAY_OK = 6;
	private static final int MSG_GOLD_PAY_OK = 7;
	private static final int MSG_GET_PAY_MODES_TIME_OUT = 8;
	private TextView titleView;
	private ImageButton backBt;
	private ImageButton toMainBt;
	private View tocartView;
	public static final String LOACAL_CARTS = "LOACAL_CARTS";
	public static final String NET_FULL_LIST = "NET_FULL_LIST";
	private Button settlementBt;
	private TextView loadingView;
	private FixHeightListView goodsListView;
	private FixHeightListView toolListView;
	private TextView costView;
	/**
	 * Parallel lists: entry i of `loacalCarts` pairs with entry i of `netFullList`, so onCreate
	 * stops early unless both exist with equal sizes.
	 */
	private ArrayList<LotteryCartBean> loacalCarts;
	private ArrayList<LotteryBean> netFullList;
	private LotteryCartPayGoodsListAdapter goodsListAdapter;
	private LotteryCartPayModeListAdapter modeListAdapter;
	private LotteryCartService lotteryCartService = new LotteryCartService();
	/**
	 * Sum of the cart counts, e.g. counts 3 and 5 give 8, shown as "8.00" and sent as
	 * `price_total` and `price`.
	 */
	private int cost = 0;
	private List<Map<String, String>> payModeList;
	/**
	 * Count of failed pay-mode loads since the last manual retry; at 3 automatic retries stop.
	 */
	private int tag = 0;
	/**
	 * Set in confirm from the order info just before Alipay runs, and read by the handler to build
	 * the AlipayResult.
	 */
	private String publicKey;
	/**
	 * Whole part of the gold in the confirm answer, e.g. "12.5" gives 12; passed to the result
	 * screen only on a successful payment.
	 */
	private int backgold = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.lottery_cart_pay_activity);

		titleView = (TextView) findViewById(R.id.lottery_title_bar_title);

		titleView.setText(R.string.lottery_cart_pay_top_bar_title);

		backBt = (ImageButton) findViewById(R.id.lottery_title_bar_back);

		toMainBt = (ImageButton) findViewById(R.id.lottery_title_bar_to_main);

		tocartView = findViewById(R.id.lottery_title_bar_to_cart_layout);

		toMainBt.setVisibility(View.GONE);

		tocartView.setVisibility(View.GONE);

		settlementBt = (Button) findViewById(R.id.lottery_cart_pay_bt_settlement);

		goodsListView = (FixHeightListView) findViewById(R.id.lottery_cart_pay_goods_list);

		costView = (TextView) findViewById(R.id.lottery_cart_pay_cost);

		loadingView = (TextView) findViewById(R.id.lottery_cart_pay_loading);

		loadingView.setClickable(false);

		loadingView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resetting the counter gives a manual retry a fresh three attempts.
				tag = 0;
				getPayModes();

				loadingView.setClickable(false);
				loadingView.setText(R.string.lottery_cart_pay_isloading);
			}
		});

		toolListView = (FixHeightListView) findViewById(R.id.lottery_cart_pay_tool_list);

		// Both lists come from the intent extras under the keys declared in getDeclares.
		loacalCarts = (ArrayList<LotteryCartBean>) getIntent().getExtras()
				.getSerializable(LotteryCartPayActivity.LOACAL_CARTS);

		netFullList = (ArrayList<LotteryBean>) getIntent().getExtras()
				.getSerializable(LotteryCartPayActivity.NET_FULL_LIST);

		// Set before the size check below so the back button still works when the check returns
		// early.
		backBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// On missing or mismatched lists nothing is totalled, no listeners for pay modes or
		// settlement are set and pay modes are never loaded.
		if (this.loacalCarts == null
				|| this.netFullList == null
				|| this.loacalCarts.size() != this.netFullList.size()) {
			return;
		}

		for (LotteryCartBean lcb : this.loacalCarts) {
			cost += lcb.getCount();
		}

		costView.setText(new StringBuilder(String.valueOf(cost)).append(".00")
				.toString());

		goodsListAdapter = new LotteryCartPayGoodsListAdapter(
				getApplicationContext(), loacalCarts, netFullList);

		goodsListView.setAdapter(goodsListAdapter);

		toolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A mode is selectable only when its `enable` value is the string "1"; otherwise
				// the server's `msg` is shown and the selection stays as it was.
				Map<String, String> m = payModeList.get(position);

				if (m == null || m.get("enable") == null
						|| !m.get("enable").equals("1")) {
					Toast.makeText(getApplicationContext(), m.get("msg"),
							Toast.LENGTH_LONG).show();
					return;
				}

				modeListAdapter.refresh(position);
			}
		});

		settlementBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled first so a second tap cannot send another order while this one runs;
				// the handler enables it again on each failure path, while paths that open the
				// result screen leave it disabled.
				settlementBt.setEnabled(false);
				confirm();
			}
		});

		loadingView.setText(R.string.lottery_cart_pay_isloading);

		getPayModes();
	}

	private void getPayModes() {

		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// Without a network the loading text shows the no-net message and no automatic
				// retry is made.
				if (NetRequest
						.isNetworkConnected(getApplicationContext()) == false) {
					// a view is touched on the UI thread only, not on this pool thread
					runOnUiThread(() -> loadingView.setText(R.string.lottery_cart_pay_no_net));
					Message msg = new Message();
					msg.what = MSG_NOT_NET;
					handler.sendMessage(msg);
					return;
				}
				try {

					UrlBuilder urlBuilder = new UrlBuilder(
							getApplicationContext());
					urlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
					urlBuilder.addParameter("Controller", "YPayment");
					urlBuilder.addParameter("action", "Modes");
					urlBuilder.addParameter("price_total",
							new StringBuilder(String.valueOf(cost)).toString());
					urlBuilder.addEncryption();

					String data = NetRequest.postStringData(urlBuilder);

					// Whatever text comes back is passed on; the handler decides whether it looks
					// like JSON.
					Message msg = new Message();
					msg.obj = data;
					msg.what = MSG_GET_PAY_MODES_OK;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = MSG_GET_PAY_MODES_TIME_OUT;
					handler.sendMessage(msg);
				}
			}
		});

	}

	private void confirm() {
		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				if (NetRequest
						.isNetworkConnected(getApplicationContext()) == false) {
					Message msg = new Message();
					msg.what = MSG_NOT_NET;
					handler.sendMessage(msg);
					return;
				}

				try {

					UrlBuilder urlBuilder = new UrlBuilder(
							getApplicationContext());
					urlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
					urlBuilder.addParameter("Controller", "YOrder");
					urlBuilder.addParameter("action", "Confirm");
					urlBuilder.addParameter("price",
							new StringBuilder(String.valueOf(cost)).toString());

					// Uses the row last marked by the item click listener through
					// `modeListAdapter`.
					Map<String, String> payMode = payModeList.get(modeListAdapter
							.getSelectedPosition());

					urlBuilder.addParameter("payment", payMode.get("id"));

					List<Map<String, String>> cartParamList = new ArrayList<Map<String, String>>();

					for (int i = 0; i < loacalCarts.size(); i++) {
						LotteryCartBean lcb = loacalCarts.get(i);

						Map<String, String> m = new HashMap<String, String>();
						m.put("pid", lcb.getId());
						m.put("amount", String.valueOf(lcb.getCount()));
						// the cart's period, as checked by CheckCart and shown above: the net entry
						// keeps the period it had when the cart opened, which may have sold out since
						m.put("period", lcb.getPeriod());

						cartParamList.add(m);
					}

					// Sent as a JSON array of {pid, amount, period}.
					urlBuilder.addParameter("cart", JsonUtils.getGson().toJson(
							cartParamList));
					urlBuilder.addEncryption();

					String confirmString = NetRequest.postStringData(urlBuilder);

					Log.i("hema", urlBuilder.getFullUrl());

					// A body that is empty or does not start with "{" or "[" is not parsed; the
					// handler then shows the generic confirm failure.
					if (confirmString == null
							|| confirmString.equals("")
							|| (confirmString.startsWith("{") == false && confirmString
									.startsWith("[") == false)) {
						Message msg = new Message();
						msg.obj = confirmString;
						msg.what = MSG_PAY_CONFIRM_FAIL;
						handler.sendMessage(msg);
						return;
					}

					// Gson reads this into a plain Map, so `result` matches only when the server
					// sends the string "1".
					Map confirmResult = JsonUtils.getGson().fromJson(
							confirmString, Map.class);

					if (confirmResult.get("result") != null
							&& confirmResult.get("result").equals("1")) {

						// The local cart is emptied as soon as the order is confirmed, before any
						// payment step runs or `info` is checked.
						lotteryCartService.deleteAll();
						LotteryActivity.CART_COUNT = 0;

						Map<String, String> info = (Map) confirmResult
								.get("info");

						if (info == null) {
							Message msg = new Message();
							msg.obj = confirmString;
							msg.what = MSG_PAY_CONFIRM_FAIL;
							handler.sendMessage(msg);
							return;
						}

						if (info.get("gold") != null) {
							backgold = (int) Float.parseFloat(info.get("gold"));
						}

						// A balance order needs a second request carrying the trade number, amount
						// and token from the confirm answer.
						if (Payment.PAYMENT_BALANCE == Integer.valueOf(info
								.get("payment"))) {

							urlBuilder = new UrlBuilder(getApplicationContext());
							urlBuilder.setRequestUrl(AppUtils
									.getAppRequestUrl());
							urlBuilder.addParameter("Controller", "YPayment");
							urlBuilder.addParameter("action",
									"BalancePayment");
							urlBuilder.addParameter("trade_no",
									info.get("trade_no"));
							urlBuilder.addParameter("money", info.get("money"));
							urlBuilder.addParameter("token", info.get("token"));
							urlBuilder.addEncryption();

							String balancePayResult = NetRequest
									.postStringData(urlBuilder);

							Message msg = new Message();
							msg.obj = balancePayResult;
							msg.what = MSG_BALANCE_PAY_OK;
							handler.sendMessage(msg);
							return;
						}

						// PayTask.pay blocks until the Alipay flow returns, which is why it runs
						// here on the pool thread rather than the UI thread.
						if (Payment.PAYMENT_ALIPAY == Integer.valueOf(info
								.get("payment"))) {

							publicKey = info.get("public_key");
							PayTask alipay = new PayTask(
									LotteryCartPayActivity.this);
							String alipayString = alipay
									.pay(AlipayUtils.getOrderInfo(info));

							Message msg = new Message();
							msg.obj = alipayString;
							msg.what = MSG_ALIPAY_OK;
							handler.sendMessage(msg);

							return;
						}

						// A gold order is paid by a second request like the balance one but
						// without the `money` parameter.
						if (Payment.PAYMENT_GOLD == Integer.valueOf(info
								.get("payment"))) {

							urlBuilder = new UrlBuilder(getApplicationContext());
							urlBuilder.setRequestUrl(AppUtils
									.getAppRequestUrl());
							urlBuilder.addParameter("Controller", "YPayment");
							urlBuilder.addParameter("action",
									"GoldPayment");
							urlBuilder.addParameter("trade_no",
									info.get("trade_no"));
							urlBuilder.addParameter("token", info.get("token"));
							urlBuilder.addEncryption();

							String balancePayResult = NetRequest
									.postStringData(urlBuilder);

							Message msg = new Message();
							msg.obj = balancePayResult;
							msg.what = MSG_GOLD_PAY_OK;
							handler.sendMessage(msg);
							return;
						}

					}

					// Reached when `result` is not "1" or when `payment` matches none of the three
					// handled modes, such as PAYMENT_PAYPAL.
					Message msg = new Message();
					msg.obj = confirmString;
					msg.what = MSG_PAY_CONFIRM_FAIL;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = MSG_TIME_OUT;
					handler.sendMessage(msg);
				}
			}
		});

	}

	/**
	 * Created on the main thread while the activity is built, so each message is handled on the UI
	 * thread where views may be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_NOT_NET:
				Toast.makeText(
						getApplicationContext(),
						R.string.userinfo_change_activity_no_net_tx,
						Toast.LENGTH_LONG).show();
				settlementBt.setEnabled(true);
				break;

			case MSG_TIME_OUT:
				Toast.makeText(
						getApplicationContext(),
						R.string.userinfo_change_activity_timeout_tx,
						Toast.LENGTH_LONG).show();
				settlementBt.setEnabled(true);
				break;

			case MSG_GET_PAY_MODES_OK:
				String modes = (String) msg.obj;

				// An answer that does not look like JSON counts as a failed load: the first and
				// second failures retry at once, the third shows the failure text and leaves the
				// loading view for a manual retry.
				if (modes == null || modes.equals("")
						|| (modes.startsWith("{") == false && modes
								.startsWith("[") == false)) {

					tag++;

					if (tag < 3) {
						loadingView
								.setText(R.string.lottery_cart_pay_reloding);
						getPayModes();
					} else {
						loadingView.setClickable(true);
						loadingView
								.setText(R.string.lottery_cart_pay_loding_fail);
					}
					
					if (settlementBt.isEnabled() == false) {
						settlementBt.setEnabled(true);
					}

					return;
				}

				Map modesMap = JsonUtils.getGson().fromJson(modes, Map.class);

				// Modes come from the `ITEMS` list; a later load swaps the list into the existing
				// adapter instead of building a new one.
				if (modesMap != null && modesMap.get("ITEMS") != null) {
					payModeList = (List<Map<String, String>>) modesMap
							.get("ITEMS");

					if (modeListAdapter == null) {
						modeListAdapter = new LotteryCartPayModeListAdapter(
								getApplicationContext(), payModeList);
						toolListView.setAdapter(modeListAdapter);
					} else {
						modeListAdapter.refresh(payModeList, -1);
					}
				}

				// The loading view is hidden even when the answer had no `ITEMS`, leaving the mode
				// list as it was.
				loadingView.setVisibility(View.GONE);

				if (settlementBt.isEnabled() == false) {
					settlementBt.setEnabled(true);
				}
				break;

			// Same retry rule as a non-JSON answer, but the settlement button state is not touched
			// here.
			case MSG_GET_PAY_MODES_TIME_OUT:

				tag++;
				
				if (tag < 3) {
					loadingView.setText(R.string.lottery_cart_pay_reloding);
					getPayModes();
				} else {
					loadingView.setClickable(true);
					loadingView
							.setText(R.string.lottery_cart_pay_loding_fail);
				}

				break;

			case MSG_PAY_CONFIRM_FAIL:

				String failString = (String) msg.obj;

				if (failString == null || failString.equals("")
						|| (failString.startsWith("{") == false && failString
								.startsWith("[") == false)) {

					Toast.makeText(getApplicationContext(),
							R.string.lottery_cart_pay_confirm_fail_1,
							Toast.LENGTH_LONG).show();

					if (settlementBt.isEnabled() == false) {
						settlementBt.setEnabled(true);
					}

					return;
				}

				// Shows the server's `msg` when there is one, else the generic confirm failure
				// text.
				Map resultMap = JsonUtils.getGson().fromJson(failString,
						Map.class);

				Toast.makeText(getApplicationContext(),
						resultMap != null && resultMap.get("msg") != null
								? resultMap.get("msg").toString()
								: getString(R.string.lottery_cart_pay_confirm_fail_1),
						Toast.LENGTH_LONG).show();

				if (settlementBt.isEnabled() == false) {
					settlementBt.setEnabled(true);
				}

				break;

			// The result screen always gets a message; the gold key gets `backgold` only when the
			// answer has a `msg` and its `result` is "1", and an unreadable answer goes to the
			// generic failure screen.
			case MSG_BALANCE_PAY_OK:
				String balancePayResult = (String) msg.obj;

				if (balancePayResult != null
						&& balancePayResult.equals("") == false
						&& (balancePayResult.startsWith("{") || balancePayResult
								.startsWith("["))) {
					Map balancePayResultMap = JsonUtils.getGson().fromJson(
							balancePayResult, Map.class);

					SwapParamBean spBean = new SwapParamBean();
					SwapParamBean spBean2 = new SwapParamBean();

					spBean.setKey("params_msg");
					spBean2
							.setKey("gold_params_msg");

					if (balancePayResultMap != null
							&& balancePayResultMap.get("msg") != null) {
						spBean.setValue(balancePayResultMap.get("msg")
								.toString());

						if (balancePayResultMap.get("result").equals("1")) {
							spBean2.setValue(backgold);
						}
					} else {
						spBean.setValue(getResources().getString(
								R.string.lottery_cart_pay_confirm_fail_2));
					}

					SwapHandle.startActivity(LotteryCartPayActivity.this,
							LotteryCartPayResultActivity.class, spBean, spBean2);
				} else {
					showPayFailResult();
				}

				break;

			// AlipayResult checks the SDK answer with the public key from the confirm step; a null
			// answer opens no screen.
			case MSG_ALIPAY_OK:
				String alipayResult = (String) msg.obj;

				if (alipayResult != null) {
					AlipayResult ali = new AlipayResult(alipayResult, publicKey);
					SwapParamBean spBean = new SwapParamBean();
					SwapParamBean spBean2 = new SwapParamBean();

					spBean.setKey("params_msg");
					spBean.setValue(ali.getResult());

					spBean2
							.setKey("gold_params_msg");
					// Returned gold goes to the result screen only when Alipay answers paid.
					if (ali.isPaid()) {
						spBean2.setValue(backgold);
					}

					SwapHandle.startActivity(LotteryCartPayActivity.this,
							LotteryCartPayResultActivity.class, spBean, spBean2);
				}
				break;

			// Handled the same way as the balance answer, with the gold payment reply.
			case MSG_GOLD_PAY_OK:
				String goldPayResult = (String) msg.obj;

				if (goldPayResult != null
						&& goldPayResult.equals("") == false
						&& (goldPayResult.startsWith("{") || goldPayResult
								.startsWith("["))) {
					Map balancePayResultMap = JsonUtils.getGson().fromJson(
							goldPayResult, Map.class);

					SwapParamBean spBean = new SwapParamBean();
					SwapParamBean spBean2 = new SwapParamBean();

					spBean.setKey("params_msg");
					spBean2
							.setKey("gold_params_msg");

					if (balancePayResultMap != null
							&& balancePayResultMap.get("msg") != null) {
						spBean.setValue(balancePayResultMap.get("msg")
								.toString());

						if (balancePayResultMap.get("result").equals("1")) {
							spBean2.setValue(backgold);
						}
					} else {
						spBean.setValue(getResources().getString(
								R.string.lottery_cart_pay_confirm_fail_2));
					}

					SwapHandle.startActivity(LotteryCartPayActivity.this,
							LotteryCartPayResultActivity.class, spBean, spBean2);
				} else {
					showPayFailResult();
				}

				break;

			default:
				break;
			}

		}
	};

	/**
	 * Opens the result screen with the generic failure text and a gold key that carries no value.
	 */
	private void showPayFailResult() {
		SwapParamBean spBean = new SwapParamBean();
		SwapParamBean spBean2 = new SwapParamBean();
		spBean.setKey("params_msg");
		spBean.setValue(getResources().getString(
				R.string.lottery_cart_pay_confirm_fail_2));
		spBean2.setKey("gold_params_msg");
		SwapHandle.startActivity(LotteryCartPayActivity.this,
				LotteryCartPayResultActivity.class, spBean, spBean2);
	}

	/**
	 * Reports to LotteryControlActivity that this screen needs login first.
	 */
	@Override
	public boolean needPreLogin() {
		return true;
	}

	/**
	 * Codes compared with the `payment` field of the confirm answer; PAYMENT_PAYPAL has no branch
	 * in confirm.
	 */
	public class Payment {
		public final static int PAYMENT_BALANCE = 0;
		public final static int PAYMENT_ALIPAY = 1;
		public final static int PAYMENT_PAYPAL = 2;
		public final static int PAYMENT_GOLD = 3;
	}

	/**
	 * Declares both intent keys as ArrayList values for SwapHandle, matching the casts in
	 * onCreate.
	 */
	@Override
	public List<SwapDeclareBean> getDeclares() {
		List<SwapDeclareBean> list = new ArrayList<SwapDeclareBean>();

		SwapDeclareBean sdBean = new SwapDeclareBean(
				LotteryCartPayActivity.LOACAL_CARTS, ArrayList.class, true);
		SwapDeclareBean sdBean2 = new SwapDeclareBean(
				LotteryCartPayActivity.NET_FULL_LIST, ArrayList.class, true);

		list.add(sdBean);
		list.add(sdBean2);

		return list;
	}
}
