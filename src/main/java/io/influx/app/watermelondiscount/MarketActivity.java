/*
 * Shows a shopping-discount screen as a pull-to-refresh list whose header holds an ad rotator, a
 * category grid and a block of subject images. Pool threads send the goods, catalog and subject
 * requests, then post message codes to the handler, which parses the JSON and updates the views on
 * the handler's looper. Paging state (index, nextIndex, goodListIsLoading) is shared between the
 * scroll listener, the refresh callbacks and the handler. The tag counter records which header
 * parts loaded and sets the empty view's margin. onCreateView must run before any message arrives,
 * because the handler uses the views it binds.
 */
package io.influx.app.watermelondiscount;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.app.watermelondiscount.adapter.MarketGridCatelogAdapter;
import io.influx.app.watermelondiscount.adapter.MarketGridviewAdapter;
import io.influx.app.watermelondiscount.adapter.MarketListviewAdapter;
import io.influx.app.watermelondiscount.model.Catelog;
import io.influx.app.watermelondiscount.model.CatelogJson;
import io.influx.app.watermelondiscount.model.Good;
import io.influx.app.watermelondiscount.model.GoodListJson;
import io.influx.app.watermelondiscount.model.User;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.app.watermelondiscount.view.EmptyCommonView;
import io.influx.app.watermelondiscount.view.MarketGridView;
import io.influx.library.influxadrotator.AdRotatorView;
import io.influx.library.influxadrotator.OnAdDataLoadingListener;
import io.influx.library.influxextension.ExtensionUtils;
import io.influx.library.influximageutil.ImageLoaderUtil;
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
import java.util.Map;

/**
 * 活动列表界面
 */
public class MarketActivity extends Fragment {

	/**
	 * Codes for the goods request and back-to-top; the worker sends only the code, and the goods
	 * body travels through the goodResult field rather than msg.obj.
	 */
	private static final int MSG_NOT_NET = 0x001;
	private static final int MSG_TIME_OUT = 0x002;
	private static final int MSG_GOOD_LIST_OK = 0x003;
	private static final int MSG_CATEGORY_OK = 0x004;
	private static final int MSG_BACK_TO_TOP = 0x005;
	private static final int MSG_SUBJECT_OK = 0x006;

	// 未联网
	private static final int MSG_NOT_NET_CATA = 0x00b;
	// 请求超时
	private static final int MSG_TIME_OUT_CATA = 0x016;
	/**
	 * Subject failure codes fall through to a bare break in the handler, so the subject block
	 * keeps whatever images it had.
	 */
	private static final int MSG_NOT_NET_SUBJECT = 0x06f;
	private static final int MSG_TIME_OUT_SUBJECT = 0x0de;

	/**
	 * mainView and listHeader are inflated only while null, so their views are reused each time
	 * onCreateView runs again for this instance.
	 */
	private View mainView;
	private PullToRefreshListView pullToRefreshListView;
	View load_footview;
	/**
	 * Page number of the latest goods request, kept as the string that is sent. "0" means a first
	 * load or refresh, and a successful "0" response clears goodList before adding the page.
	 */
	private String index = "0";
	/**
	 * Written by the pool thread in requsetGoodListData and read by the handler on
	 * MSG_GOOD_LIST_OK.
	 */
	private String goodResult;
	/**
	 * The server's next page number. A response is accepted, and further paging allowed, only when
	 * nextIndex equals index + 1; for example index "2" needs next_index 3.
	 */
	private int nextIndex = 0;
	private EmptyCommonView headerEmptyCommonView;
	private InfluxProcessBar contentProcessBar;
	private MarketGridCatelogAdapter categoryAdapter;
	private MarketListviewAdapter marketListviewAdapter;
	private MarketGridviewAdapter marketGridviewAdapter;
	private AnimationDrawable backToTopFrameAnim;
	private Animation backToTopTranslateAnim;
	private ImageView backToTopImage;
	private RelativeLayout subjectLayout;

