/*
 * Shows the details of one lottery order. The order bean arrives in the launching intent, and its
 * progress and is_winner flags pick a first panel layout. loadData then fetches the full order on
 * a pool thread, stores the raw reply in resultString and posts a message code to the main-thread
 * handler. The handler parses the JSON, fills the views and calls changeInfoView again, this time
 * with the server's item_type and address. Returning OK from the address screen (request code 121)
 * triggers the same fetch again.
 */
package io.influx.app.watermelondiscount;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.influx.app.watermelondiscount.adapter.LotteryMyOrderCodesAdapter;
import io.influx.app.watermelondiscount.db.service.LotteryCartService;
import io.influx.app.watermelondiscount.model.LotteryCartBean;
import io.influx.app.watermelondiscount.model.LotteryMyOrderListBean;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.app.watermelondiscount.view.EmptyCommonView;
import io.influx.library.influximageutil.ImageLoaderUtil;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.process.InfluxProcessBar;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;
import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LotteryMyOrderDetailActivity extends LotteryBaseActivity implements SwapDeclare {
	/**
	 * Intent-extra key for the order bean; getDeclares declares it with LotteryMyOrderListBean as
	 * its class, and onCreate reads it back with getSerializableExtra.
	 */
	public static final String PARAM_ORDER_LIST_BEAN = "ORDER_LIST_BEAN";
	/**
	 * Key under which the order's pid is handed to LotteryMyOrderWinnerShow by the show button.
	 */
	protected static final String PID = "res_id";
	private LotteryMyOrderListBean itemBean;
	private View mainLayout;
	private EmptyCommonView emptyCommonView;
	private ImageView imgView;
	private TextView productnameView;
	private TextView countView;
	private GridView gridView;
	private Button addrButton;
	private Button showButton;
	private View addrLayout;
	private RelativeLayout onLayout;
	private TextView endTimeView;
	private TextView winnerNameView;
	private RelativeLayout endLayout;
	private TextView joinView;
	private TextView lackView;
	private TextView sumView;
	private TextView winnerView;
	private ProgressBar progressBar;
	private RelativeLayout refillLayout;
	private InfluxProcessBar loadingbar;
	private LotteryMyOrderCodesAdapter orderCodesAdapter;
	private TextView addrName;
	private TextView zipcode;
	private TextView addrContent;
	/**
	 * Rebuilt on each refill click from the product's id and current period, then added to the
	 * cart.
	 */
	private LotteryCartBean lcb;
	private View addrShowLayout;
	/**
	 * Cart store; the refill click adds one entry through it before opening LotteryCartActivity.
	 */
	LotteryCartService lotteryCartService = new LotteryCartService();
	
	/**
	 * Codes posted from the loadData worker; the handler's switch branches on them.
	 */
	private static final int MSG_NOT_NET = 1;
	private static final int MSG_TIME_OUT = 2;
	private static final int MSG_LOAD_DATA_OK = 3;
	
	/**
	 * Created with the no-argument constructor on the thread that builds the activity, so every
	 * view update below runs on the UI thread, not on the pool thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// No network and a failed request both end in the same state: loading bar hidden,
			// content hidden, retry view shown.
			case MSG_NOT_NET:
				loadingbar.setVisibility(View.GONE);
				mainLayout.setVisibility(View.GONE);
				emptyCommonView.setVisibility(View.VISIBLE);
				break;
			// Sent for any exception thrown while building or posting the request, not only a
			// timeout.
			case MSG_TIME_OUT:
				loadingbar.setVisibility(View.GONE);
				mainLayout.setVisibility(View.GONE);
				emptyCommonView.setVisibility(View.VISIBLE);
				break;
			case MSG_LOAD_DATA_OK:
				// Rejects a null or empty reply and any reply not starting with { or [; a reply
				// such as "<html>..." goes to the retry view instead of reaching the parser.
				if (resultString == null || resultString.equals("") || !(resultString.startsWith("{") || resultString.startsWith("["))) {
					loadingbar.setVisibility(View.GONE);
					mainLayout.setVisibility(View.GONE);
					emptyCommonView.setVisibility(View.VISIBLE);
					break;
				}
				// Gson turns nested JSON objects into maps and arrays into lists, which the casts
				// below depend on; "order" and its "products" are read without a null check.
				Map<String,Object> map = JsonUtils.getGson().fromJson(resultString, Map.class);
				Map<String,Object> order = (Map<String, Object>) map.get("order");
				final Map<String,Object> product = (Map<String, Object>) order.get("products");
				// The period is formatted into the string resource and the product title appended,
				// so for period 12 the heading is the formatted period label followed by the
				// title.
				productnameView.setText(String.format(getResources().getString(R.string.lottery_cart_pay_goods_list_item_period), product.get("curr_period").toString()) + product.get("title").toString());
				ImageLoaderUtil.getInstance().getImageLoader().displayImage(product.get("pic").toString(), imgView, ImageLoaderUtil.getInstance().getOptioin(R.drawable.usericon_2x, 0, 0));
				countView.setText(order.get("amount").toString());
				// The adapter is built on the first successful load and only refreshed on later
				// loads, such as after returning from the address screen; a missing or empty code
				// list leaves the grid as it was.
				ArrayList<Map<String,String>> orderCodes = (ArrayList<Map<String, String>>) map.get("order_code");
				if (orderCodes != null && orderCodes.size() > 0) {
					if (orderCodesAdapter == null) {
						orderCodesAdapter = new LotteryMyOrderCodesAdapter(getApplicationContext(), orderCodes);
						gridView.setAdapter(orderCodesAdapter);
					} else {
						orderCodesAdapter.refreshList(orderCodes);
					}
				}
				
				// The address is shown only when it is a non-empty map. The address label is
				// always prepended, and any missing province, city, district or detail part is
				// skipped rather than printed as null.
				Object addressObject = map.get("address");
				if (addressObject != null && addressObject instanceof Map && ((Map<String,String>)addressObject).size() > 0) {
					Map<String,Object> addressMap = (Map<String, Object>) addressObject;
					StringBuffer addrContentVal = new StringBuffer(128);
					addrContentVal.append(getResources().getString(R.string.lottery_my_order_detail_addr_show_layout_addr));
					if (addressMap.get("province") != null) {
						addrContentVal.append(addressMap.get("province").toString());
					}
					if (addressMap.get("city") != null) {
						addrContentVal.append(addressMap.get("city").toString());
					}
					if (addressMap.get("district") != null) {
						addrContentVal.append(addressMap.get("district").toString());
					}
					if (addressMap.get("detail") != null) {
						addrContentVal.append(addressMap.get("detail").toString());
					}
					addrContent.setText(addrContentVal.toString());
					if (addressMap.get("name") != null) {
						addrName.setText(getResources().getString(R.string.lottery_my_order_detail_addr_show_layout_name) + addressMap.get("name").toString());
					}
					if (addressMap.get("zipcode") != null) {
						zipcode.setText(addressMap.get("zipcode").toString());
					}
				}
				
				// Replaces the layout guessed in onCreate with the server's item_type. Passing the
				// address lets type 0 choose between the edit-address panel and the filled-address
				// panel.
				changeInfoView(Integer.valueOf(order.get("item_type").toString()), addressObject);
				// Types 0 and 1 fill the same winner nickname and display time; only type 3 fills
				// the progress panel and the refill action.
				if (order.get("item_type").toString().equals("0")) {
					Map<String, Object> winner = (Map<String, Object>) map.get("winner");
					Map<String, String> winUsers = (Map<String, String>) winner.get("users");
					winnerNameView.setText(winUsers.get("nickname"));
					endTimeView.setText(winner.get("display_time").toString());
				} else if (order.get("item_type").toString().equals("1")) {
					Map<String, Object> winner = (Map<String, Object>) map.get("winner");
					Map<String, String> winUsers = (Map<String, String>) winner.get("users");
					winnerNameView.setText(winUsers.get("nickname"));
					endTimeView.setText(winner.get("display_time").toString());
				} else if (order.get("item_type").toString().equals("3")) {
					if (product.get("process") != null) {
						Map<String, String> process = (Map<String, String>) product.get("process");
						joinView.setText(process.get("curr"));
						sumView.setText(process.get("total"));
						lackView.setText(process.get("remain"));
						// The bar's max is the total and its progress the current count: for total
						// "100" and curr "37" the bar is 37% full, and remain is shown as given.
						progressBar.setMax(Integer.valueOf(process.get("total")));
						progressBar.setProgress(Integer.valueOf(process.get("curr")));
						refillLayout.setVisibility(View.VISIBLE);
						// The refill click adds the product at its current period to the cart and
						// then opens the cart screen.
						refillLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (product != null) {
									lcb = new LotteryCartBean();
									lcb.setId(product.get("id").toString());
									lcb.setPeriod(product.get("curr_period").toString());
									lotteryCartService.addOne(lcb);
									SwapHandle.startActivity(LotteryMyOrderDetailActivity.this, LotteryCartActivity.class);
								}
							}
						});
					}
				}
				
				// The content is revealed only at the end, after every branch has filled its
				// views.
				loadingbar.setVisibility(View.GONE);
				mainLayout.setVisibility(View.VISIBLE);
				break;
				default:
					break;
				}
			}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_my_order_detail);
		initTitlebar(this, getResources().getString(R.string.lottery_my_order_detail_top_bar_title));
		mainLayout = findViewById(R.id.lottery_my_order_detail_layout);
		imgView = (ImageView) findViewById(R.id.lottery_my_order_detail_img);
		productnameView = (TextView) findViewById(R.id.lottery_my_order_detail_productname);
		countView = (TextView) findViewById(R.id.lottery_my_order_detail_my_nums_count);
		gridView = (GridView) findViewById(R.id.lottery_my_order_detaill_my_nums_grid);
		addrButton = (Button) findViewById(R.id.lottery_my_order_detail_bt_addr);
		winnerView = (TextView) findViewById(R.id.lottery_my_order_detail_winner);
		showButton = (Button) findViewById(R.id.lottery_my_order_detail_bt_show);
		addrLayout = findViewById(R.id.lottery_my_order_detail_addr_layout);
		onLayout = (RelativeLayout) findViewById(R.id.lottery_my_order_detail_on);
		endTimeView = (TextView) findViewById(R.id.lottery_my_order_detail_end_time);
		winnerNameView = (TextView) findViewById(R.id.lottery_my_order_detail_winner_name);
		addrShowLayout = findViewById(R.id.lottery_my_order_detail_addr_show_layout);
		addrContent = (TextView) findViewById(R.id.lottery_my_order_detail_addr_show_layout_content);
		addrName = (TextView) findViewById(R.id.lottery_my_order_detail_addr_show_layout_name);
		zipcode = (TextView) findViewById(R.id.lottery_my_order_detail_addr_show_layout_zipcode);
		endLayout = (RelativeLayout) findViewById(R.id.lottery_my_order_detail_end);
		joinView = (TextView) findViewById(R.id.lottery_my_order_detail_join_value);
		sumView = (TextView) findViewById(R.id.lottery_my_order_detail_sum_value);
		lackView = (TextView) findViewById(R.id.lottery_my_order_detail_lack_value);
		progressBar = (ProgressBar) findViewById(R.id.lottery_my_order_detail_pgbar);
		refillLayout = (RelativeLayout) findViewById(R.id.lottery_my_order_detail_refill_layout);
		loadingbar = (InfluxProcessBar) findViewById(R.id.lottery_my_order_detail_loadingbar);
		itemBean = (LotteryMyOrderListBean) getIntent().getSerializableExtra(PARAM_ORDER_LIST_BEAN);
		// The first guess uses the list bean: progress "1" with is_winner "1" maps to type 0,
		// progress "1" alone to type 1, and anything else to type 3. These panels show until the
		// loaded item_type replaces them.
		if (itemBean.getProgress().equals("1") && itemBean.getIs_winner().equals("1")) {
			changeInfoView(0, null);
		} else if (itemBean.getProgress().equals("1")) {
			changeInfoView(1, null);
		} else {
			changeInfoView(3, null);
		}
		loadingbar.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the content's layout space while the loading bar shows.
		mainLayout.setVisibility(View.INVISIBLE);
		loadData();
		
		addrShowLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 121 is matched in onActivityResult to reload the order after an
				// address is chosen.
				SwapHandle.startActivityForResult(LotteryMyOrderDetailActivity.this, UserAddressActivity.class, 121);
			}
		});
		addrButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SwapHandle.startActivityForResult(LotteryMyOrderDetailActivity.this, UserAddressActivity.class, 121);
			}
		});
		showButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SwapParamBean spBean = new SwapParamBean(PID, itemBean.getPid());
				SwapHandle.startActivity(LotteryMyOrderDetailActivity.this, LotteryMyOrderWinnerShow.class, spBean);
			}
		});
		// Assigned after loadData has started. Handler messages are handled on this same thread
		// only after onCreate returns, so the field is set before any branch uses it.
		emptyCommonView = (EmptyCommonView) findViewById(R.id.lottery_my_order_detail_emptycommonview);
		emptyCommonView.setRefreshCallBack(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry starts a new fetch and shows the content area at once; the loading bar is
				// not shown again.
				loadData();
				mainLayout.setVisibility(View.VISIBLE);
				emptyCommonView.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Sets panel visibility for order type 0 (won: show button, winner label and an address
	 * panel), 1 (ended: end panel) or 3 (ongoing: progress panel). Any other value changes
	 * nothing.
	 */
	public void changeInfoView(int type, Object address) {
		if (type == 0) {
			// The filled-address panel replaces the add-address button only when the address is a
			// non-empty map; null from onCreate always gives the button.
			if(address != null && address instanceof Map && ((Map<String, String>)address).size() > 0) {
				addrLayout.setVisibility(View.GONE);
				addrShowLayout.setVisibility(View.VISIBLE);
			} else {
				addrLayout.setVisibility(View.VISIBLE);
				addrShowLayout.setVisibility(View.GONE);
			}
			showButton.setVisibility(View.VISIBLE);
			onLayout.setVisibility(View.GONE);
			endLayout.setVisibility(View.GONE);
			winnerView.setVisibility(View.VISIBLE);
		} else if (type == 1) {
			showButton.setVisibility(View.GONE);
			onLayout.setVisibility(View.GONE);
			endLayout.setVisibility(View.VISIBLE);
			addrLayout.setVisibility(View.GONE);
			winnerView.setVisibility(View.GONE);
			addrShowLayout.setVisibility(View.GONE);
		} else if (type == 3) {
			showButton.setVisibility(View.GONE);
			onLayout.setVisibility(View.VISIBLE);
			endLayout.setVisibility(View.GONE);
			addrLayout.setVisibility(View.GONE);
			winnerView.setVisibility(View.GONE);
			addrShowLayout.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Written by the pool thread in loadData and read by the handler after MSG_LOAD_DATA_OK, so
	 * each load overwrites the previous reply.
	 */
	private String resultString;
	/**
	 * Runs the request off the UI thread. It checks connectivity first, posts to the app URL with
	 * Controller YOrder, action Detail and the order id as oid, then signals the handler with one
	 * of the three message codes.
	 */
	private void loadData() {
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				if (NetRequest.isNetworkConnected(getApplicationContext())) {
					try {
						UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
						urlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
						urlBuilder.addParameter("Controller", "YOrder");
						urlBuilder.addParameter("action", "Detail");
						urlBuilder.addParameter("oid", itemBean.getId());
						urlBuilder.addEncryption();
						// resultString is set before the message is sent, so the handler always
						// reads this load's reply.
						resultString = NetRequest.postStringData(urlBuilder);
						
						Message msg = new Message();
						msg.what = MSG_LOAD_DATA_OK;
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
		// A canceled address screen leaves the current data in place; only RESULT_OK triggers a
		// reload.
		if (requestCode == 121 && resultCode == RESULT_OK) {
			loadData();
		}
	}

	@Override
	public boolean needPreLogin() {
		return false;
	}

	@Override
	public List<SwapDeclareBean> getDeclares() {
		List<SwapDeclareBean> list = new ArrayList<SwapDeclareBean>();
		SwapDeclareBean sdBean = new SwapDeclareBean(PARAM_ORDER_LIST_BEAN, LotteryMyOrderListBean.class, true);
		list.add(sdBean);
		return list;
	}
}
