/*
 * Shows a paged lottery market list in a pull-to-refresh list whose header holds a banner web page
 * and shortcut entries, along with a cart badge and a back-to-top button. requsetMarketListData
 * fetches one page on a thread-pool thread, stores the raw JSON in a shared field and posts a
 * message. The handler parses that JSON on the UI thread, appends the page, and resets the loading
 * flag and footer. marketListIsLoading, index and nextIndex decide whether scrolling may start
 * another page request. onCreateView must run first, since it binds every view the listeners and
 * the handler use.
 */
package io.influx.app.watermelondiscount;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.app.watermelondiscount.adapter.LotteryMarketListAdapter;
import io.influx.app.watermelondiscount.db.service.LotteryCartService;
import io.influx.app.watermelondiscount.model.LotteryBean;
import io.influx.app.watermelondiscount.model.LotteryListResult;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.app.watermelondiscount.view.EmptyCommonView;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.influxweb.WebParams;
import io.influx.library.process.InfluxProcessBar;
import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Views are cached in fields, so a repeated onCreateView reuses the same root and header instead
 * of inflating them again.
 */
public class LotteryActivity extends Fragment {

	private RelativeLayout mainView;
	/* the adapter for the lottery market list, and the list data of which */
	private LotteryMarketListAdapter lotteryAdapter;
	/**
	 * Replaced by a new list on each onCreateView; the adapter and the handler share this
	 * instance.
	 */
	private List<LotteryBean> lotteryList;
	/* the request result */
	private String marketListJson;
	/**
	 * Parsed by the handler from marketListJson; its next_index drives paging.
	 */
	private LotteryListResult marketListResult;

	private PullToRefreshListView lotteryPulllistview;
	/**
	 * Inflated once per fragment instance and kept across view re-creations.
	 */
	private View lotteryPulllistviewHeadview;
	/**
	 * Added and removed only through addloadingfootview, which tracks it with hasFootView.
	 */
	private View load_footview;
	/* the loading view of lotteryPulllistview */
	private InfluxProcessBar loadingView;
	private EmptyCommonView emptyView;
	private ProgressBar bannerPgbar;
	private WebView bannerWebview;
	private String bannerUrl;
	private View lotteryHeadCart;
	private View lotteryHeadOrder;
	private View lotteryHeadHelp;
	private View lotteryHeadBalance;
	private View lotteryHeadRecent;
	public ImageButton cartBt;
	private TextView cartTextView;
	
	/**
	 * Source of the cart total copied into CART_COUNT in onCreateView.
	 */
	private LotteryCartService lotteryCartService = new LotteryCartService();
	private ImageView backToTopBt;
	private TranslateAnimation ta;
	private ScaleAnimation sa;
	private AnimationSet animationSet;
	private Animation backToTopTranslateAnim;

	// whether the market list is being loaded from the service
	private boolean marketListIsLoading = false;
	
	// the current index of list
	private int index = 0;
	// the next index of list preparing to download
	private int nextIndex = 0;
	/**
	 * Ensures the header is added to the list only once, even when onCreateView runs again.
	 */
	private boolean toAddHeadFoot = true;
	// check if playing the animation
	private boolean playBackToTopAnim = false;
	/**
	 * Static, so LotteryBaseActivity reads the same count for its own badge.
	 */
	public static long CART_COUNT = 0L;
	
	private DisplayMetrics dm;

	// handles the results of the background requests on the UI thread
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Failure: hides the loading views, shows the empty view and clears the loading flag,
			// so a later scroll or retry can request again.
			case MSG_MARKET_LIST_FAIL:
				loadingView.setVisibility(View.GONE);
				addloadingfootview(false);
				
