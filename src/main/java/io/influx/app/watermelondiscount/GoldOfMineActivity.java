/*
 * Shows the user's gold balance and two collapsible lists of goods: goods the gold can buy, and
 * goods already exchanged. It also lets the user redeem a recharge code. Every server call goes
 * through requestData, which POSTs on a pool thread and hands the raw response string to the
 * handler under a message code; the handler parses the JSON and updates the views. The base
 * request fills in the balance and decides which section headers are shown. A section's list is
 * requested only when the user expands it, after the arrow animation ends, and a failed request
 * replaces the page with the empty view.
 */
package io.influx.app.watermelondiscount;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import io.influx.app.watermelondiscount.adapter.CargoListAdapter;
import io.influx.app.watermelondiscount.model.GoldGoods;
import io.influx.app.watermelondiscount.model.User;
import io.influx.app.watermelondiscount.model.UserInfo;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.app.watermelondiscount.view.EmptyCommonView;
import io.influx.app.watermelondiscount.view.FixHeightListView;
import io.influx.app.watermelondiscount.view.InputGoldRechargeDialog;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.influxbase.BaseUser;
import io.influx.library.influxbase.BaseWarnLogInDialog;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.process.InfluxProcessBar;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;
import io.influx.library.swaphandle.SwapHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements SwapDeclare, but getDeclares returns null, so no swap entries are declared here.
 */
public class GoldOfMineActivity extends BaseActivity implements SwapDeclare {

	/**
	 * Message codes for the handler. The values 1, 2 (1 << 1), 3, 4, 5 and 6 are all distinct, and
	 * the two failure codes fall into the same case.
	 */
	private static final int MSG_NOT_NET = 1;
	private static final int MSG_TIME_OUT = 1 << 1;
	private static final int MSG_EXCHANGEABLE_GOODS_OK = 3;
	private static final int MSG_HAS_EXCHANGE_GOODS_OK = 4;
	private static final int MSG_BASE_EXCHANGES_INFO_OK = 5;
	private static final int MSG_GET_CODE_OK = 6;

	private Handler handler;

	private ImageButton backButton;

	private View goldExplain;
	private View goldLayout, goldExchangeLayout, exchangedCargoLayout,
			scrollview;
	private ViewGroup goldExchangeCargoGroup, exchangedCargoGroup;
	private TextView goldCount;
	private TextView exchangedCargoText, goldExchangeText;
	private View exchangedCargoExpand, goldExchangeExpand;

	private View rechargeTips;
	private View getGoldbt;
	private Animation arrowClockwiseRotate;
	private Animation arrowAntiClockwiseRotate;

	private Button exchangedCargoMoreCargo;
	private Button goldExchangeMoreCargo;

	/**
	 * Latest values from the base response, each "0" until it arrives; a key missing from the
	 * response leaves null here.
	 */
	private String reqGold, reqBuyCount, reqHistoryCount;
	private ProgressBar exchangeableProgressBar, hasExchangeProgressBar;
	private InfluxProcessBar processBar;

	private EmptyCommonView emptyView;

	/**
	 * Shared user info from User.getUserInfos(); its gold is overwritten with each new base
	 * balance.
	 */
	private UserInfo userInfo;

	private FixHeightListView exchangedCargoList, goldExchangeCargoList;

	/**
	 * Each adapter is created on the first non-empty load of its section and refreshed in place
	 * afterwards; collapsing the section clears it.
	 */
	private CargoListAdapter cargoListAdapter, exchangedCargoListAdapter;