	/**
	 * Set before a goods task is queued and cleared by the handler on success or failure, even
	 * when the fragment is detached, so a later request is not blocked forever.
	 */
	private boolean goodListIsLoading = false;
	List<Good> goodList = new ArrayList<Good>();
	List<Catelog> categoryList = new ArrayList<Catelog>();
	private MarketGridView categoryView;
	/**
	 * Keeps listHeader from being added as a list header twice when the view is recreated.
	 */
	private boolean toAddListHeader = true;
	private View listHeader;
	/**
	 * True from a back-to-top tap until the list reaches item 0; while it is set, scrolling keeps
	 * the button hidden.
	 */
	private boolean playBackToTopAnim = false;
	private View redDotView;
	private ImageButton catelogImgbt;
	private ProgressBar catelogProgress;
	private AdRotatorView arv;
	private View adRotatorView;
	/**
	 * Counts header parts that loaded: a parsable catalog body, a parsable subject body and ad
	 * success each add one. The retry callback subtracts one for each part it re-requests, never
	 * going below zero. A value of 0 at a goods failure gives the empty view the larger top
	 * margin.
	 */
	private int tag = 0;
	/**
	 * First visible item from the previous onScroll call, used to tell the scroll direction.
	 */
	private int itemOld = 0;
	private boolean isToTop = false;

	/**
	 * Screen metrics used to scale the subject images and the ad rotator height to the screen
	 * width.
	 */
	private DisplayMetrics dm;