				lotteryPulllistview.getRefreshableView().findViewById(R.id.lotter_activity_header_empty_view).setVisibility(View.VISIBLE);
				lotteryPulllistview.onRefreshComplete();
				marketListIsLoading = false;
				break;
			case MSG_MARKET_LIST_OK:
				// Only text starting with { or [ is parsed; anything else skips parsing but still
				// ends the load below.
				if (marketListJson != null
						&& !marketListJson.equals("")
						&& (marketListJson.startsWith("{") || marketListJson
								.startsWith("["))) {
					try {
						marketListResult = JsonUtils.getGson()
								.fromJson(marketListJson, LotteryListResult.class);
						List<LotteryBean> listResult = marketListResult.getITEMS();
						nextIndex = marketListResult.getNext_index();

						// A page is accepted only when next_index is exactly one past index and it
						// has items. For example, index 0 with next_index 1 clears the list,
						// appends the page and sets index to 1, so nextIndex equals index and
						// scrolling may fetch page 1. A reply with next_index 3 from index 1 is
						// dropped, and the gap of 2 then blocks scroll loading.
						if (nextIndex - index == 1 && listResult != null
								&& listResult.size() > 0) {
							// Index 0 means a first load, refresh or retry, so the old rows are
							// discarded before the new page is added.
							if (index == 0) {
								lotteryList.clear();
							}
							lotteryList.addAll(listResult);
							index = nextIndex;
						}
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					lotteryAdapter.refreshList(lotteryList);
				}
				loadingView.setVisibility(View.GONE);
				
				addloadingfootview(false);

				marketListIsLoading = false;

				lotteryPulllistview.onRefreshComplete();
				// The empty view follows the list contents after every successful reply, including
				// a reply that was rejected above.
				if(lotteryList==null||lotteryList.size()<=0){
					lotteryPulllistview.getRefreshableView().findViewById(R.id.lotter_activity_header_empty_view).setVisibility(View.VISIBLE);
				}else{
					lotteryPulllistview.getRefreshableView().findViewById(R.id.lotter_activity_header_empty_view).setVisibility(View.GONE);
				}
				break;
			case MSG_BACK_TO_TOP:
				// Posted about one second after a smooth scroll starts, to jump exactly to the top
				// in case the smooth scroll stopped short.
				lotteryPulllistview.getRefreshableView().setSelection(0);
				break;
			}
		}
	};

	// msg list for processing the request
	private static final int MSG_MARKET_LIST_FAIL = 1;
	private static final int MSG_MARKET_LIST_OK = 2;
	private static final int MSG_BACK_TO_TOP = 5;

	// the key of pid and period for lotterys order
	public static String LOTTERY_KEY_PID = "lotterymarket_pid";
	public static String LOTTERY_KEY_PERIOD = "lotterymarket_period";

	// the old index of pull listview
	private int itemOld = 0;
	// check the scroll is goto top
	private boolean isToTop = false;

	// loads the next page near the end of the list and shows the back-to-top
	// button while scrolling up
	private OnScrollListener scrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Prefetch: starts the next page when the end of the visible range is within five rows
			// of the total, no load is running and the last reply was accepted. For example, first
			// 15, visible 6 and total 25 gives 21 > 20, so page index is requested.
			if ((firstVisibleItem + visibleItemCount > totalItemCount - 5)
					&& marketListIsLoading == false
					&& (nextIndex - index == 0)) {
				requsetMarketListData(index);
			}

			// A smaller first position means the user is scrolling up; equal positions keep the
			// previous direction.
			if (firstVisibleItem - itemOld < 0) {
				isToTop = true;
			}
			if (firstVisibleItem - itemOld > 0) {
				isToTop = false;
			}

			// Away from the top, the button appears only while scrolling up and no back-to-top
			// animation is playing; at the top, both the flag and the animation are reset.
			if (firstVisibleItem != 0) {
				if (playBackToTopAnim) {
					backToTopBt.setVisibility(View.GONE);
				} else {
					if (isToTop) {
						backToTopBt.setVisibility(View.VISIBLE);
					} else {
						backToTopBt.setVisibility(View.GONE);
					}
				}
			} else {
				playBackToTopAnim = false;
				backToTopBt.setVisibility(View.GONE);
				if (backToTopTranslateAnim != null) {
					backToTopTranslateAnim.cancel();
				}
			}

			itemOld = firstVisibleItem;
		}
	};

	// the refresh listener the pull listview
	private OnRefreshListener<ListView> refreshListener = new OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Resetting index to 0 makes the handler clear the list when the first page arrives;
			// the banner is shown again because a load error may have hidden it.
			index = 0;
			requsetMarketListData(index);
			lotteryPulllistview.getRefreshableView().findViewById(R.id.lotter_activity_header_webview).setVisibility(View.VISIBLE);
			bannerWebview.loadUrl(bannerUrl);
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// On reuse, the cached root is detached from its old parent before being returned, because
		// a view can have only one parent.
		if (mainView == null) {
			mainView = (RelativeLayout) inflater.inflate(R.layout.lottery_activity, null);
		}else{
			ViewGroup viewGroup=(ViewGroup)mainView.getParent();
			if(viewGroup!=null){
				viewGroup.removeView(mainView);
			}
		}
		
		cartTextView = (TextView) mainView
				.findViewById(R.id.lottery_title_bar_to_cart_text);
		cartBt = (ImageButton) mainView.findViewById(R.id.lottery_title_bar_to_cart_bt);
		cartBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SwapHandle.startActivity(LotteryActivity.this,
						LotteryCartActivity.class);
			}
		});
		
		// the header view of the pull listview, holding the banner and the shortcut entries
		if (lotteryPulllistviewHeadview == null) {
			lotteryPulllistviewHeadview = inflater.inflate(
					R.layout.lottery_activity_headerview, null);
		}

		bannerPgbar = (ProgressBar) lotteryPulllistviewHeadview
				.findViewById(R.id.lotter_activity_header_pgbar);
		bannerWebview = (WebView) lotteryPulllistviewHeadview
				.findViewById(R.id.lotter_activity_header_webview);
		loadingView = (InfluxProcessBar) lotteryPulllistviewHeadview
				.findViewById(R.id.lotter_activity_header_loadingpgbar);
		emptyView = (EmptyCommonView)lotteryPulllistviewHeadview
				.findViewById(R.id.lotter_activity_header_empty_view);

		bannerWebview.getSettings().setJavaScriptEnabled(true);
		bannerWebview.getSettings().setUseWideViewPort(true);
		bannerWebview.getSettings().setLoadWithOverviewMode(true);
		bannerWebview.getSettings().setSupportZoom(true);
		bannerWebview.getSettings().setBuiltInZoomControls(true);
		
		UrlBuilder u = new UrlBuilder(getActivity());
		u.setRequestUrl(AppUtils.getAppRequestUrl());
		u.addParameter("Controller", "YMobile");
		u.addParameter("action", "Banner");
		// Built once per view creation and reused by refresh and retry.
		bannerUrl = u.getFullUrl();
		
		bannerWebview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link tapped in the banner opens in a separate screen; returning true keeps
				// the banner itself on its own page.
				WebParams params = new WebParams(url);
				params.setTitle("");
				SwapParamBean spb = new SwapParamBean("params_tag", params);
				SwapHandle.startActivity(LotteryActivity.this, SwapHandle.class, spb);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				bannerPgbar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				bannerPgbar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.i("hema", "errorCode : "+errorCode);
				// The banner stays hidden until a refresh or retry makes it visible and reloads
				// it.
				lotteryPulllistview.getRefreshableView().findViewById(R.id.lotter_activity_header_webview).setVisibility(View.GONE);
			}
		});

		backToTopBt = (ImageView) mainView
				.findViewById(R.id.lottery_activity_backtotop);
		backToTopBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// While the flag set below is true, onScroll keeps the button hidden until
				// position 0 is reached, and that resets the flag.
				if (lotteryPulllistview != null) {
					lotteryPulllistview.getRefreshableView().smoothScrollToPosition(0);
					ThreadPoolUtils.getInstance().execute(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(1000);
								Message msg = new Message();
								msg.what = MSG_BACK_TO_TOP;
								handler.sendMessage(msg);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					});
					playBackToTopAnim = true;
					backToTopTranslateAnim = AnimationUtils.loadAnimation(
							getActivity(), R.anim.back_to_top_translate);
					backToTopBt.setAnimation(backToTopTranslateAnim);
					backToTopTranslateAnim.start();
				}
			}
		});
		
		
		// Read once per view creation; onResume and playAddAnim only redraw the badge from this
		// static value.
		CART_COUNT = lotteryCartService.getTotalCost();
		
		dm = getResources().getDisplayMetrics();
		LayoutParams bannerWebviewParams = bannerWebview.getLayoutParams();
		// The banner height is 36% of the screen width, so 1080 px gives 38880 / 100f = 388.8,
		// which is cast to 388.
		bannerWebviewParams.height = (int) (dm.widthPixels * 36/100f);
		bannerWebview.setLayoutParams(bannerWebviewParams);
		
		// all lotteryHead views:
		lotteryHeadCart = lotteryPulllistviewHeadview
				.findViewById(R.id.lotter_activity_header_cart);
		lotteryHeadCart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SwapHandle.startActivity(LotteryActivity.this,
						LotteryShowOrderActivity.class);
			}
		});

		lotteryHeadOrder = lotteryPulllistviewHeadview
				.findViewById(R.id.lotter_activity_header_order);
		lotteryHeadOrder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SwapHandle.startActivity(LotteryActivity.this,
						LotteryMyOrderListActivity.class);
			}
		});

		lotteryHeadHelp = lotteryPulllistviewHeadview
				.findViewById(R.id.lotter_activity_header_help);
		lotteryHeadHelp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The help URL is rebuilt on each tap and adds iswap=1, unlike the banner URL.
				UrlBuilder u = new UrlBuilder(getActivity());
				u.setRequestUrl(AppUtils.getAppRequestUrl());
				u.addParameter("Controller", "YMobile");
				u.addParameter("action", "Helper");
				u.addParameter("iswap", "1");
				
				WebParams params = new WebParams(u.getFullUrl());
				params.setTitle("");
				SwapParamBean swapParamBean = new SwapParamBean("params_tag",
						params);
				SwapHandle.startActivity(LotteryActivity.this, SwapHandle.class,
						swapParamBean);
			}
		});

		lotteryHeadBalance = lotteryPulllistviewHeadview
				.findViewById(R.id.lotter_activity_header_balance);
		lotteryHeadBalance.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SwapHandle.startActivity(LotteryActivity.this,
						LotteryMyBalanceActivity.class);
			}
		});

		lotteryHeadRecent = lotteryPulllistviewHeadview
				.findViewById(R.id.lotter_activity_header_recent);
		lotteryHeadRecent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SwapHandle.startActivity(LotteryActivity.this,
						LotteryRecentWinnerActivity.class);
			}
		});

		// OK,initial the view of pulllistview
		lotteryPulllistview = (PullToRefreshListView) mainView
				.findViewById(R.id.lottery_activity_pulllistview);
		
		// add the head view only once
		if(toAddHeadFoot){
			lotteryPulllistview.getRefreshableView().addHeaderView(lotteryPulllistviewHeadview);
			toAddHeadFoot = false;
		}
		// A fresh list and adapter each time, so rows loaded before a view re-creation are not
		// kept.
		lotteryList = new ArrayList<>();
		lotteryAdapter = new LotteryMarketListAdapter(this, lotteryList);
		lotteryPulllistview.setAdapter(lotteryAdapter);
		lotteryPulllistview.setOnScrollListener(scrollListener);
		lotteryPulllistview.setOnRefreshListener(refreshListener);

		// the loading view for lotteryList
		load_footview = LayoutInflater.from(getActivity()).inflate(
				R.layout.loading_footview, null);
		
		// Retry from the empty view: the same as a pull refresh, but it also shows the header
		// loading view and hides the empty view.
		emptyView.setRefreshCallBack(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadingView.setVisibility(View.VISIBLE);
				index = 0;
				requsetMarketListData(index);
				lotteryPulllistview.getRefreshableView().findViewById(R.id.lotter_activity_header_webview).setVisibility(View.VISIBLE);
				bannerWebview.loadUrl(bannerUrl);
				emptyView.setVisibility(View.GONE);
			}
		});
		
		// first request data of marketList
		lotteryPulllistview.getRefreshableView().findViewById(R.id.lotter_activity_header_webview).setVisibility(View.VISIBLE);
		bannerWebview.loadUrl(bannerUrl);
		loadingView.setVisibility(View.VISIBLE);
		// The first request uses index 0, so the handler replaces the list rather than appending
		// to it.
		index = 0;
		requsetMarketListData(index);

		return mainView;
	}

	/**
	 * handle the add toCart animation
	 * @param fromX
	 * @param fromY
	 * @param toX
	 * @param toY
	 */
	public void playAddAnim(int fromX, int fromY, int toX, int toY) {
		// A temporary image is placed at fromX/fromY by its top and left margins inside mainView,
		// and is removed when the animation ends.
		final ImageView cartAnim = new ImageView(getActivity());
		cartAnim.setImageResource(R.drawable.add_to_cart);
		cartAnim.setAlpha(0.7f);
		cartAnim.setScaleType(ScaleType.FIT_CENTER);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				(int) getResources().getDimension(
						R.dimen.lottery_activity_market_detail_add_to_cart),
				(int) getResources().getDimension(
						R.dimen.lottery_activity_market_detail_add_to_cart));
		layoutParams.setMargins(fromX, fromY, 0, 0);
		cartAnim.setLayoutParams(layoutParams);
		mainView.addView(cartAnim);

		// play animation translate
		ta = new TranslateAnimation(0, (toX - fromX) * (float) 3.5, 0, (toY - fromY)
				* (float) 3.5);
		// play animation scale
		sa = new ScaleAnimation(1, (float) 0.3, 1, (float) 0.3);
		animationSet = new AnimationSet(true);
		animationSet.addAnimation(ta);
		animationSet.addAnimation(sa);
		animationSet.setDuration(800);
		animationSet.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Posted rather than run directly, so the view is removed after the animation
				// callback returns; the badge is then redrawn from CART_COUNT.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						mainView.removeView(cartAnim);
						updateCartCost();
					}
				});
			}
		});
		cartAnim.startAnimation(animationSet);
	}
	
	// request data for marketList
	private void requsetMarketListData(final int rIndex) {
		// The footer appears only when rows already exist; the first load relies on the header
		// loading view instead.
		if(lotteryAdapter!=null&&!lotteryAdapter.isEmpty()){
			addloadingfootview(true);
		}
		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// Checked on the worker thread. The flag is set only when the network is
				// connected, and the handler clears it for both outcomes.
				if (marketListIsLoading == false) {
					if (NetRequest.isNetworkConnected(getActivity())) {
						try {
							marketListIsLoading = true;
							UrlBuilder dataUrlBuilder = new UrlBuilder(getActivity());
							dataUrlBuilder.setRequestUrl(AppUtils
									.getAppRequestUrl());
							dataUrlBuilder.addParameter("Controller", "YProducts");
							dataUrlBuilder.addParameter("action", "OnSale");
							dataUrlBuilder.addParameter("index",
									String.valueOf(rIndex));

							// Stored in a shared field that the handler reads; any exception skips
							// the OK message and falls through to the failure message.
							marketListJson = NetRequest
									.postStringData(dataUrlBuilder);

							Message msg = new Message();
							msg.what = MSG_MARKET_LIST_OK;
							handler.sendMessage(msg);
							return;
						} catch (Exception e) {

						}
					}
					Message msg = new Message();
					msg.what = MSG_MARKET_LIST_FAIL;
					handler.sendMessage(msg);
				}
			}
		});
	}
	
	boolean hasFootView = false;
	/**
	 * Idempotent: repeated calls with the same argument add or remove the footer at most once.
	 */
	void addloadingfootview(boolean shouldVisible) {
		if (shouldVisible) {
			if (!hasFootView) {
				lotteryPulllistview.getRefreshableView().addFooterView(load_footview);
				hasFootView = true;
			}
		} else {
			if (hasFootView) {
				lotteryPulllistview.getRefreshableView().removeFooterView(load_footview);
				hasFootView = false;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the badge on every return to the fragment, without reloading the count.
		updateCartCost();
	}

	protected void updateCartCost() {
		// The badge is hidden for counts below 1, shows the number for 1 to 9, and shows a fixed
		// string for 10 or more. For example, 12 shows the string resource.
		if (CART_COUNT < 1) {
			cartTextView.setVisibility(View.GONE);
		} else if (CART_COUNT < 10) {
			cartTextView.setVisibility(View.VISIBLE);
			cartTextView.setText("" + CART_COUNT);
		} else {
			cartTextView.setVisibility(View.VISIBLE);
			cartTextView.setText(R.string.lottery_title_bar_to_cart_text);
		}
	}

	
}