	public GoldOfMineActivity() {
		reqGold = "0";
		reqBuyCount = "0";
		reqHistoryCount = "0";

		// Created in the constructor, so it binds to the Looper of the thread that builds the
		// activity, the main thread, and may therefore touch views on behalf of pool threads.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_NOT_NET:
				case MSG_TIME_OUT:
					// Called in this order, InitDateLoading(false) shows the scroll view and
					// EmptyLoading(true) hides it again, so the final state is: progress hidden,
					// content hidden, empty view shown. Failures of the section list requests land
					// here too and blank the whole page.
					InitDateLoading(false);
					EmptyLoading(true);
					break;
				case MSG_GET_CODE_OK:

					String getCodeInfo = (String) msg.obj;

					// A null or empty redeem response is dropped without showing any dialog.
					if (getCodeInfo == null || getCodeInfo.equals("")) {
						break;
					}

					// Only text that starts like JSON is parsed, into a flat map of string values;
					// other text also shows nothing.
					if (getCodeInfo.startsWith("{")
							|| getCodeInfo.startsWith("[")) {
						// 拿到json数据
						HashMap<String, String> getCodeInfoMap = JsonUtils
								.getGson().fromJson(getCodeInfo,
										new TypeToken<HashMap<String, String>>() {
										}.getType());
						final String getGoldResult = getCodeInfoMap
								.get("result");
						final String getGoldMsg = getCodeInfoMap
								.get("msg");
						String getGold = getCodeInfoMap
								.get("gold");
						final BaseWarnLogInDialog dialog = new BaseWarnLogInDialog(
								GoldOfMineActivity.this);
						dialog.show();
						dialog.setTitle("温馨提示");
						// Result "1" means success: the message and the gold parsed as an int fill
						// the HTML string resource, so gold "50" is passed as 50. Any other result
						// shows the server's msg as plain text.
						if ("1".equals(getGoldResult)) {
							dialog.setContentText(Html
									.fromHtml(getString(
											R.string.my_gold_activity_recharge_dialog_success_msg,
											getGoldMsg,
											Integer.parseInt(getGold))));
						} else {
							dialog.setContentText(getGoldMsg);
						}
						dialog.setCancelText("取消");
						dialog.setDoneText("重新输入");
						// The done button reopens the code input. Submitting it sends a new Charge
						// request and closes both dialogs, and that reply arrives as another
						// MSG_GET_CODE_OK with a fresh dialog.
						dialog.setDoneOnclick(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								final InputGoldRechargeDialog dialog2 = new InputGoldRechargeDialog(
										GoldOfMineActivity.this);
								dialog2.show();
								dialog2.setTitle("请输入一折包邮的金币充值码");

								dialog2.setDoneOnclick(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										String code = dialog2.getCode();
										requestCodeGetGold(code);
										dialog2.cancel();
										dialog.dismiss();
									}
								});
							}
						});
					}
					break;
				case MSG_EXCHANGEABLE_GOODS_OK:
					String goldGoodsJson = (String) msg.obj;

					if (goldGoodsJson != null && !goldGoodsJson.equals("")
							&& (goldGoodsJson.startsWith("{")
							|| goldGoodsJson.startsWith("["))) {
						List<GoldGoods> goldGoodsList = JsonUtils.getGson()
								.fromJson(goldGoodsJson,
										new TypeToken<List<GoldGoods>>() {
										}.getType());

						if (goldGoodsList != null
								&& goldGoodsList.size() != 0) {
							// Goods are grouped two per row. For 5 items the loop adds [0,1] and
							// [2,3], breaks at i=4 because 5 is not less than 5, and the odd check
							// then adds [4], giving 3 rows. For 4 items the loop ends at i=4 with
							// no tail row.
							int num = goldGoodsList.size();

							List<GoldGoods[]> goldGoodsLists = new ArrayList<GoldGoods[]>();
							for (int i = 0; i < num; i += 2) {
								GoldGoods goldGoodsArray[] = null;
								if (i + 1 < num) {
									goldGoodsArray = new GoldGoods[] {
											goldGoodsList.get(i),
											goldGoodsList.get(i + 1) };
									goldGoodsLists.add(goldGoodsArray);
								} else {
									break;
								}
							}
							if (num % 2 != 0) {
								GoldGoods goldGoodsArray[] = new GoldGoods[] { goldGoodsList
										.get(num - 1) };
								goldGoodsLists.add(goldGoodsArray);
							}

							// Reloading the section swaps the rows into the existing adapter
							// instead of setting a new one on the list.
							if (cargoListAdapter == null) {
								cargoListAdapter = new CargoListAdapter(
										GoldOfMineActivity.this,
										goldGoodsLists, 1);
								goldExchangeCargoList
										.setAdapter(cargoListAdapter);
							} else {
								cargoListAdapter.refresh(goldGoodsLists,
										0,
										1);
							}
						}
					}
					// Runs whether or not parsing produced rows, so the spinner always stops and
					// the more button reappears.
					ExChangeableLoading(false);
					break;
				case MSG_HAS_EXCHANGE_GOODS_OK:
					// Same two-per-row grouping as the buyable list, applied to the exchange
					// history and its own adapter.
					String goldGoodsJson2 = (String) msg.obj;

					if (goldGoodsJson2 != null && !goldGoodsJson2.equals("")
							&& (goldGoodsJson2.startsWith("{")
							|| goldGoodsJson2.startsWith("["))) {
						List<GoldGoods> goldGoodsList2 = JsonUtils.getGson()
								.fromJson(goldGoodsJson2,
										new TypeToken<List<GoldGoods>>() {
										}.getType());

						if (goldGoodsList2 != null
								&& goldGoodsList2.size() != 0) {
							int num2 = goldGoodsList2.size();

							List<GoldGoods[]> goldGoodsList2s = new ArrayList<GoldGoods[]>();
							for (int i = 0; i < num2; i += 2) {
								GoldGoods goldGoodsArray2[] = null;
								if (i + 1 < num2) {
									goldGoodsArray2 = new GoldGoods[] {
											goldGoodsList2.get(i),
											goldGoodsList2.get(i + 1) };
									goldGoodsList2s.add(goldGoodsArray2);
								} else {
									break;
								}
							}
							if (num2 % 2 != 0) {
								GoldGoods goldGoodsArray2[] = new GoldGoods[] { goldGoodsList2
										.get(num2 - 1) };
								goldGoodsList2s.add(goldGoodsArray2);
							}

							if (exchangedCargoListAdapter == null) {
								exchangedCargoListAdapter = new CargoListAdapter(
										GoldOfMineActivity.this,
										goldGoodsList2s, 1);
								exchangedCargoList
										.setAdapter(exchangedCargoListAdapter);
							} else {
								exchangedCargoListAdapter.refresh(
										goldGoodsList2s,
										0,
										1);/* 刷新 */
							}
						}
					}
					// As with the buyable list, the spinner is cleared even when no rows were
					// built.
					HasExChangeLoading(false);
					break;
				case MSG_BASE_EXCHANGES_INFO_OK:
					String baseExchangeInfoJson = (String) msg.obj;

					// A non-JSON base response is treated like a network failure and shows the
					// empty view.
					if (baseExchangeInfoJson == null
							|| baseExchangeInfoJson.equals("")
							|| !(baseExchangeInfoJson.startsWith("{")
							|| baseExchangeInfoJson.startsWith("["))) {
						InitDateLoading(false);
						EmptyLoading(true);
						break;
					}
					if (baseExchangeInfoJson.startsWith("{")
							|| baseExchangeInfoJson.startsWith("[")) {
						HashMap<String, String> baseExchangeInfoMap = JsonUtils
								.getGson()
								.fromJson(
										baseExchangeInfoJson,
										new TypeToken<HashMap<String, String>>() {
										}.getType());
						// A missing "buyCount" or "historyCount" is treated like a count of "0".
						reqGold = baseExchangeInfoMap
								.get("gold");
						reqBuyCount = baseExchangeInfoMap
								.get("buyCount");
						reqHistoryCount = baseExchangeInfoMap
								.get("historyCount");

						goldCount.setText(reqGold);

						// Keeps the shared user info's gold equal to the balance just shown.
						if (User.getUserInfos() != null) {
							// 更新金币
							userInfo = User.getUserInfos();
							userInfo.setGold(reqGold);
						}

						// A section header is shown only for a count other than "0"; for example,
						// buyCount "3" is formatted into the header text through the string
						// resource.
						if (reqBuyCount == null || reqBuyCount.equals("0")) {
							goldExchangeLayout.setVisibility(View.GONE);
						} else {
							goldExchangeLayout.setVisibility(View.VISIBLE);
							goldExchangeText
									.setText(String
											.format(getResources()
													.getString(
															R.string.my_gold_activity_gold_exchangable_cargo),
													reqBuyCount));
						}
						if (reqHistoryCount == null || reqHistoryCount.equals("0")) {
							exchangedCargoLayout.setVisibility(View.GONE);
						} else {
							exchangedCargoLayout.setVisibility(View.VISIBLE);
							exchangedCargoText.setText(String.format(
									getResources().getString(
											R.string.my_gold_activity_gold_exchanged_cargo),
									reqHistoryCount));
						}
						// The page content appears only after every header has been set.
						InitDateLoading(false);
					}

				default:
					break;
				}
			}

		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_gold);

		// Both arrow animations are loaded before initBaseView, because the click listeners and
		// requestBaseExchangesInfo start them.
		arrowClockwiseRotate = AnimationUtils.loadAnimation(
				GoldOfMineActivity.this,
				R.anim.arrow_clockwise_rotate_0_to_180_degree);
		arrowAntiClockwiseRotate = AnimationUtils.loadAnimation(
				GoldOfMineActivity.this,
				R.anim.arrow_anticlockwise_rotate_180_to_0_degree);

		initBaseView();
		requestBaseExchangesInfo();
	}

	private void initBaseView() {
		backButton = (ImageButton) findViewById(R.id.my_gold_activity_back_button);
		goldExplain = findViewById(R.id.my_gold_activity_explain_text_bt);

		goldLayout = findViewById(R.id.my_gold_activity_gold_layout);
		goldCount = (TextView) findViewById(R.id.my_gold_activity_gold_count);

		goldExchangeLayout = findViewById(R.id.my_gold_activity_gold_exchange_layout);
		goldExchangeText = (TextView) findViewById(R.id.my_gold_activity_gold_exchange);
		goldExchangeExpand = findViewById(R.id.my_gold_activity_gold_exchange_expand);
		goldExchangeCargoGroup = (ViewGroup) findViewById(R.id.my_gold_activity_gold_exchange_group);
		goldExchangeCargoList = (FixHeightListView) findViewById(R.id.my_gold_activity_gold_exchange_list);
		goldExchangeMoreCargo = (Button) findViewById(R.id.my_gold_activity__gold_exchange_more_cargo);

		exchangedCargoLayout = findViewById(R.id.my_gold_activity_gold_exchanged_cargo_layout);
		exchangedCargoText = (TextView) findViewById(R.id.my_gold_activity_exchanged_cargo);
		exchangedCargoExpand = findViewById(R.id.my_gold_activity_exchanged_cargo_expand);
		exchangedCargoGroup = (ViewGroup) findViewById(R.id.my_gold_activity_exchanged_cargo_group);
		exchangedCargoList = (FixHeightListView) findViewById(R.id.my_gold_activity_exchanged_cargo_list);
		exchangedCargoMoreCargo = (Button) findViewById(R.id.my_gold_activity_exchanged_more_cargo);

		rechargeTips = findViewById(R.id.my_gold_activity_recharge_tips);
		getGoldbt = findViewById(R.id.my_gold_activity_getgold_bt);

		exchangeableProgressBar = (ProgressBar) findViewById(R.id.my_gold_activity__gold_exchange_more_cargo_progressbar);
		hasExchangeProgressBar = (ProgressBar) findViewById(R.id.my_gold_activity_exchanged_more_cargo_progressbar);

		this.scrollview = findViewById(R.id.gold_store_activity_scrollview);
		this.processBar = (InfluxProcessBar) this
				.findViewById(R.id.my_gold_activity_progress);
		this.emptyView = (EmptyCommonView) this
				.findViewById(R.id.my_gold_activity_empty_view);

		// Refresh repeats the base request, which shows the full-page progress, and then hides the
		// empty view.
		emptyView.setRefreshCallBack(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestBaseExchangesInfo();
				emptyView.setVisibility(View.GONE);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		goldExplain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SwapHandle.startActivity(GoldOfMineActivity.this,
						GoldDetailsActivity.class);
			}
		});
		// Clicks on the balance area are consumed and do nothing.
		goldLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
			}
		});

		goldExchangeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The section's visibility decides the action. VISIBLE collapses it, GONE expands
				// it, and INVISIBLE is ignored.
				int state = goldExchangeCargoGroup.getVisibility();
				switch (state) {
				case View.VISIBLE:
					goldExchangeExpand.startAnimation(arrowAntiClockwiseRotate);
					// Both sections share these Animation objects, so each click replaces the
					// listener that the animation reports to. The animation begins on a later
					// frame, so the listener set after startAnimation is in place when it starts.
					arrowAntiClockwiseRotate
							.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation arg0) {
									if (cargoListAdapter != null) {
										cargoListAdapter.clear();
									}
								}

								@Override
								public void onAnimationRepeat(Animation arg0) {

								}

								@Override
								public void onAnimationEnd(Animation arg0) {

								}
							});
					// The group is hidden at once; the arrow animation and the adapter clear run
					// alongside it.
					goldExchangeCargoGroup.setVisibility(View.GONE);
					break;
				case View.GONE:
					goldExchangeExpand.startAnimation(arrowClockwiseRotate);
					arrowClockwiseRotate
							.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation arg0) {
									// The group and spinner appear as the arrow starts turning,
									// but the list request is sent only in onAnimationEnd, once
									// the rotation finishes.
									goldExchangeCargoGroup
											.setVisibility(View.VISIBLE);
									ExChangeableLoading(true);
								}

								@Override
								public void onAnimationRepeat(Animation arg0) {
								}

								@Override
								public void onAnimationEnd(Animation arg0) {
									requestExchangeableGoodsInfo();
								}
							});
					break;
				default:
					break;
				}
			}
		});
		// Hidden until the base response reports a non-zero buyable count.
		goldExchangeLayout.setVisibility(View.GONE);
		goldExchangeCargoGroup.setVisibility(View.GONE);
		// Shows every row in the adapter and then removes the button; it returns when the list
		// finishes loading again.
		goldExchangeMoreCargo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (cargoListAdapter != null) {
					cargoListAdapter.showAllItem();
				}
				goldExchangeMoreCargo.setVisibility(View.GONE);
			}
		});

		// Mirrors the buyable section's toggle, using the history group, its adapter and the
		// history request.
		exchangedCargoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				int state = exchangedCargoGroup.getVisibility();
				switch (state) {
				case View.VISIBLE:
					exchangedCargoExpand
							.startAnimation(arrowAntiClockwiseRotate);
					arrowAntiClockwiseRotate
							.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation arg0) {
									if (exchangedCargoListAdapter != null) {
										exchangedCargoListAdapter.clear();
									}
								}

								@Override
								public void onAnimationRepeat(Animation arg0) {

								}

								@Override
								public void onAnimationEnd(Animation arg0) {

								}
							});
					exchangedCargoGroup.setVisibility(View.GONE);
					break;
				case View.GONE:
					exchangedCargoExpand.startAnimation(arrowClockwiseRotate);
					arrowClockwiseRotate
							.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation arg0) {
									exchangedCargoGroup
											.setVisibility(View.VISIBLE);
									HasExChangeLoading(true);
								}

								@Override
								public void onAnimationRepeat(Animation arg0) {
								}

								@Override
								public void onAnimationEnd(Animation arg0) {
									requestHasExchangeGoodsInfo();
								}
							});
					break;
				default:
					break;
				}
			}
		});
		// Hidden until the base response reports a non-zero history count.
		exchangedCargoLayout.setVisibility(View.GONE);
		exchangedCargoGroup.setVisibility(View.GONE);

		exchangedCargoMoreCargo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (exchangedCargoListAdapter != null) {
					exchangedCargoListAdapter.showAllItem();
				}
				exchangedCargoMoreCargo.setVisibility(View.GONE);
			}
		});

		// The code is sent as typed and the input dialog closes at once; the outcome shows up
		// later through MSG_GET_CODE_OK.
		rechargeTips.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				final InputGoldRechargeDialog dialog = new InputGoldRechargeDialog(
						GoldOfMineActivity.this);
				dialog.show();
				dialog.setTitle("请输入一折包邮的金币充值码");

				dialog.setDoneOnclick(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String code = dialog.getCode();
						requestCodeGetGold(code);
						dialog.cancel();
					}
				});
			}
		});
		getGoldbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SwapHandle.startActivity(GoldOfMineActivity.this,
						UserSigninActivity.class);
			}
		});

	}

	/**
	 * Runs after onCreate as well, so the base request is also sent on first show and each time
	 * the user returns, for example from GoldDetailsActivity or the sign-in screen.
	 */
	@Override
	protected void onResume() {
		// 每次回到此界面时重新获取一次金币并设置
		requestBaseExchangesInfo();

		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean needPreLogin() {
		return true;
	}

	@Override
	public List<SwapDeclareBean> getDeclares() {
		return null;
	}

	/**
	 * 获取可兑换商品信息
	 */
	private void requestExchangeableGoodsInfo() {
		// Every request here uses the same URL, the PGoldMall controller and the current uid, and
		// adds encryption only after the other parameters. Only the action and the reply message
		// code differ.
		UrlBuilder myOkUlr = new UrlBuilder(this);
		myOkUlr.setRequestUrl(AppUtils.getAppRequestUrl());
		myOkUlr.addParameter("Controller",
				"PGoldMall");
		myOkUlr.addParameter("action",
				"BuyList");
		myOkUlr.addParameter("uid",
				BaseUser.getUserId(getApplicationContext()));

		myOkUlr.addEncryption();
		requestData(myOkUlr, MSG_EXCHANGEABLE_GOODS_OK);
	}

	/**
	 * 获取已兑换的商品
	 */
	private void requestHasExchangeGoodsInfo() {
		// Same request shape as the buyable list, with action HistoryList and a reply to
		// MSG_HAS_EXCHANGE_GOODS_OK.
		UrlBuilder myOkUlr = new UrlBuilder(this);
		myOkUlr.setRequestUrl(AppUtils.getAppRequestUrl());
		myOkUlr.addParameter("Controller",
				"PGoldMall");
		myOkUlr.addParameter("action",
				"HistoryList");
		myOkUlr.addParameter("uid",
				BaseUser.getUserId(getApplicationContext()));

		myOkUlr.addEncryption();
		requestData(myOkUlr, MSG_HAS_EXCHANGE_GOODS_OK);
	}

	/**
	 * 获取基础兑换信息
	 */
	private void requestBaseExchangesInfo() {
		// The full-page progress is shown before the request goes out; the handler hides it again
		// on success or failure.
		InitDateLoading(true);

		UrlBuilder myOkUlr = new UrlBuilder(this);
		myOkUlr.setRequestUrl(AppUtils.getAppRequestUrl());
		myOkUlr.addParameter("Controller",
				"PGoldMall");
		myOkUlr.addParameter("action",
				"MyGold");
		myOkUlr.addParameter("uid",
				BaseUser.getUserId(getApplicationContext()));
		myOkUlr.addEncryption();
		Log.i("tobi", "url:" + myOkUlr.getFullUrl().toString());

		requestData(myOkUlr, MSG_BASE_EXCHANGES_INFO_OK);
		
		// Any open section is collapsed, so its list is fetched again with fresh data the next
		// time it is expanded. No listener is set here, so whichever listener a click last
		// attached will fire.
		if (goldExchangeCargoGroup.getVisibility() == View.VISIBLE) {
			goldExchangeExpand.startAnimation(arrowAntiClockwiseRotate);
			goldExchangeCargoGroup.setVisibility(View.GONE);
		}
		
		if (exchangedCargoGroup.getVisibility() == View.VISIBLE) {
			exchangedCargoExpand.startAnimation(arrowAntiClockwiseRotate);
			exchangedCargoGroup.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds the typed code as an extra parameter to the Charge action; the reply goes to
	 * MSG_GET_CODE_OK.
	 */
	private void requestCodeGetGold(String code) {
		UrlBuilder myOkUlr = new UrlBuilder(this);
		myOkUlr.setRequestUrl(AppUtils.getAppRequestUrl());
		myOkUlr.addParameter("Controller",
				"PGoldMall");
		myOkUlr.addParameter("action",
				"Charge");
		myOkUlr.addParameter("code", code);
		myOkUlr.addParameter("uid",
				BaseUser.getUserId(getApplicationContext()));
		myOkUlr.addEncryption();

		requestData(myOkUlr, MSG_GET_CODE_OK);
	}

	/**
	 * Runs the POST off the main thread and reports through handler.sendMessage. The response
	 * string goes in msg.obj under the caller's code, and that string may be null or non-JSON,
	 * which the handler checks.
	 */
	private void requestData(final UrlBuilder urlBuilder, final int msgType) {
		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				if (NetRequest.isNetworkConnected(GoldOfMineActivity.this)) {
					try {
						String requestData = NetRequest
								.postStringData(urlBuilder);
						Log.i("tobi", msgType + "--请求的数据：");
						Log.i("tobi", requestData);

						Message msg = new Message();
						msg.what = msgType;
						msg.obj = requestData;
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
	 * The section spinner and its more button are always in opposite states: true shows the
	 * spinner and hides the button, false does the reverse.
	 */
	private void ExChangeableLoading(boolean Loading) {
		if (!Loading) {
			this.exchangeableProgressBar.setVisibility(View.GONE);
			this.goldExchangeMoreCargo.setVisibility(View.VISIBLE);
		}
		if (Loading) {
			this.exchangeableProgressBar.setVisibility(View.VISIBLE);
			this.goldExchangeMoreCargo.setVisibility(View.GONE);
		}
	}

	/**
	 * The same spinner and button swap as ExChangeableLoading, for the history section.
	 */
	private void HasExChangeLoading(boolean Loading) {
		if (!Loading) {
			this.hasExchangeProgressBar.setVisibility(View.GONE);
			this.exchangedCargoMoreCargo.setVisibility(View.VISIBLE);
		}
		if (Loading) {
			this.hasExchangeProgressBar.setVisibility(View.VISIBLE);
			this.exchangedCargoMoreCargo.setVisibility(View.GONE);
		}
	}

	/**
	 * Switches between the full-page progress and the scroll view; the empty view is not touched
	 * here.
	 */
	private void InitDateLoading(boolean Loading) {
		if (Loading) {
			this.scrollview.setVisibility(View.GONE);
			this.processBar.setVisibility(View.VISIBLE);
		} else {
			this.scrollview.setVisibility(View.VISIBLE);
			this.processBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Switches between the empty view and the scroll view. On failure the handler calls it after
	 * InitDateLoading, so its hiding of the scroll view is what remains.
	 */
	private void EmptyLoading(boolean Loading) {
		if (Loading) {
			this.emptyView.setVisibility(View.VISIBLE);
			this.scrollview.setVisibility(View.GONE);
		} else {
			this.emptyView.setVisibility(View.GONE);
			this.scrollview.setVisibility(View.VISIBLE);
		}
	}
}
