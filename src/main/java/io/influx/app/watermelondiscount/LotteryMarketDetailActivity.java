/*
 * Shows one product period of the lottery shop. onCreate reads pid and period from the launching
 * intent and starts a fetch on a background thread. The result is drawn on the main thread through
 * a Handler that switches on message codes. The worker and the handler share the marketJson field:
 * the worker writes it before posting MSG_MARKET_OK, and the handler reads it afterwards. Buttons
 * add the current period to the cart, or open the history, calculation, description, winner-show
 * and user pages with the current pid and period. A buy-history broadcast swaps in a new pid and
 * period, reloads, and makes later load failures show a retry dialog instead of the empty view.
 */
package io.influx.app.watermelondiscount;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.influx.app.watermelondiscount.db.service.LotteryCartService;
import io.influx.app.watermelondiscount.model.LotteryCartBean;
import io.influx.app.watermelondiscount.model.LotteryMarketBean;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.app.watermelondiscount.view.EmptyCommonView;
import io.influx.app.watermelondiscount.view.LotteryHistoryPopup;
import io.influx.library.influxextension.ExtensionUtils;
import io.influx.library.influximageutil.ImageLoaderUtil;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.influxweb.WebParams;
import io.influx.library.process.InfluxProcessBar;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;
import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 乐购详细页
 * 
 */