	/**
	 * A Handler made with no looper argument binds to the thread that constructs the fragment, so
	 * every view update below runs there rather than on the pool threads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Once the fragment is detached, only the loading flag is reset; the result is dropped
			// and no view or resource is touched.
			if (getActivity() == null) {
				if (msg.what == MSG_GOOD_LIST_OK || msg.what == MSG_NOT_NET || msg.what == MSG_TIME_OUT) {
					goodListIsLoading = false;
				}
				return;
			}
			CatelogJson catelogJson;
			switch (msg.what) {
			case MSG_GOOD_LIST_OK:
				goodListIsLoading = false;
				// The body is parsed only when it starts with { or [. Anything else leaves the
				// list unchanged but still runs the clean-up after the if.
				if (goodResult != null && !goodResult.equals("")
						&& (goodResult.startsWith("{") || goodResult.startsWith("["))) {
					GoodListJson goodListJson = JsonUtils.getGson().fromJson(goodResult,
							GoodListJson.class);
					List<Good> resultList = goodListJson.getITEMS();
					String listtype = goodListJson.getLayout().getList_type();
					// nextIndex changes only when the layout gives a non-empty list type;
					// otherwise the old value stays and the page check below decides with it.
					if (listtype != null && !listtype.equals("")) {
						nextIndex = goodListJson.getNext_index();
					}
					// For example, index "0" with next_index 1 passes, while a repeated or stale
					// page fails and is ignored.
					if (nextIndex - Integer.valueOf(index).intValue() == 1) {
						if (resultList != null && resultList.size() > 0) {
							if (index.equals("0")) {
								goodList.clear();
							}
							goodList.addAll(resultList);
							// List type "1" selects the two-per-row grid with a transparent
							// divider; any other type shows one good per row with the normal
							// divider.
							if (listtype != null && listtype.equals("1")) {
								pullToRefreshListView
										.setDividerDrawable(new ColorDrawable(
												getResources().getColor(R.color.co_market_listview_divider_transparency)));
								pullToRefreshListView.getRefreshableView()
										.setDivider(new ColorDrawable(
												getResources().getColor(R.color.co_market_listview_divider_transparency)));
								// The grid is rebuilt from the whole goodList on every page and
								// paired into rows of two; an odd last good gets a row of its own.
								List<List<Good>> gridList = new ArrayList<List<Good>>();
								List<Good> gridItem = new ArrayList<Good>();
								for (Good m : goodList) {
									gridItem.add(m);
									if (gridItem.size() == 2) {
										gridList.add(gridItem);
										gridItem = new ArrayList<Good>();
									}
								}
								if (!gridItem.isEmpty()) {
									gridList.add(gridItem);
								}
								if (marketGridviewAdapter == null) {
									marketGridviewAdapter = new MarketGridviewAdapter(
											getActivity(), gridList, "");
									pullToRefreshListView.setAdapter(marketGridviewAdapter);
								} else {
									marketGridviewAdapter.refresh(gridList);
								}
							} else {
								pullToRefreshListView
										.setDividerDrawable(new ColorDrawable(
												getResources().getColor(R.color.co_market_listview_divider)));
								pullToRefreshListView.getRefreshableView()
										.setDivider(new ColorDrawable(
												getResources().getColor(R.color.co_market_listview_divider)));
								if (marketListviewAdapter == null) {
									marketListviewAdapter = new MarketListviewAdapter(getActivity(),
											goodList, "");
									pullToRefreshListView.setAdapter(marketListviewAdapter);
								} else {
									marketListviewAdapter.refresh(goodList);
								}
							}
						}
					}
				}
				// Runs for every goods response, parsed or not: it hides the progress and empty
				// views, ends the pull gesture and removes the loading footer.
				if (contentProcessBar.getVisibility() == View.VISIBLE) {
					contentProcessBar.setVisibility(View.GONE);
				}
				headerEmptyCommonView.setVisibility(View.GONE);
				pullToRefreshListView.onRefreshComplete();
				addloadingfootview(false);

				break;
			case MSG_CATEGORY_OK:
				// Catalog responses carry their body in msg.obj, unlike the goods response.
				String result_catelog = (String) msg.obj;
				if (result_catelog != null && !result_catelog.equals("")
						&& (result_catelog.startsWith("{") || result_catelog.startsWith("["))) {
					catelogJson = JsonUtils.getGson().fromJson(result_catelog, CatelogJson.class);
					categoryList = catelogJson.getITEMS();
					// An empty or missing item list leaves the grid and its spinner as they were.
					if (categoryList!=null && categoryList.size()!=0) {
						categoryAdapter.refresh(categoryList);
						categoryView.setVisibility(View.VISIBLE);
						catelogProgress.setVisibility(View.GONE);
					}
					// Counted for any parsable catalog body, even one with no items.
					synchronized (this) {
						tag++;
					}
				}
				break;
			case MSG_SUBJECT_OK:
				String resultSubject = (String) msg.obj;
				if (resultSubject != null && !resultSubject.equals("")
						&& (resultSubject.startsWith("{") || resultSubject.startsWith("["))) {
					// Each subject item is a string map with the keys x, y, width, height, pic and
					// id.
					Map<String, List<Map<String, String>>> resultMap = JsonUtils
							.getGson()
							.fromJson(
									resultSubject,
									new TypeToken<Map<String, List<Map<String, String>>>>() {
									}.getType());
					if (resultMap != null && resultMap.get("ITEMS") != null
							&& resultMap.get("ITEMS").size() > 0) {
						// Widths of the first-row items (y "0") are summed so that this row fills
						// the screen width. For example, two 320-wide items on a 1080 px screen
						// give a ratio of 1080/640 = 1.6875, so each image becomes 540 px wide and
						// an x of 320 becomes 540.
						int totalWidth = 0;
						for (final Map<String, String> item : resultMap.get("ITEMS")) {
							if (item.get("y").equals("0")) {
								totalWidth += Integer.valueOf(item.get("width"));
							}
						}
						float ratio = (float) dm.widthPixels / totalWidth;
						if (resultMap.get("ITEMS") != null && resultMap.get("ITEMS").size() > 0) {
							// Old children are cleared on every response: subjects are asked for
							// twice on the first view, and stacked duplicates were added before.
							subjectLayout.setVisibility(View.VISIBLE);
							subjectLayout.removeAllViews();
						}
						for (final Map<String, String> item : resultMap.get("ITEMS")) {
							// Each image is placed absolutely by its top and left margins inside
							// the RelativeLayout, and the scaled floats are truncated to ints.
							float x = Integer.valueOf(item.get("x")) * ratio;
							float y = Integer.valueOf(item.get("y")) * ratio;
							float width = Integer.valueOf(item.get("width")) * ratio;
							float height = Integer.valueOf(item.get("height")) * ratio;
							ImageView iv = new ImageView(getActivity());
							RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
									(int) width, (int) height);
							p.setMargins((int) x, (int) y, 0, 0);
							iv.setLayoutParams(p);
							ImageLoaderUtil.getInstance().getImageLoader()
									.displayImage(item.get("pic"), iv);
							// A tap opens a web page through SwapHandle, built from the
							// SubjectClick action and this item's id.
							iv.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									UrlBuilder dataUrlBuilder = new UrlBuilder(getActivity());
									dataUrlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
									dataUrlBuilder.addParameter("Controller", "MSales");
									dataUrlBuilder.addParameter("action", "SubjectClick");
									dataUrlBuilder.addParameter("sid", item.get("id"));
									WebParams params = new WebParams(dataUrlBuilder.getFullUrl());
									SwapParamBean adb = new SwapParamBean("params_tag", params);
									SwapHandle.startActivity(MarketActivity.this, SwapHandle.class,
											adb);
								}
							});
							subjectLayout.addView(iv);
						}
					}
					synchronized (this) {
						tag++;
					}
				}
				break;
			case MSG_NOT_NET: // 未联网
			case MSG_TIME_OUT: // 请求超时
				goodListIsLoading = false;
				// Both adapters are cleared only for a first load or refresh and when the list
				// adapter exists; the grid adapter is created in onCreateView, so it is non-null here.
				if (marketListviewAdapter != null && index.equals("0")) {
					marketListviewAdapter.refresh(null);
					marketGridviewAdapter.refresh(null);
				}
				pullToRefreshListView.onRefreshComplete();
				addloadingfootview(false);
				if (contentProcessBar.getVisibility() == View.VISIBLE) {
					contentProcessBar.setVisibility(View.GONE);
				}
				// A tag of 0 means no header part is visible, so the empty view moves further down
				// (the 120 dimension); otherwise it sits just below the header (the 20 dimension).
				if (tag == 0) {
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerEmptyCommonView.getLayoutParams();
					lp.setMargins(
							0,
							getResources().getDimensionPixelSize(
									R.dimen.market_activity_emptyview_magintop_120), 0, 0);
					headerEmptyCommonView.setLayoutParams(lp);
				} else {
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerEmptyCommonView.getLayoutParams();
					lp.setMargins(
							0,
							getResources().getDimensionPixelSize(
									R.dimen.market_activity_emptyview_magintop_20), 0, 0);
					headerEmptyCommonView.setLayoutParams(lp);
				}
				headerEmptyCommonView.setVisibility(View.VISIBLE);
				break;

			// A catalog failure hides both the grid and its spinner; the retry callback shows the
			// spinner again while the catalog adapter is empty.
			case MSG_NOT_NET_CATA:
			case MSG_TIME_OUT_CATA:
				catelogProgress.setVisibility(View.GONE);
				categoryView.setVisibility(View.GONE);
				break;
			case MSG_NOT_NET_SUBJECT:
			case MSG_TIME_OUT_SUBJECT:
				break;
			// Posted one second after the smooth scroll starts, this jumps straight to position 0
			// so the list ends exactly at the top.
			case MSG_BACK_TO_TOP:
				pullToRefreshListView.getRefreshableView().setSelection(0);
				break;
			}
		}
	};
	private boolean toRefresh = false;
	boolean hasFootView = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// onCreateView can run more than once for the same instance. Only views whose fields are
		// still null are inflated or looked up; the rest are reused.
		dm = getResources().getDisplayMetrics();
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.market_activity, null);
		}

		if (listHeader == null) {
			listHeader = inflater.inflate(R.layout.market_activity_list_header, null);
			contentProcessBar = (InfluxProcessBar) listHeader
					.findViewById(R.id.market_activity_list_header_content_progress);
		}
		// A cached mainView may still belong to its old container, and returning a view that
		// already has a parent makes ViewGroup.addView throw IllegalStateException.
		ViewGroup parent = (ViewGroup) mainView.getParent();
		if (parent != null) {
			parent.removeView(mainView);
		}

		headerEmptyCommonView = (EmptyCommonView) listHeader
				.findViewById(R.id.market_activity_list_header_emptycommonview);
		// Retry from the empty view: reloads page 0 and re-requests each header part that is not
		// showing, taking one off tag for each.
		headerEmptyCommonView.setRefreshCallBack(new OnClickListener() {

			@Override
			public void onClick(View v) {
				index = "0";
				requsetGoodListData(index);

				// Subjects are reloaded when no image has been placed or the block is not on
				// screen.
				if (subjectLayout.getChildCount() == 0 || subjectLayout == null
						|| !subjectLayout.isShown()) {
					requsetSubject();
					if (tag <= 0) {
						tag = 0;
					} else {
						tag = tag - 1;
					}
				}
				if (categoryAdapter == null || categoryAdapter.isEmpty()) {
					requsetCategoryData();
					catelogProgress.setVisibility(View.VISIBLE);
					if (tag <= 0) {
						tag = 0;
					} else {
						tag = tag - 1;
					}
				}
				// The ad rotator hides itself on failure, so a hidden rotator is initialised
				// again.
				if (!adRotatorView.isShown()) {
					arv.initData();
					if (tag <= 0) {
						tag = 0;
					} else {
						tag = tag - 1;
					}
				}
				contentProcessBar.setVisibility(View.VISIBLE);
				headerEmptyCommonView.setVisibility(View.GONE);
			}
		});
		backToTopImage = (ImageView) mainView.findViewById(R.id.back_to_top_image);
		backToTopImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pullToRefreshListView != null) {
					pullToRefreshListView.getRefreshableView()
							.smoothScrollToPosition(0);
					// A pool task waits one second and then posts MSG_BACK_TO_TOP, so the handler
					// can snap the list to position 0.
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

					// The flag hides the button during the scroll; onScroll clears it and stops
					// both animations once item 0 is first visible.
					playBackToTopAnim = true;
					backToTopFrameAnim = (AnimationDrawable) backToTopImage.getDrawable();
					backToTopTranslateAnim = AnimationUtils.loadAnimation(getActivity(),
							R.anim.back_to_top_translate);
					backToTopImage.setAnimation(backToTopTranslateAnim);
					backToTopFrameAnim.start();
					backToTopTranslateAnim.start();
				}
			}
		});

		if (adRotatorView == null) {
			adRotatorView = listHeader.findViewById(R.id.market_activity_list_header_ad_rotator);
			ViewGroup.LayoutParams rotatorViewParams = adRotatorView.getLayoutParams();
			// Keeps a 230:640 height-to-width ratio, so a 1080 px wide screen gives (int)(230 *
			// 1080 / 640f) = 388 px.
			rotatorViewParams.height = (int) (230 * dm.widthPixels / 640f);
			adRotatorView.setLayoutParams(rotatorViewParams);
			arv = new AdRotatorView();
			arv.setOnAdDataLoadingListener(onAdLoadingListen);

			// The rotator is a fragment placed into the header container, and this happens only
			// the first time, while adRotatorView is still null.
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
			transaction
					.replace(R.id.market_activity_list_header_ad_rotator, (Fragment) arv);
			transaction.commit();
		}

		if (categoryView == null) {
			categoryView = (MarketGridView) listHeader.findViewById(R.id.market_activity_list_header_catelog);
			catelogProgress = (ProgressBar) listHeader
					.findViewById(R.id.market_activity_list_header_catelog_progress);
			// The adapter starts with the field's list; the handler later passes it each parsed
			// catalog list.
			categoryAdapter = new MarketGridCatelogAdapter(getActivity(), categoryList);
			categoryView.setAdapter(categoryAdapter);
			categoryView.setOnItemClickListener(categoryItemClickListener);
			categoryView.setVisibility(View.GONE);
			catelogProgress.setVisibility(View.VISIBLE);
			requsetCategoryData();
		}
		if (subjectLayout == null) {
			subjectLayout = (RelativeLayout) listHeader
					.findViewById(R.id.market_activity_list_header_subject);
			requsetSubject();
		}
		// Runs on every view creation, in addition to the request above on the first creation.
		requsetSubject();
		TextView sign_tv = (TextView) mainView.findViewById(R.id.market_title_sign_tv);
		sign_tv.setOnClickListener(signSlickListener);
		catelogImgbt = (ImageButton) mainView.findViewById(R.id.market_title_catelog);
		catelogImgbt.setOnClickListener(signSlickListener);
		redDotView = mainView.findViewById(R.id.market_title_catelog_dot);
		load_footview = LayoutInflater.from(getActivity()).inflate(R.layout.loading_footview, null);
		pullToRefreshListView = (PullToRefreshListView) mainView
				.findViewById(R.id.market_activity_list);
		pullToRefreshListView.setShowViewWhileRefreshing(true);
		pullToRefreshListView.setScrollEmptyView(false);
		// Each view creation starts with a new, empty grid adapter, which the handler later fills
		// or replaces.
		marketGridviewAdapter = new MarketGridviewAdapter(getActivity(),
				new ArrayList<List<Good>>(), "");
		pullToRefreshListView.setAdapter(marketGridviewAdapter);
		// dropped too, or a list-type page after the view is recreated only refreshed an adapter no list shows
		marketListviewAdapter = null;
		if (toAddListHeader) {
			pullToRefreshListView.getRefreshableView().addHeaderView(listHeader);
			toAddListHeader = false;
		}
		pullToRefreshListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView aview, int scrollState) {
				// The next page is requested only while the user drags or flings, no goods load is
				// running, the end is near and the last page was accepted. index is advanced
				// before the request so the handler checks against the new page.
				if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
					if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
							|| (scrollState == OnScrollListener.SCROLL_STATE_FLING)) {
						if (!goodListIsLoading) {
							if (toRefresh) {
								if (nextIndex - Integer.valueOf(index) == 1) {
									index = String.valueOf(nextIndex);
									requsetGoodListData(index);
									addloadingfootview(true);
								}
							}
						}
					}
				}
			}

			@Override
			public void onScroll(final AbsListView view, final int firstVisibleItem,
					final int visibleItemCount, int totalItemCount) {
				// Near the end means within 7 items of the total. For example, a total of 30 with
				// first item 20 and 4 visible gives 24 > 23, which is true.
				if ((firstVisibleItem + visibleItemCount) > (totalItemCount - 7)) {
					toRefresh = true;
				} else {
					toRefresh = false;
				}
				// A falling first item means scrolling up, and a rising one means scrolling down;
				// no change keeps the previous direction.
				if (firstVisibleItem - itemOld < 0) {
					isToTop = true;
				}
				if (firstVisibleItem - itemOld > 0) {
					isToTop = false;
				}
				// 返回顶部图标随listview滚动而显示或隐藏
				if (firstVisibleItem != 0) {
					if (playBackToTopAnim) {
						backToTopImage.setVisibility(View.GONE);
					} else {
						if (isToTop) {
							backToTopImage.setVisibility(View.VISIBLE);
						} else {
							backToTopImage.setVisibility(View.GONE);
						}
					}
				} else {
					playBackToTopAnim = false;
					backToTopImage.setVisibility(View.GONE);
					if (backToTopFrameAnim != null && backToTopTranslateAnim != null) {
						backToTopFrameAnim.stop();
						backToTopTranslateAnim.cancel();
					}
				}
				itemOld = firstVisibleItem;
			}
		});
		// While a goods load is running, the pull is ended at once. Otherwise it restarts at page
		// 0 and reloads the catalog if the grid has nothing.
		pullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (goodListIsLoading) {
					pullToRefreshListView.onRefreshComplete();
					return;
				}
				index = "0";
				requsetGoodListData(index);
				goodList.clear();
				if (categoryAdapter == null || categoryAdapter.isEmpty()) {
					requsetCategoryData();
				}

			}
		});
		// On the first creation index is "0"; on a later one the current index is sent, and the
		// page check in the handler still applies.
		contentProcessBar.setVisibility(View.VISIBLE);
		requsetGoodListData(index);

		return mainView;
	}

	/**
	 * Does nothing while a goods request is pending. The activity is read on the calling thread so
	 * the pool task never calls getActivity itself.
	 */
	private void requsetGoodListData(final String rIndex) {
		if (goodListIsLoading) {
			return;
		}
		goodListIsLoading = true;
		final FragmentActivity activity = getActivity();
		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// The flag is set on the calling thread before this task is queued, so a second
				// request cannot start while this one is pending.
				if (goodListIsLoading) {
					if (NetRequest.isNetworkConnected(activity)) {
						try {
							UrlBuilder dataUrlBuilder = new UrlBuilder(activity);
							dataUrlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
							dataUrlBuilder.addParameter("Controller", "MSales");
							dataUrlBuilder.addParameter("action", "OnSale");
							dataUrlBuilder.addParameter("index", rIndex);// 分页的页码
							dataUrlBuilder.addParameter("catalog","");//分类的id
							// The body goes into a field rather than the message, and
							// MSG_GOOD_LIST_OK tells the handler to read it.
							goodResult = NetRequest.postStringData(dataUrlBuilder);
							Message msg = new Message();
							msg.what = MSG_GOOD_LIST_OK;
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							// 请求超时
							Message msg = new Message();
							msg.what = MSG_TIME_OUT;
							handler.sendMessage(msg);
						}
					} else {
						// 未联网
						Message msg = new Message();
						msg.what = MSG_NOT_NET;
						handler.sendMessage(msg);
					}
				}

			}
		});
	}

	/**
	 * The grid is shown before the result arrives, and a failure message hides it again.
	 */
	private void requsetCategoryData() {
		categoryView.setVisibility(View.VISIBLE);
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (NetRequest.isNetworkConnected(getActivity())) {
					String data = null;
					try {
						UrlBuilder dataUrlBuilder = new UrlBuilder(getActivity());
						dataUrlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
						dataUrlBuilder.addParameter("Controller", "MSales");
						dataUrlBuilder.addParameter("action", "Catalog");
						data = NetRequest.postStringData(dataUrlBuilder);
						Message msg = new Message();
						msg.what = MSG_CATEGORY_OK;
						msg.obj = data;
						handler.sendMessage(msg);
					} catch (Exception e) {
						// 请求超时
						e.printStackTrace();
						Message msg = new Message();
						msg.what = MSG_TIME_OUT_CATA;
						handler.sendMessage(msg);
					}
				} else {
					// 未联网
					Message msg = new Message();
					msg.what = MSG_NOT_NET_CATA;
					handler.sendMessage(msg);
				}

			}
		});
	}

	/**
	 * One listener serves both title buttons and tells them apart by view id: the catalog button
	 * opens the gold store and the sign text opens sign-in.
	 */
	OnClickListener signSlickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.market_title_catelog:
				SwapHandle.startActivity(MarketActivity.this, GoldStoreActivity.class);
				break;
			case R.id.market_title_sign_tv:
				SwapHandle.startActivity(MarketActivity.this, UserSigninActivity.class);
				break;
			}
		}
	};

	/**
	 * Same shape as the catalog request, with the body in msg.obj; the handler ignores both
	 * failure codes.
	 */
	private void requsetSubject() {
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (NetRequest.isNetworkConnected(getActivity())) {
					String data = null;
					try {
						UrlBuilder dataUrlBuilder = new UrlBuilder(getActivity());
						dataUrlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
						dataUrlBuilder.addParameter("Controller", "MSales");
						dataUrlBuilder.addParameter("action", "Subject");
						data = NetRequest.postStringData(dataUrlBuilder);
						Message msg = new Message();
						msg.what = MSG_SUBJECT_OK;
						msg.obj = data;
						handler.sendMessage(msg);
					} catch (Exception e) {
						// 请求超时
						e.printStackTrace();
						Message msg = new Message();
						msg.what = MSG_TIME_OUT_SUBJECT;
						handler.sendMessage(msg);
					}
				} else {
					// 未联网
					Message msg = new Message();
					msg.what = MSG_NOT_NET_SUBJECT;
					handler.sendMessage(msg);
				}

			}
		});
	}

	/**
	 * A catalog item of type "1" opens the full catalog screen. Any other item is turned into a
	 * hash map and passed under "param_cate" to the category screen.
	 */
	AdapterView.OnItemClickListener categoryItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			AbsListView asbview = (AbsListView) parent;
			Catelog catelog = (Catelog) asbview.getItemAtPosition(position);
			if (catelog != null) {
				if (catelog.getType().equals("1")) {
					SwapHandle.startActivity(MarketActivity.this, CatelogActivity.class);
				} else {
					SwapParamBean adb = new SwapParamBean("param_cate",
							ExtensionUtils.BeanToHashMap(catelog));
					SwapHandle.startActivity(MarketActivity.this, MarketCatelogActivity.class, adb);
				}
			}
		}
	};

	/**
	 * The footer is added at most once and tracked through hasFootView. An empty goodList always
	 * removes it, whatever the argument, so no loading footer shows under an empty list.
	 */
	void addloadingfootview(boolean shouldVisible) {
		if (null == goodList || goodList.size() == 0) {
			if (hasFootView) {
				pullToRefreshListView.getRefreshableView().removeFooterView(load_footview);
				hasFootView = false;
			}
		} else {
			if (shouldVisible) {
				if (!hasFootView) {
					pullToRefreshListView.getRefreshableView().addFooterView(load_footview);
					hasFootView = true;
				}
			} else {
				if (hasFootView) {
					pullToRefreshListView.getRefreshableView().removeFooterView(load_footview);
					hasFootView = false;
				}
			}
		}
	}

	/**
	 * A loaded ad shows the rotator and counts toward tag. A failure hides it without counting, so
	 * the retry callback later initialises it again.
	 */
	OnAdDataLoadingListener onAdLoadingListen = new OnAdDataLoadingListener() {

		@Override
		public void onAdDataLoadedSuccess(ViewPager vp) {
			adRotatorView.setVisibility(View.VISIBLE);
			synchronized (this) {
				tag++;
			}
		}

		@Override
		public void onAdDataLoadedFailure() {
			adRotatorView.setVisibility(View.GONE);
		}
	};

	/**
	 * The red dot is refreshed on each resume: it is hidden when User.hasGoldLottery returns true
	 * and shown otherwise.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (User.hasGoldLottery(getActivity())) {
			redDotView.setVisibility(View.GONE);
		} else {
			redDotView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

	}

}
