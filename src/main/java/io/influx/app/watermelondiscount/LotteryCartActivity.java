/*
 * Shows the lottery-ticket cart stored on the device, fetches the matching product details from
 * the server, and lets a logged-in user check the cart before going to payment. onCreate loads the
 * saved rows through LotteryCartService and, if any exist, getFullData posts their id and period
 * pairs from a pool thread. The handler then runs on the main thread: it sorts both lists, gives
 * them to the adapter and refreshes the totals. The settlement button runs checkCart; on a result
 * of "0" the handler saves the server's cart, trims the product list to match and opens
 * LotteryCartPayActivity with both lists.
 */
package io.influx.app.watermelondiscount;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.app.watermelondiscount.adapter.LotteryCartListAdapter;
import io.influx.app.watermelondiscount.db.service.LotteryCartService;
import io.influx.app.watermelondiscount.model.LotteryBean;
import io.influx.app.watermelondiscount.model.LotteryCartBean;
import io.influx.app.watermelondiscount.model.LotteryListResult;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.app.watermelondiscount.view.CustomProgressDialog;
import io.influx.library.influxbase.BaseUser;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;
import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 奖券购物车 **/
public class LotteryCartActivity extends LotteryControlActivity implements
		SwapDeclare {

	// 本地购物车数据
	private LotteryCartService lotteryCartService = new LotteryCartService();
	/**
	 * Replaced by listAll in onCreate and again after a successful check, so the adapter only sees
	 * a new list when refreshAdapter is called with it.
	 */
	private List<LotteryCartBean> loacalCarts = new ArrayList<LotteryCartBean>();
	// 网络结果数据
	private List<LotteryBean> netFullList;

	private TextView titleView;
	private ImageButton backBt;
	private ImageButton toMainBt;
	private View tocartView;

	private View emtryView;// 购物车为空时显示的视图
	private Button emtryViewBt;// 空视图中的按钮，点击关闭页面

	private PullToRefreshListView listView;

	private LotteryCartListAdapter listAdapter;
	
	/**
	 * Copy of the totals row that is shown at the end of the list when the content fits on screen,
	 * in place of countLayoutView.
	 */
	private View listFootView;
	
	private TextView listFootViewCountView;
	private TextView listFootViewCostView;

	private TextView countView;
	private TextView costView;
	private Button settlementBt;// 结算按钮

	// 进度条对话框
	private CustomProgressDialog progressDialog = null;
	/**
	 * Codes the pool threads send to the handler, which does all UI work for these results.
	 */
	private static final int MSG_NOT_NET = 1;// 无网络
	private static final int MSG_TIME_OUT = 2;// 超时
	private static final int MSG_GET_FULL_DATA_OK = 3;// 获取商品数据完毕
	private static final int MSG_CHECK_CART_OK = 4;// 结算检查返回

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_cart_activity);
		titleView = (TextView) findViewById(R.id.lottery_title_bar_title);
		backBt = (ImageButton) findViewById(R.id.lottery_title_bar_back);
		toMainBt = (ImageButton) findViewById(R.id.lottery_title_bar_to_main);
		tocartView = findViewById(R.id.lottery_title_bar_to_cart_layout);
		emtryView = findViewById(R.id.lottery_cart_emtry_view_id);
		emtryViewBt = (Button) findViewById(R.id.lottery_cart_emtry_view_bt);
		emtryViewBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Fixed totals bar below the list, shown only when the rows overflow the visible height.
		countLayoutView = findViewById(R.id.lottery_cart_count_id);
		settlementBt = (Button) findViewById(R.id.lottery_cart_bt_settlement);
		countView = (TextView) findViewById(R.id.lottery_cart_total_count);
		costView = (TextView) findViewById(R.id.lottery_cart_total_cost);

		listView = (PullToRefreshListView) findViewById(R.id.lottery_cart_list_view);
		// netFullList is still null at this point; real product data reaches the adapter only
		// through refreshAdapter after the fetch returns.
		listAdapter = new LotteryCartListAdapter(this, loacalCarts,
				netFullList);
		listView.setAdapter(listAdapter);
		
		// Inflated without a parent and not attached yet; changeCountLayoutView decides whether it
		// becomes a list footer.
		listFootView = LayoutInflater.from(this).inflate(R.layout.lottery_cart_activity_count_view, null);
		listFootViewCountView = (TextView) listFootView.findViewById(R.id.lottery_cart_total_count);
		listFootViewCostView = (TextView) listFootView.findViewById(R.id.lottery_cart_total_cost);

		// 修改actionbar样式按钮显示内容
		titleView.setText(R.string.lottery_cart_top_bar_title);
		// The cart and home shortcuts in the shared title bar are hidden on this screen.
		toMainBt.setVisibility(View.GONE);
		tocartView.setVisibility(View.GONE);

		backBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LotteryCartActivity.this.finish();
			}
		});
		settlementBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A user who is not logged in is sent to the login screen and no request is made.
				// Otherwise the button stays disabled until the handler re-enables it, so repeated
				// taps cannot start a second check.
				if (!BaseUser.isLogin(getApplicationContext())) {
					SwapHandle.startActivity(LotteryCartActivity.this,
							UserLoginActivity.class);
				} else {
					settlementBt.setEnabled(false);
					 checkCart();
				}
			}
		});

		// 获取本地数据
		loacalCarts = lotteryCartService.listAll();
		// A null or empty cart shows the empty view and skips the network fetch entirely.
		if (loacalCarts != null && loacalCarts.size()>0) {
			getFullData();
		}else {
			emtryView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Set once the footer is added and never cleared here, so addFooterView runs at most once.
	 */
	boolean isAddFooter = false;
	private View countLayoutView;

	private void changeCountLayoutView() {
		// Summed row heights above the list's visible height move the totals to the fixed bar;
		// otherwise they go into the footer. Example: 5 rows of 200 px plus 4 dividers of 2 px
		// give 1008 px, which is taller than a 900 px list, so the fixed bar is shown.
		if (getListViewContentHeight() > listView.getHeight()) {
			listView.getRefreshableView().removeFooterView(listFootView);
			countLayoutView.setVisibility(View.VISIBLE);
		} else {
			if (!isAddFooter) {
				listView.getRefreshableView().addFooterView(listFootView);
				countLayoutView.setVisibility(View.GONE);
				isAddFooter = true;
			}

		}
	}

	/**
	 * 计算listView高度
	 * 
	 * @return
	 */
	private int getListViewContentHeight() {
		int totalHeight = 0;
		if (listAdapter != null && !listAdapter.isEmpty()
				&& listAdapter.getCount() >= 1) {
			for (int i = 0; i < listAdapter.getCount(); i++) {
				// Each row is built fresh with no convertView and measured with unspecified size,
				// so the cost grows with the number of rows.
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			listView.getLayoutParams();
			// n rows have n-1 dividers between them, e.g. 3 rows add 2 divider heights.
			totalHeight += listView.getRefreshableView().getDividerHeight()
					* (listAdapter.getCount() - 1);
		}
		return totalHeight;
	}

	// 根据购物车的ID去获取商品的详细信息
	private void getFullData() {
		// 显示进度条
		startProgressDialog();
		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// 当前网络状态是否可用
				if (NetRequest.isNetworkConnected(getApplicationContext())) {
					String data;
					try {
						UrlBuilder urlBuilder = new UrlBuilder(
								getApplicationContext());

						urlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
						urlBuilder.addParameter("Controller", "YProducts");
						urlBuilder.addParameter("action", "Infos");

						// Sent as a JSON array of one-entry maps from product id to stored period,
						// e.g. [{"12":"5"},{"30":"7"}].
						List<Map<String, String>> paramList = new ArrayList<Map<String, String>>();
						for (LotteryCartBean lcb : loacalCarts) {
							Map<String, String> m = new HashMap<String, String>();
							m.put(lcb.getId(), lcb.getPeriod());
							paramList.add(m);
						}
						urlBuilder.addParameter("param", JsonUtils.getGson()
								.toJson(paramList));
						urlBuilder.addEncryption();
						// Blocking call made on the pool thread. Its reply, which may be null,
						// goes to the handler; any exception thrown on the way is reported as
						// MSG_TIME_OUT.
						data = NetRequest.postStringData(urlBuilder);
						Message msg = new Message();
						msg.obj = data;
						msg.what = MSG_GET_FULL_DATA_OK;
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

	// 结算动作
	private void checkCart() {
		// 显示进度条
		startProgressDialog();
		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// 当前网络状态是否可用
				if (NetRequest.isNetworkConnected(getApplicationContext())) {
					String data;
					try {
						UrlBuilder urlBuilder = new UrlBuilder(
								getApplicationContext());

						urlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
						urlBuilder.addParameter("Controller", "YOrder");
						urlBuilder.addParameter("action", "CheckCart");

						// Sent as a JSON array of objects with keys pid, amount and period, one
						// per matched cart row.
						List<Map<String, String>> paramList = new ArrayList<Map<String, String>>();
						for (int i = 0; i < loacalCarts.size(); i++) {
							LotteryCartBean lcb = loacalCarts.get(i);
							// Each cart row is matched to the loaded product with the same id; rows
							// without one are skipped. The period sent is the server's current
							// period, not the stored one.
							LotteryBean lb = null;
							for (LotteryBean b : netFullList) {
								if (lcb.getId() != null && lcb.getId().equals(b.getId())) {
									lb = b;
									break;
								}
							}
							if (lb == null) {
								continue;
							}
							Map<String, String> m = new HashMap<String, String>();
							m.put("pid", lcb.getId());
							m.put("amount", String.valueOf(lcb.getCount()));
							m.put("period", lb.getCurr_period());
							paramList.add(m);
						}
						urlBuilder.addParameter("cart", JsonUtils.getGson()
								.toJson(paramList));
						data = NetRequest.postStringData(urlBuilder);
						Message msg = new Message();
						msg.obj = data;
						msg.what = MSG_CHECK_CART_OK;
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
	 * Created without a Looper argument, so it is bound to the thread that builds the activity,
	 * the main thread; every view change for a request result happens here.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_NOT_NET:
				// 关闭进度条
				stopProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.userinfo_change_activity_no_net_tx,
						Toast.LENGTH_LONG).show();
				settlementBt.setEnabled(true);
				break;

			case MSG_TIME_OUT:
				// 关闭进度条
				stopProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.userinfo_change_activity_timeout_tx,
						Toast.LENGTH_LONG).show();
				settlementBt.setEnabled(true);
				break;
			case MSG_GET_FULL_DATA_OK:
				String jsonString = (String) msg.obj;
				// Only replies that begin with { or [ are parsed. Any other reply just closes the
				// dialog and leaves the screen unchanged.
				if (jsonString != null && !jsonString.equals("")
						&& (jsonString.startsWith("{") || jsonString
								.startsWith("["))) {
					LotteryListResult result = JsonUtils.getGson().fromJson(
							jsonString, LotteryListResult.class);
					// An empty or missing ITEMS list keeps the previous netFullList and skips the
					// totals refresh.
					if (result.getITEMS() != null
							&& result.getITEMS().size() > 0) {
						netFullList = result.getITEMS();
						if (netFullList.size()>0 && netFullList != null) {
							emtryView.setVisibility(View.GONE);
						}else {
							emtryView.setVisibility(View.VISIBLE);
						}
						// Both lists are sorted so that index i of each refers to the same
						// product.
						Collections.sort(loacalCarts);
						Collections.sort(netFullList);
						listAdapter.refreshAdapter(loacalCarts, netFullList);
						changeTotalInfo();
					}

				}
				stopProgressDialog();
				break;
			case MSG_CHECK_CART_OK:
				String jsonStr = (String) msg.obj;
				// The button is re-enabled and the dialog closed before parsing, so a reply that
				// is not JSON still frees the button.
				settlementBt.setEnabled(true);
				stopProgressDialog();
				if (jsonStr != null && !jsonStr.equals("")
						&& (jsonStr.startsWith("{") || jsonStr.startsWith("["))) {
					// Gson reads this into a raw Map, where JSON numbers become Double. result
					// therefore matches only when it arrives as the string "0"; a bare 0 prints as
					// "0.0".
					Map ma = JsonUtils.getGson().fromJson(jsonStr, Map.class);
					// 如果结算成功
					if (ma.get("result") != null
							&& ma.get("result").toString().equals("0")) {
						@SuppressWarnings("unchecked")
						ArrayList<Map<String, String>> checkResult = (ArrayList<Map<String, String>>) ma
								.get("cart");
						
						if (checkResult != null && checkResult.size()>0) {
							List<LotteryCartBean> newCarts = new ArrayList<LotteryCartBean>();
							
							// Each returned entry becomes a cart row. Integer.valueOf throws on an
							// amount that is missing or not an integer.
							for (Map<String, String> m : checkResult) {
								LotteryCartBean lcb = new LotteryCartBean();
								lcb.setId(m.get("pid"));
								lcb.setPeriod(m.get("period"));
								lcb.setCount(Integer.valueOf(m.get("amount")));
								newCarts.add(lcb);
							}
							// The store is updated from the server's version of the cart, then
							// re-read so that loacalCarts reflects what checkAll saved.
							lotteryCartService.checkAll(newCarts);
							loacalCarts = lotteryCartService.listAll();
							if (loacalCarts != null) {
								/** 去除网络返回数据中没有被选中的数据 **/
									if (loacalCarts.size()!=netFullList.size()) {
										for (Iterator<LotteryBean> it = netFullList.iterator();it.hasNext();) {
											LotteryBean lb = it.next();
											boolean toDel = true;
											for (LotteryCartBean lcb : loacalCarts) {
												if (lcb.getId().equals(lb.getId()) && lcb.getPeriod().equals(lb.getCurr_period())) {
													toDel = false;
													break;
												}
											}
											if (toDel) {
												it.remove();
											}
										}
									}
								// Sorted again so that index i still pairs a row with its product
								// on the pay screen.
								Collections.sort(loacalCarts);
								Collections.sort(netFullList);
								// Shows the server's msg text. This runs only when the returned
								// cart was non-empty and the reload produced a list.
								Toast.makeText(getApplicationContext(), ma.get("msg").toString(), Toast.LENGTH_LONG).show();
							}
						}

					}
					// The pay screen opens only when result was "0".
					stopProgressDialog();
					if (ma.get("result") != null
							&& ma.get("result").toString().equals("0")) {
						// Both lists are handed to the pay screen under the keys LOACAL_CARTS and
						// NET_FULL_LIST.
						SwapParamBean sqb = new SwapParamBean("LOACAL_CARTS",
								(ArrayList<LotteryCartBean>) loacalCarts);
						SwapParamBean sqb2 = new SwapParamBean("NET_FULL_LIST",
								(ArrayList<LotteryBean>) netFullList);
						SwapHandle.startActivity(LotteryCartActivity.this,
								LotteryCartPayActivity.class, sqb, sqb2);
					}
				}
				break;

			default:
				break;
			}

		}

	};

	/**
	 * count is the number of rows and cost is the sum of their counts, shown with ".00". Rows
	 * holding 2 and 3 give count 2 and cost "5.00". The cost value is also stored in
	 * LotteryActivity.CART_COUNT.
	 */
	public void changeTotalInfo() {
		int count = 0, cost = 0;
		if (loacalCarts != null && loacalCarts.size() > 0) {
			count = loacalCarts.size();
			for (LotteryCartBean lcb : loacalCarts) {
				cost += lcb.getCount();
			}
		}
		LotteryActivity.CART_COUNT = cost;
		countView.setText(new StringBuilder(String.valueOf(count)).toString());
		costView.setText(new StringBuilder(String.valueOf(cost)).append(
				".00").toString());
		listFootViewCountView.setText(new StringBuilder(String.valueOf(count)).toString());
		listFootViewCostView.setText(new StringBuilder(String.valueOf(cost)).append(
				".00").toString());
		// With no rows the empty view is shown and the footer or bar placement is left as it is.
		if (count<1) {
			emtryView.setVisibility(View.VISIBLE);
		}else {
			changeCountLayoutView();
		}
			
	}

	/**
	 * Reuses a dialog that is still open. stopProgressDialog drops the reference, so the next call
	 * creates a new dialog.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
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