public class LotteryMarketDetailActivity extends LotteryBaseActivity implements SwapDeclare {
	/**
	 * Extra key under which the current pid goes to the winner-show list; the other screens get it
	 * under LotteryActivity.LOTTERY_KEY_PID instead.
	 */
	protected static final String PID = "pid";
	/**
	 * Action that onCreate registers the receiver for; a matching broadcast carries the pid and
	 * period to show next.
	 */
	public static String BUYHISTORYKEY = "buyhistory";
	private Button marketBuyBt, marketHistoryBt, marketIntoCart;
	private View marketBtView, marketBuyStatus, marketBuyHistory, marketExplain;
	private EmptyCommonView emptyCommonView;
	private InfluxProcessBar loadingPgbar;
	private ScrollView rootScrollview;
	private TextView marketName, marketTotal, marketCurr, marketRemain,
			marketPrice, marketAnnounce;
	private View showView, winnerView, lastWinnerView;
	/**
	 * Raw response text. The worker thread in requsetMarketData writes it and the handler parses
	 * it on MSG_MARKET_OK, so only the most recently written body is kept.
	 */
	private String marketJson;
	/**
	 * Codes that requsetMarketData posts to handler: no connectivity, the request threw, or a body
	 * arrived.
	 */
	private static final int MSG_NOT_NET = 1;
	private static final int MSG_TIME_OUT = 2;
	private static final int MSG_MARKET_OK = 3;
	private ProgressBar marketPgbar;
	/**
	 * Last parsed response. The cart buttons check it and its products for null, so clicks before
	 * the first usable load do nothing.
	 */
	private LotteryMarketBean marketBean;
	LotteryCartService lotteryCartService = new LotteryCartService();
	private RelativeLayout mainView;
	private ImageView marketImg, winnerAvator, lastWinnerAvator;
	private TextView winnerName, winnerLuckynum, winnerDisTime, winnerBuyTime,
			winnerBuyCi, winnerSumResult, lastWinnerName, lastWinnerLuckynum;
	private LotteryCartBean lcb;
	/**
	 * The add-to-cart click rebuilds these on every call, so they only ever hold the most recent
	 * animation.
	 */
	private TranslateAnimation ta;
	private ScaleAnimation sa;
	private AnimationSet animationSet;
	/**
	 * Set by the first buy-history broadcast and never cleared; once true, load failures show a
	 * retry dialog instead of the empty view.
	 */
	private boolean isFromLotteryHistory = false;
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Switches failure handling to the dialog, then replaces pid and period with the
			// broadcast's values before reloading. Unlike the first load, this reload does not
			// show the loading indicator.
			isFromLotteryHistory = true;
			pid = intent.getStringExtra(LotteryActivity.LOTTERY_KEY_PID);
			period = intent
					.getStringExtra(LotteryActivity.LOTTERY_KEY_PERIOD);
			requsetMarketData();
		}
	};
	/**
	 * Both start empty and onCreate overwrites them from the intent; the receiver can change them
	 * later, and every click handler reads the current values.
	 */
	private String pid = "";
	private String period = "";
	private LotteryHistoryPopup lHistoryPopup;
	/**
	 * Avatar width in pixels, read once here and passed to the image loader options for both
	 * winner avatars.
	 */
	private int radius = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept because the popups anchor to it and the fly-to-cart icon is
		// added to it as a child.
		mainView = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.lottery_activity_market_detail, null);
		setContentView(mainView);
		Intent in = getIntent();
		pid = in.getStringExtra(LotteryActivity.LOTTERY_KEY_PID);
		period = in.getStringExtra(LotteryActivity.LOTTERY_KEY_PERIOD);

		radius = getResources().getDimensionPixelSize(
				R.dimen.lottery_market_winner_avator_width);

		initTitlebar(this,
				getString(R.string.lottery_activity_market_detail));

		// 注册广播
		IntentFilter filter = new IntentFilter(BUYHISTORYKEY);
		// onDestroy unregisters it, so the receiver stays active for the activity's whole
		// lifetime.
		registerReceiver(broadcastReceiver, filter);

		emptyCommonView = (EmptyCommonView) findViewById(R.id.lottery_activity_market_detail_emptycommonview);
		emptyCommonView.setRefreshCallBack(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry from the empty view: show the indicator, refetch, then hide the empty view
				// itself.
				loadingState(true);
				requsetMarketData();
				emptyCommonView.setVisibility(View.GONE);
			}
		});

		marketImg = (ImageView) findViewById(R.id.lottery_activity_market_detail_img);
		marketHistoryBt = (Button) findViewById(R.id.lottery_activity_market_detail_history);
		marketHistoryBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A new popup is built on each click with the current pid, so it follows a pid
				// changed by a broadcast.
				lHistoryPopup = new LotteryHistoryPopup(
						LotteryMarketDetailActivity.this, pid);
				lHistoryPopup.showAtLocation(mainView,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		marketName = (TextView) findViewById(R.id.lottery_activity_market_detail_marketname);
		marketPrice = (TextView) findViewById(R.id.lottery_activity_market_detail_price);
		marketAnnounce = (TextView) findViewById(R.id.lottery_activity_market_detail_announce);
		marketBuyStatus = findViewById(R.id.lottery_activity_market_detail_buystatus);
		marketTotal = (TextView) findViewById(R.id.lottery_activity_market_detail_sum_num);
		marketCurr = (TextView) findViewById(R.id.lottery_activity_market_detail_join_num);
		marketRemain = (TextView) findViewById(R.id.lottery_activity_market_detail_lack_num);
		marketPgbar = (ProgressBar) findViewById(R.id.lottery_activity_market_detail_pgbar);
		marketBtView = findViewById(R.id.lottery_activity_market_detail_bt_view);
		marketBuyBt = (Button) findViewById(R.id.lottery_activity_market_detail_buy);
		loadingPgbar = (InfluxProcessBar) findViewById(R.id.lottery_activity_market_detail_loadingpgbar);
		rootScrollview = (ScrollView) findViewById(R.id.lottery_activity_market_detail_scrol);

		showView = findViewById(R.id.lottery_activity_market_detail_showlist);
		showView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SwapParamBean spBean = new SwapParamBean(PID, pid);
				SwapHandle.startActivity(LotteryMarketDetailActivity.this,
						LotteryMyOrderWinnerShowList.class, spBean);
			}
		});

		marketBuyBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Adds the current product period and opens the cart. The result of addOne is
				// ignored here, and the shared CART_COUNT is not changed on this path.
				if (null != marketBean && null != marketBean.getProducts()) {
					lcb = new LotteryCartBean();
					lcb.setId(marketBean.getProducts().getId());
					lcb.setPeriod(marketBean.getProducts().getCurr_period());
					lotteryCartService.addOne(lcb);
					SwapHandle.startActivity(LotteryMarketDetailActivity.this,
							LotteryCartActivity.class);
				}
			}
		});

		marketIntoCart = (Button) findViewById(R.id.lottery_activity_market_detail_incart);
		marketIntoCart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != marketBean && null != marketBean.getProducts()) {
					lcb = new LotteryCartBean();
					lcb.setId(marketBean.getProducts().getId());
					lcb.setPeriod(marketBean.getProducts().getCurr_period());
					// The shared cart count rises by one per click that the cart stores. The title
					// bar is refreshed only when the fly animation ends.
					if (lotteryCartService.addOne(lcb)) {
						LotteryActivity.CART_COUNT += 1l;
					}

					// Both positions are screen coordinates. The target X is the horizontal centre
					// of the title bar cart view and the target Y is its top edge.
					int[] fromLocation = new int[2];
					marketIntoCart.getLocationOnScreen(fromLocation);
					int[] toLocation = new int[2];
					titlebarCartView.getLocationOnScreen(toLocation);
					playAddAnim(fromLocation[0], fromLocation[1],
							toLocation[0] + titlebarCartView.getWidth() / 2,
							toLocation[1]);
				}
			}
		});

		marketBuyHistory = findViewById(R.id.lottery_activity_market_detail_buyhistory);
		marketBuyHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The buy history page gets the same pid and period that the detail request used.
				SwapParamBean spBean = new SwapParamBean(
						LotteryActivity.LOTTERY_KEY_PID, pid);
				SwapParamBean spBean2 = new SwapParamBean(
						LotteryActivity.LOTTERY_KEY_PERIOD, period);
				SwapHandle.startActivity(LotteryMarketDetailActivity.this,
						LotteryBuyHistoryActivity.class, spBean, spBean2);
			}
		});

		marketExplain = findViewById(R.id.lottery_activity_market_detail_explain);
		marketExplain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds the description URL from the app request URL with the YProducts
				// MoreDetail action, the pid and iswap=1. It then opens that URL through
				// SwapHandle under the params_tag key, titled with the introduce string.
				UrlBuilder urlBuilder = new UrlBuilder(
						LotteryMarketDetailActivity.this);
				urlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
				urlBuilder.addParameter("Controller", "YProducts");
				urlBuilder.addParameter("action", "MoreDetail");
				urlBuilder.addParameter("pid", pid);
				urlBuilder.addParameter("iswap", "1");
				WebParams webParams = new WebParams(urlBuilder.getFullUrl());
				webParams
						.setTitle(getString(R.string.lottery_activity_market_detail_introduce));
				SwapParamBean spBean = new SwapParamBean(
						"params_tag", webParams);
				SwapHandle.startActivity(LotteryMarketDetailActivity.this,
						SwapHandle.class, spBean);
			}
		});
		lastWinnerView = findViewById(R.id.lottery_activity_market_detail_winner);
		lastWinnerAvator = (ImageView) findViewById(R.id.lottery_activity_market_detail_winner_avator);
		lastWinnerName = (TextView) findViewById(R.id.lottery_activity_market_detail_winner_name);
		lastWinnerLuckynum = (TextView) findViewById(R.id.lottery_activity_market_detail_winner_lucknum);
		winnerView = findViewById(R.id.lottery_activity_market_detail_head);
		winnerAvator = (ImageView) findViewById(R.id.lottery_activity_market_detail_head_avator);
		winnerName = (TextView) findViewById(R.id.lottery_activity_market_detail_head_nickname);
		winnerLuckynum = (TextView) findViewById(R.id.lottery_activity_market_detail_head_lucknum);
		winnerBuyCi = (TextView) findViewById(R.id.lottery_activity_market_detail_head_buynum);
		winnerBuyTime = (TextView) findViewById(R.id.lottery_activity_market_detail_head_buytime_time);
		winnerDisTime = (TextView) findViewById(R.id.lottery_activity_market_detail_head_wintime_time);
		winnerSumResult = (TextView) findViewById(R.id.lottery_activity_market_detail_head_result);
		winnerSumResult.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The calculation page gets the current pid and period, like the buy history page.
				SwapParamBean spBean = new SwapParamBean(
						LotteryActivity.LOTTERY_KEY_PID, pid);
				SwapParamBean spBean2 = new SwapParamBean(
						LotteryActivity.LOTTERY_KEY_PERIOD, period);
				SwapHandle.startActivity(LotteryMarketDetailActivity.this,
						LotteryComputeModeActivity.class, spBean, spBean2);
			}
		});

		// First load: the indicator is shown and the scroll content stays hidden until the handler
		// answers.
		loadingState(true);
		requsetMarketData();
	}

	/**
	 * Adds a temporary 70%-opaque cart icon to mainView, placed by top and left margins at (fromX,
	 * fromY). It then moves and shrinks the icon together over 800 ms. When the animation ends,
	 * the icon is removed and the title bar count is refreshed.
	 */
	private void playAddAnim(int fromX, int fromY, int toX, int toY) {

		final ImageView cartAnim = new ImageView(getApplicationContext());
		cartAnim.setImageResource(R.drawable.add_to_cart);
		cartAnim.setAlpha(0.7f);
		cartAnim.setScaleType(ImageView.ScaleType.FIT_CENTER);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				(int) getResources().getDimension(
						R.dimen.lottery_activity_market_detail_add_to_cart),
				(int) getResources().getDimension(
						R.dimen.lottery_activity_market_detail_add_to_cart));
		layoutParams.setMargins(fromX, fromY, 0, 0);
		cartAnim.setLayoutParams(layoutParams);
		mainView.addView(cartAnim);

		// The travel is the raw screen offset times 3.5. For example, from (100, 500) to (620, 60)
		// the deltas are 520 × 3.5 = 1820 and -440 × 3.5 = -1540 pixels. The scale ends at 30% of
		// the icon size.
		ta = new TranslateAnimation(0, (toX - fromX) * 3.5f, 0,
				(toY - fromY) * 3.5f);
		sa = new ScaleAnimation(1f, 0.3f, 1f, 0.3f);

		// True makes both children share the set's interpolator, and the 800 ms duration set on
		// the set applies to both.
		animationSet = new AnimationSet(true);
		animationSet.addAnimation(ta);
		animationSet.addAnimation(sa);
		animationSet.setDuration(800);

		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removal is posted to the main thread's queue, so it runs after this end callback
				// returns rather than while the animation is still being dispatched.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						mainView.removeView(cartAnim);
						// 更新购物车数目
						updateCartCost();
					}
				});

			}
		});
		cartAnim.startAnimation(animationSet);
	}

	/**
	 * Runs on the thread pool and posts exactly one of the three codes per call. Any exception
	 * from building the URL or the POST maps to MSG_TIME_OUT. Overlapping calls all write
	 * marketJson, so each MSG_MARKET_OK shows whichever body was written last.
	 */
	private void requsetMarketData() {
		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {

				// Connectivity is checked once, before the request; a network drop during the POST
				// ends up in the catch block.
				if (NetRequest.isNetworkConnected(LotteryMarketDetailActivity.this)) {
					try {
						UrlBuilder dataUrlBuilder = new UrlBuilder(
								LotteryMarketDetailActivity.this);
						dataUrlBuilder.setRequestUrl(AppUtils
								.getAppRequestUrl());
						dataUrlBuilder
								.addParameter("Controller", "YProducts");
						dataUrlBuilder.addParameter("action", "Detail");
						dataUrlBuilder.addParameter("pid", pid);
						dataUrlBuilder.addParameter("period", period);
						marketJson = NetRequest
								.postStringData(dataUrlBuilder);
						Message msg = new Message();
						msg.what = MSG_MARKET_OK;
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
	 * Swaps between the indicator and the scroll content. It does not touch emptyCommonView, so
	 * callers hide or show that view themselves.
	 */
	private void loadingState(boolean shouldload) {

		if (shouldload) {
			loadingPgbar.setVisibility(View.VISIBLE);
			rootScrollview.setVisibility(View.GONE);
		} else {
			loadingPgbar.setVisibility(View.GONE);
			rootScrollview.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Created during field initialisation on the main thread, so it is bound to the main looper
	 * and every UI change in handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_MARKET_OK:
				// A body is parsed only if it is non-empty and starts with { or [. Otherwise
				// nothing is parsed and the page just leaves the loading state with its previous
				// contents.
				if (null != marketJson && !marketJson.equals("")
						&& (marketJson.startsWith("{") || marketJson.startsWith("["))) {
					marketBean = JsonUtils.getGson().fromJson(marketJson,
							LotteryMarketBean.class);
					// A response without products leaves the previous content in place, as the
					// button handlers also expect.
					if (null == marketBean || null == marketBean.getProducts()) {
						loadingState(false);
						break;
					}
					final String imgUrl = marketBean.getProducts().getPic();
					ImageLoaderUtil.getInstance()
							.getImageLoader()
							.displayImage(
									imgUrl,
									marketImg,
									ImageLoaderUtil.getInstance().getOptioin(
											R.drawable.defaultimage_2x, 0, 0));

					// Builds a full-screen popup that shows the same image. Tapping its content
					// dismisses it, and tapping marketImg shows it centred on mainView. Each
					// usable load replaces both the popup and marketImg's listener.
					LinearLayout imageLinearLayout = (LinearLayout) LayoutInflater
							.from(getApplicationContext()).inflate(
									R.layout.lottery_market_detail_large_image,
									null);
					ImageView imageLargeView = (ImageView) imageLinearLayout
							.findViewById(R.id.lottery_market_detail_large_image);
					ImageLoaderUtil.getInstance().getImageLoader()
							.displayImage(imgUrl, imageLargeView);

					final PopupWindow popupWindow = new PopupWindow(
							imageLinearLayout, ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					// Focusable together with a background drawable and outside-touchable lets the
					// back key and touches outside the content close the popup.
					popupWindow.setFocusable(true);
					// semi-transparent black backdrop
					ColorDrawable dw = new ColorDrawable(
							0x99000000);
					popupWindow.setBackgroundDrawable(dw);
					popupWindow.setOutsideTouchable(true);
					imageLinearLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (popupWindow.isShowing()) {
								popupWindow.dismiss();
							}
						}
					});
					popupWindow.update();

					marketImg.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							popupWindow.showAtLocation(mainView,
									Gravity.CENTER, 0, 0);
						}
					});

					// The period button shows the display period, which may differ from the
					// curr_period value that the cart buttons store.
					marketHistoryBt.setText("第"
							+ marketBean.getProducts().getDisplay_period()
							+ "期");
					marketName.setText(marketBean.getProducts().getTitle());
					marketPrice.setText(marketBean.getProducts().getPrice());
					marketTotal.setText(marketBean.getProducts().getProcess()
							.getTotal());
					marketCurr.setText(marketBean.getProducts()
							.getProcess().getCurr());
					marketRemain.setText(marketBean.getProducts()
							.getProcess().getRemain());
					// The bar's max is the total count and its progress is the current count, both
					// parsed from text. For example, total "100" and curr "37" fill 37 of 100.
					int pgbarMax = Integer.parseInt(marketBean.getProducts()
							.getProcess().getTotal());
					marketPgbar.setMax(pgbarMax);
					int pgbarPro = Integer.parseInt(marketBean.getProducts()
							.getProcess().getCurr());
					marketPgbar.setProgress(pgbarPro);
					// The buy status shows only while the current text differs from the total
					// text. "100" against "37" shows it; "100" against "100" hides it.
					if (null != marketBean.getProducts().getProcess()
							&& !marketBean.getProducts().getProcess().getTotal()
									.equals(marketBean.getProducts().getProcess()
											.getCurr())) {
						marketBuyStatus.setVisibility(View.VISIBLE);
					} else {
						marketBuyStatus.setVisibility(View.GONE);
					}
					// A previous period's winner fills a block with avatar, nickname and lucky
					// code; without one the block is hidden.
					if (null != marketBean.getLast_winner()) {
						lastWinnerView.setVisibility(View.VISIBLE);
						final String avatorUrl = marketBean.getLast_winner()
								.getUsers().getAvator();
						ImageLoaderUtil
								.getInstance()
								.getImageLoader()
								.displayImage(
										avatorUrl,
										lastWinnerAvator,
										ImageLoaderUtil
												.getInstance()
												.getOptioin(
														R.drawable.usericon_2x,
														radius, 0));
						lastWinnerName.setText(marketBean.getLast_winner()
								.getUsers().getNickname());
						lastWinnerLuckynum.setText(marketBean.getLast_winner()
								.getCode());
						lastWinnerView
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										// The user id is read from marketBean at click time, so it
										// follows the latest loaded response.
										SwapParamBean sqb = new SwapParamBean(
												"usid",
												marketBean.getLast_winner()
														.getUsers().getId());
										SwapHandle
												.startActivity(
														LotteryMarketDetailActivity.this,
														LotteryTheirHomePageActivity.class,
														sqb);
									}
								});
					} else {
						lastWinnerView.setVisibility(View.GONE);
					}
					// A current winner means this period is drawn. The winner header is shown and
					// animated, the announcement appears and the buy buttons hide; without a
					// winner, the reverse holds.
					if (null != marketBean.getWinner()) {
						winnerView.setVisibility(View.VISIBLE);
						// Scrolls up by 1000 pixels so the header is in view; ScrollView clamps
						// the position at the top.
						rootScrollview.scrollBy(0, -1000);
						doAnimation();

						marketAnnounce.setVisibility(View.VISIBLE);
						marketBtView.setVisibility(View.GONE);
						final String avatorUrl = marketBean.getWinner()
								.getUsers().getAvator();
						ImageLoaderUtil
								.getInstance()
								.getImageLoader()
								.displayImage(
										avatorUrl,
										winnerAvator,
										ImageLoaderUtil
												.getInstance()
												.getOptioin(
														R.drawable.usericon_2x,
														radius, 0));
						winnerName.setText(marketBean.getWinner().getUsers()
								.getNickname());
						winnerLuckynum.setText(marketBean.getWinner()
								.getCode());
						winnerBuyCi.setText(marketBean.getWinner().getOrder()
								.getAmount());
						// Both times are split at fixed positions: the first 10 characters, a line
						// break, then everything from index 11. The character at index 10 is
						// dropped. For example, a 19-character value gives characters 0–9, then
						// 11–18 on the next line.
						String buyTime = marketBean.getWinner().getOrder()
								.getDisplay_time();
						winnerBuyTime.setText(buyTime.substring(0, 10) + "\n"
								+ buyTime.substring(11, buyTime.length()));
						String disTime = marketBean.getWinner()
								.getDisplay_time();
						winnerDisTime.setText(disTime.substring(0, 10) + "\n"
								+ disTime.substring(11, disTime.length()));
					} else {
						winnerView.setVisibility(View.GONE);
						marketAnnounce.setVisibility(View.GONE);
						marketBtView.setVisibility(View.VISIBLE);
					}
				}
				loadingState(false);
				break;
			case MSG_NOT_NET:

				// No connectivity. After a history broadcast, a 250 dp wide retry dialog appears.
				// Otherwise the content is hidden and the empty view offers its refresh callback.
				loadingPgbar.setVisibility(View.GONE);
				if (isFromLotteryHistory) {
					final Dialog dialog = new Dialog(
							LotteryMarketDetailActivity.this,
							R.style.CustomLotteryHistoryDialog);

					dialog.setContentView(R.layout.empty_common_3);

					Button tryAgain = (Button) dialog
							.findViewById(R.id.empty_common_3_bt_continue);

					Button cancel = (Button) dialog
							.findViewById(R.id.empty_common_3_bt_cancel);

					tryAgain.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Retry closes the dialog and refetches; the loading indicator is not
							// shown again for this attempt.
							requsetMarketData();
						}
					});

					cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					Window dialogWindow = dialog.getWindow();
					WindowManager.LayoutParams lp = dialogWindow.getAttributes();
					// Converts 250 dp to pixels for the current display; the height wraps the
					// dialog layout.
					lp.width = ExtensionUtils.dip2px(
							getApplicationContext(), 250);
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					dialogWindow.setAttributes(lp);
					dialog.show();
				} else {
					rootScrollview.setVisibility(View.GONE);
					emptyCommonView.setVisibility(View.VISIBLE);
				}
				break;

			case MSG_TIME_OUT:
				// A failed request gets the same treatment as no connectivity: a dialog after a
				// history broadcast, the empty view otherwise.
				loadingPgbar.setVisibility(View.GONE);
				if (isFromLotteryHistory) {
					final Dialog dialog = new Dialog(
							LotteryMarketDetailActivity.this,
							R.style.CustomLotteryHistoryDialog);

					dialog.setContentView(R.layout.empty_common_3);

					Button tryAgain = (Button) dialog
							.findViewById(R.id.empty_common_3_bt_continue);

					Button cancel = (Button) dialog
							.findViewById(R.id.empty_common_3_bt_cancel);

					tryAgain.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							requsetMarketData();
						}
					});

					cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					Window dialogWindow = dialog.getWindow();
					WindowManager.LayoutParams lp = dialogWindow.getAttributes();
					lp.width = ExtensionUtils.dip2px(
							getApplicationContext(), 250);
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					dialogWindow.setAttributes(lp);
					dialog.show();
				} else {
					rootScrollview.setVisibility(View.GONE);
					emptyCommonView.setVisibility(View.VISIBLE);
				}

				break;
			}
		}
	};
	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate, ending broadcast-driven reloads
		// together with the activity.
		super.onDestroy();
		//反注册广播
		unregisterReceiver(broadcastReceiver);
	}

	private void doAnimation() {
		// Loads the winner header animation from resources; it replays on every response that
		// carries a winner.
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.lottery_market_detail_winnerview_anim);
		winnerView.setAnimation(anim);
		winnerView.startAnimation(anim);
	}

	@Override
	public boolean needPreLogin() {
		return false;
	}

	@Override
	public List<SwapDeclareBean> getDeclares() {
		List<SwapDeclareBean> list = new ArrayList<SwapDeclareBean>();
		SwapDeclareBean sdBean = new SwapDeclareBean(
				LotteryActivity.LOTTERY_KEY_PID, String.class, true);
		SwapDeclareBean sdBean2 = new SwapDeclareBean(
				LotteryActivity.LOTTERY_KEY_PERIOD, String.class, true);
		list.add(sdBean);
		list.add(sdBean2);
		return list;
	}
}
