/*
 * Shows a gold-coin gift store: a pull-to-refresh list whose header holds one hot gift and three
 * recently listed gifts, with the remaining gifts below in rows of two. Every network call goes
 * through requestData, which sends a POST on a pool thread and posts the reply string to the
 * handler under a message code; the handler parses the JSON and updates views on the main thread.
 * Exchanging a gift takes two round trips: a CheckOrder request whose reply opens a confirm
 * dialog, then an Order request whose success reply opens the success screen with clickGoods. For
 * a logged-in user, a once-a-day Entry request may open a gold-added screen.
 * goldGoodsListIsLoading stops list requests from overlapping.
 */
package io.influx.app.watermelondiscount;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.app.watermelondiscount.adapter.GoldStoreListAdapter;
import io.influx.app.watermelondiscount.model.GoldGoods;
import io.influx.app.watermelondiscount.model.User;
import io.influx.app.watermelondiscount.model.UserInfo;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.app.watermelondiscount.view.EmptyCommonView;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.influxbase.BaseUser;
import io.influx.library.influxbase.BaseWarnLogInDialog;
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
import java.util.HashMap;
import java.util.List;

/**
 * 积分商城
 */
public class GoldStoreActivity extends BaseActivity implements SwapDeclare {

	/**
	 * Message codes passed to requestData so each reply reaches its matching case below;
	 * MSG_NOT_NET and MSG_TIME_OUT come from requestData's failure paths, whichever request
	 * failed.
	 */
	private static final int MSG_BACK_TO_TOP = 5;

	private static final int MSG_CHECK_CAN_EXCHANGE = 6;

	private static final int MSG_GOLD_GOODS_EXCHANGE = 7;

	private static final int MSG_GOLD_GOODS_INFO = 4;

	private static final int MSG_GOLD_LOTTERY = 3;

	private static final int MSG_NOT_NET = 1;

	private static final int MSG_TIME_OUT = 2;
	/**
	 * 返回顶部动画
	 */
	private AnimationDrawable backToTopFrameAnim;
	/**
	 * 返回顶部按钮
	 */
	private ImageView backToTopImage;
	/**
	 * 返回顶部动画
	 */
	private Animation backToTopTranslateAnim;
	/**
	 * 返回按钮
	 */
	private ImageButton buttonBack;
	/**
	 * 说明按钮
	 */
	private TextView buttonExplain;
	/**
	 * 兑换礼品记录
	 */
	private GoldGoods clickGoods;
	/**
	 * 错误信息显示视图
	 */
	private EmptyCommonView emptyView;
	/**
	 * 基础兑换按钮
	 */
	private Button exchange;
	/**
	 * 商品列表适配器
	 */
	private GoldStoreListAdapter goldStoreListAdapter;
	/**
	 * 热门礼品——金币
	 */
	private TextView hotGold;
	/**
	 * 热门礼品——数据
	 */
	private GoldGoods hotGoods;
	/**
	 * 热门礼品——标题
	 */
	private TextView hotTitle;
	/**
	 * 热门礼品——需兑换值
	 */
	private TextView hotValue;
	/**
	 * 近期上架礼品——图片
	 */
	private ImageView imageView1;
	/**
	 * 近期上架礼品——图片
	 */
	private ImageView imageView2;
	/**
	 * 近期上架礼品——图片
	 */
	private ImageView imageView3;
	/**
	 * 热门礼品——图片
	 */
	private ImageView imageViewHot;
	/**
	 * 商品列表头部布局
	 */
	private View listHeader;
	/**
	 * 加载列表底部
	 */
	private View load_footview;
	/**
	 * 活动主要布局
	 */
	private View mainView;
	/**
	 * 列表
	 */
	private PullToRefreshListView moreGoodsListView;
	/**
	 * 近期上架礼品——金币
	 */
	private TextView newsGold1;
	/**
	 * 近期上架礼品——金币
	 */
	private TextView newsGold2;
	/**
	 * 近期上架礼品——金币
	 */
	private TextView newsGold3;
	/**
	 * 近期上架礼品——数据
	 */
	private GoldGoods newsGoods1;
	/**
	 * 近期上架礼品——数据
	 */
	private GoldGoods newsGoods2;
	/**
	 * 近期上架礼品——数据
	 */
	private GoldGoods newsGoods3;
	/**
	 * 近期上架礼品——标题
	 */
	private TextView newsTitle1;
	/**
	 * 近期上架礼品——标题
	 */
	private TextView newsTitle2;
	/**
	 * 近期上架礼品——标题
	 */
	private TextView newsTitle3;
	/**
	 * 近期上架礼品——需兑换值
	 */
	private TextView newsValue1;
	/**
	 * 近期上架礼品——需兑换值
	 */
	private TextView newsValue2;
	/**
	 * 近期上架礼品——需兑换值
	 */
	private TextView newsValue3;
	/**
	 * 动画过程条
	 */
	private InfluxProcessBar processBar;
	/**
	 * 用户信息
	 */
	private UserInfo userInfo;
	/**
	 * 是否正在抽积分
	 */
	private boolean isGoldLottery = false;
	/**
	 * 是否播放返回顶部动画
	 */
	private boolean playBackToTopAnim = false;
	/**
	 * 记录上次第一个可见项的位置
	 */
	private int itemOld = 0;
	/**
	 * 判断是否滑动到上方
	 */
	private boolean isToTop = false;
	/**
	 * 判断到否该刷新页面
	 */
	private boolean toRefresh = false;
	/**
	 * 商品列表是否正在加载数据
	 */
	private boolean goldGoodsListIsLoading = false;
	/**
	 * 商品列表数据
	 */
	private List<List<GoldGoods>> goldGoodsList = new ArrayList<List<GoldGoods>>();
	/**
	 * 商品ID
	 */
	private String goldGoodsId = "";
	/**
	 * 金币余额
	 */
	private String goldBalance = "";

	/**
	 * 是否已添加底部加载视图
	 */
	private boolean hasFootView = false;

	/**
	 * Built in a field initializer while the activity is constructed on the main thread, so the
	 * no-argument Handler binds to the main looper and every case runs on the UI thread, letting
	 * replies from pool threads touch views.
	 */
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Both failure codes show the error view for any failed request, including a lottery,
			// exchange check or order request, because loadingFailure hides the list as well.
			case MSG_NOT_NET:// 没网
				loadingFailure();
				break;

			case MSG_TIME_OUT:// 超时
				loadingFailure();
				break;
			case MSG_GOLD_LOTTERY:// 抽积分
				String goldLotteryJson = (String) msg.obj;
				System.out.println(new StringBuilder("json").append(goldLotteryJson).toString());
				if (goldLotteryJson != null && !goldLotteryJson.equals("")) {
					// Only replies that start like a JSON object or array are parsed; any other
					// text is dropped without feedback.
					if (goldLotteryJson.startsWith("{") || goldLotteryJson.startsWith("[")) {
						HashMap<String, String> goldLotteryMap = JsonUtils.getGson().fromJson(goldLotteryJson,
								new TypeToken<HashMap<String, String>>() {
								}.getType());
						String tips = goldLotteryMap.get("tips");
						String goldLotteryMsg = goldLotteryMap.get("msg");

						// The lottery time is recorded for any parseable reply, whatever tips
						// holds.
						User.updateGoldLotteryTime(getApplicationContext());

						// The gold-added screen opens only when tips is "1" and popup_gold is
						// non-blank; popup_button may be null and is passed on as is.
						if (tips != null && tips.equals("1")) {
							String popupGold = goldLotteryMap.get("popup_gold");
							String popupButton = goldLotteryMap.get("popup_button");
							if (popupGold != null && !popupGold.trim().equals("")) {
								SwapParamBean spb1 = new SwapParamBean("gold_prompt", popupGold);
								SwapParamBean spb2 = new SwapParamBean("gold_button", popupButton);
								SwapParamBean spb3 = new SwapParamBean("anim_type", 1);
								SwapHandle.startActivity(GoldStoreActivity.this, GoldAddSuccessActivity.class, spb1,
										spb2, spb3);
							}
						}
					}
				}
				break;
			case MSG_GOLD_GOODS_INFO:// 商品列表数据

				// Cleared before parsing so that requestGoodsInfo can start again once this reply
				// has been handled, whatever it contains.
				goldGoodsListIsLoading = false;

				String goldGoodsJson = (String) msg.obj;
				if (goldGoodsJson != null && !goldGoodsJson.equals("")) {
					if (goldGoodsJson.startsWith("{") || goldGoodsJson.startsWith("[")) {
						HashMap<String, List<GoldGoods>> goldGoodsMap = JsonUtils.getGson().fromJson(goldGoodsJson,
								new TypeToken<HashMap<String, List<GoldGoods>>>() {
								}.getType());

						List<GoldGoods> hotList = goldGoodsMap.get("HOT");
						List<GoldGoods> newList = goldGoodsMap.get("NEW");
						List<GoldGoods> moreList = goldGoodsMap.get("MORE");

						// Only the first HOT item is shown; an empty HOT list leaves the slot as it was.
						if (hotList != null && !hotList.isEmpty()) {

							hotGoods = hotList.get(0);

							ImageLoaderUtil.getInstance().getImageLoader().displayImage(hotGoods.getPic(), imageViewHot,
									ImageLoaderUtil.getInstance().getOptioin(R.drawable.defaultimage_2x, 0, 0));
							hotTitle.setText(hotGoods.getName());
							hotGold.setText(hotGoods.getGold());
							hotValue.setText(hotGoods.getPrice());
						}
						// The three recent slots are filled only when NEW has at least three
						// items; with fewer, all three keep their earlier views and data, which
						// are null goods before the first good reply.
						if (newList != null && newList.size() >= 3) {
							newsGoods1 = newList.get(0);
							ImageLoaderUtil.getInstance().getImageLoader().displayImage(newsGoods1.getPic(), imageView1,
									ImageLoaderUtil.getInstance().getOptioin(R.drawable.defaultimage_2x, 0, 0));
							newsTitle1.setText(newsGoods1.getName());
							newsGold1.setText(newsGoods1.getGold());
							newsValue1.setText(newsGoods1.getPrice());

							newsGoods2 = newList.get(1);
							ImageLoaderUtil.getInstance().getImageLoader().displayImage(newsGoods2.getPic(), imageView2,
									ImageLoaderUtil.getInstance().getOptioin(R.drawable.defaultimage_2x, 0, 0));
							newsTitle2.setText(newsGoods2.getName());
							newsGold2.setText(newsGoods2.getGold());
							newsValue2.setText(newsGoods2.getPrice());

							newsGoods3 = newList.get(2);
							ImageLoaderUtil.getInstance().getImageLoader().displayImage(newsGoods3.getPic(), imageView3,
									ImageLoaderUtil.getInstance().getOptioin(R.drawable.defaultimage_2x, 0, 0));
							newsTitle3.setText(newsGoods3.getName());
							newsGold3.setText(newsGoods3.getGold());
							newsValue3.setText(newsGoods3.getPrice());
						}
						// MORE items are grouped two per row for the adapter, an odd last item in a
						// row of its own. For example, 5 items give 2 rows of 2 and 1 row of 1.
						if (moreList != null && moreList.size() != 0) {
							List<List<GoldGoods>> moreGoods = new ArrayList<List<GoldGoods>>();
							List<GoldGoods> moreGoodsItem = new ArrayList<GoldGoods>();
							for (GoldGoods goodsItem : moreList) {
								moreGoodsItem.add(goodsItem);

								if (moreGoodsItem.size() == 2) {
									moreGoods.add(moreGoodsItem);
									moreGoodsItem = new ArrayList<GoldGoods>();
								}
							}
							if (!moreGoodsItem.isEmpty()) {
								moreGoods.add(moreGoodsItem);
							}

							// The grouped rows replace the previous list as a whole; an absent or
							// empty MORE list leaves the earlier rows in place.
							goldGoodsList.clear();
							goldGoodsList = moreGoods;

							// onCreate already created the adapter, so the refresh branch is the
							// one taken here.
							if (goldStoreListAdapter == null) {
								goldStoreListAdapter = new GoldStoreListAdapter(GoldStoreActivity.this, goldGoodsList);
							} else {
								goldStoreListAdapter.refresh(goldGoodsList);
							}
						}

					}
				}
				// These three steps run for every list reply, even an unparseable one, so the
				// spinner gives way to the list and the pull indicator stops.
				loadingData(false);

				moreGoodsListView.onRefreshComplete();

				addloadingfootview(false);

				break;
			case MSG_BACK_TO_TOP:
				// Posted about one second after the smooth scroll starts, this jumps straight to
				// row 0 so the list ends at the top even if the smooth scroll stopped short.
				moreGoodsListView.getRefreshableView().setSelection(0);
				break;

			case MSG_CHECK_CAN_EXCHANGE:
				String canExchangeResultJson = (String) msg.obj;
				if (canExchangeResultJson != null && !canExchangeResultJson.equals("")) {
					if (canExchangeResultJson.startsWith("{") || canExchangeResultJson.startsWith("[")) {
						HashMap<String, String> canExchangeResultMap = JsonUtils.getGson()
								.fromJson(canExchangeResultJson, new TypeToken<HashMap<String, String>>() {
								}.getType());
						String result = canExchangeResultMap.get("result");
						// result "1" means the gift can be exchanged; after_gold and later_gold
						// must be integer strings, because Integer.parseInt throws
						// NumberFormatException on anything else.
						if (result != null && result.equals("1")) {
							final String afterGold = canExchangeResultMap.get("after_gold");
							final String laterGold = canExchangeResultMap.get("later_gold");

							String str = getResources().getString(R.string.gold_store_activity_gold_exchange_tip,
									Integer.parseInt(afterGold), Integer.parseInt(laterGold));

							final BaseWarnLogInDialog dialog = new BaseWarnLogInDialog(GoldStoreActivity.this);
							dialog.show();
							dialog.setTitle("温馨提示");
							dialog.setContentText(Html.fromHtml(str));
							dialog.setCancelText("取消");
							dialog.setDoneText("兑换");
							dialog.setDoneOnclick(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// later_gold is kept before the Order request so that the
									// success case can write it into the cached user info as the
									// new balance.
									goldBalance = laterGold;
									UrlBuilder urlBuilder = new UrlBuilder(GoldStoreActivity.this);
									urlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
									urlBuilder.addParameter("Controller", "PGoldMall");
									urlBuilder.addParameter("action", "Order");
									// goldGoodsId was set by exchange before the check request, so
									// the order names the same gift that was checked.
									urlBuilder.addParameter("id", goldGoodsId);
									urlBuilder.addEncryption();

									requestData(urlBuilder, MSG_GOLD_GOODS_EXCHANGE);

									dialog.dismiss();
								}
							});

						}

						// For result "0", status picks the text and the done action: "0" and "1"
						// show msg, "2" shows a not-enough-gold text built from gold. The done
						// button then opens profile editing, address entry or the gold help page.
						// Any other status shows a dialog with no content set, whose done button
						// only dismisses it.
						if (result != null && result.equals("0")) {

							final String resultMsg = canExchangeResultMap.get("msg");
							final String resultLabel = canExchangeResultMap.get("label");
							final String resultStatus = canExchangeResultMap.get("status");

							if (resultStatus != null) {
								final BaseWarnLogInDialog dialog = new BaseWarnLogInDialog(GoldStoreActivity.this);
								dialog.show();
								dialog.setTitle("温馨提示");
								if (resultStatus.equals("1") || resultStatus.equals("0")) {
									dialog.setContentText(resultMsg);
								} else if (resultStatus.equals("2")) {
									String resultGold = canExchangeResultMap.get("gold");
									dialog.setContentText(Html.fromHtml(getResources().getString(
											R.string.gold_store_activity_gold_not_enough,
											Integer.parseInt(resultGold))));
								}
								dialog.setCancelText("取消");
								dialog.setDoneText(resultLabel);

								dialog.setDoneOnclick(new OnClickListener() {

									@Override
									public void onClick(View v) {
										if (resultStatus.equals("0")) {
											SwapHandle.startActivity(GoldStoreActivity.this,
													UserInfoChangeActivity.class);
										}
										if (resultStatus.equals("1")) {
											SwapHandle.startActivity(GoldStoreActivity.this, UserAddressActivity.class);

										} else if (resultStatus.equals("2")) {
											// The help page is opened through SwapHandle with a
											// WebParams holding the full PMobile GoldHelp URL and
											// a title under params_tag.
											UrlBuilder u = new UrlBuilder(GoldStoreActivity.this);
											u.setRequestUrl(AppUtils.getAppRequestUrl());
											u.addParameter("Controller", "PMobile");
											u.addParameter("action", "GoldHelp");
											u.addParameter("iswap", "1");
											WebParams params = new WebParams(u.getFullUrl());
											params.setTitle(getString(R.string.user_signin_gold_detail));
											SwapParamBean adb = new SwapParamBean("params_tag", params);
											SwapHandle.startActivity(GoldStoreActivity.this, SwapHandle.class, adb);
										}
										dialog.dismiss();
									}
								});
							}
						}

					}
				}
				break;

			case MSG_GOLD_GOODS_EXCHANGE:
				String exchangeResultJson = (String) msg.obj;
				if (exchangeResultJson != null && !exchangeResultJson.equals("")) {
					if (exchangeResultJson.startsWith("{") || exchangeResultJson.startsWith("[")) {
						HashMap<String, String> exchangeResultMap = JsonUtils.getGson().fromJson(exchangeResultJson,
								new TypeToken<HashMap<String, String>>() {
								}.getType());
						String result = exchangeResultMap.get("result");
						String resultMsg = exchangeResultMap.get("msg");
						String roundGold = exchangeResultMap.get("round_gold");

						// On success the cached balance becomes the later_gold captured in the
						// confirm click, and the success screen gets the clicked gift and
						// round_gold.
						if (result != null && result.equals("1")) {
							User.getUserInfos().setGold(goldBalance);
							SwapParamBean adb = new SwapParamBean("GOLD_PARAMS", clickGoods);
							SwapParamBean adb2 = new SwapParamBean("ROUND_GOLD_PARAMS", roundGold);

							SwapHandle.startActivity(GoldStoreActivity.this, GoldStoreExchangeSuccessActivity.class,
									adb, adb2);
						} else if (result != null && result.equals("0") && resultMsg != null) {
							final BaseWarnLogInDialog dialog = new BaseWarnLogInDialog(GoldStoreActivity.this);

							dialog.show();
							dialog.setTitle("温馨提示");
							dialog.setContentText(resultMsg);
							dialog.setCancelText("取消");
							dialog.setDoneText("知道了");
							dialog.setDoneOnclick(new OnClickListener() {

								@Override
								public void onClick(View v) {

									dialog.dismiss();
								}
							});

						}

					}
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The root is inflated here and kept in mainView so later lookups can search it; the list
		// header is inflated separately and attached to the inner ListView.
		mainView = getLayoutInflater().inflate(R.layout.gold_store_activity, null);
		this.setContentView(mainView);

		initTitleBar();
		load_footview = getLayoutInflater().inflate(R.layout.loading_footview, null);
		moreGoodsListView = (PullToRefreshListView) findViewById(R.id.gold_store_activity_lv);

		backToTopImage = (ImageView) mainView.findViewById(R.id.back_to_top_image);

		listHeader = getLayoutInflater().inflate(R.layout.gold_store_activity_header, null);
		processBar = (InfluxProcessBar) mainView.findViewById(R.id.gold_store_activity_header_loadingpgbar);
		emptyView = (EmptyCommonView) mainView.findViewById(R.id.gold_store_activity_header_empty_view);
		// Retrying from the error view shows the spinner again and repeats only the list request,
		// not the lottery request.
		emptyView.setRefreshCallBack(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingData(true);
				requestGoodsInfo();
				emptyView.setVisibility(View.GONE);

			}
		});

		// The spinner stays up until the first list reply reaches MSG_GOLD_GOODS_INFO or a failure
		// code arrives.
		loadingData(true);

		/********************************* 商品列表适配器 *******************************************/
		goldStoreListAdapter = new GoldStoreListAdapter(GoldStoreActivity.this, new ArrayList<List<GoldGoods>>());

		// An empty adapter is set up front, so the handler only ever refreshes it with new rows.
		moreGoodsListView.setAdapter(goldStoreListAdapter);

		if (User.getUserInfos() != null) {
			userInfo = User.getUserInfos();
		}

		moreGoodsListView.getRefreshableView().addHeaderView(listHeader);
		// 返回顶部
		backToTopImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (moreGoodsListView != null) {

					// Starts a smooth scroll, then a pool thread waits one second and posts
					// MSG_BACK_TO_TOP to snap to row 0.
					moreGoodsListView.getRefreshableView().smoothScrollToPosition(0);
					ThreadPoolUtils.getInstance().execute(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(1 * 1000);
								Message msg = new Message();
								msg.what = MSG_BACK_TO_TOP;
								handler.sendMessage(msg);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						}
					});

					// While playBackToTopAnim is set, onScroll keeps the button hidden; reaching
					// row 0 clears it and stops both animations.
					playBackToTopAnim = true;
					// The cast needs the button's drawable to be an AnimationDrawable; any other
					// drawable throws ClassCastException here.
					backToTopFrameAnim = (AnimationDrawable) backToTopImage.getDrawable();
					backToTopTranslateAnim = AnimationUtils.loadAnimation(GoldStoreActivity.this,
							R.anim.back_to_top_translate);
					backToTopImage.setAnimation(backToTopTranslateAnim);

					backToTopFrameAnim.start();
					backToTopTranslateAnim.start();
				}

			}
		});

		moreGoodsListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_FLING: /* 当用户由于之前划动屏幕并抬起手指, 屏幕产生惯性滑动时 */
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: /* 用户手指触摸屏幕滚动时 */
					if (!goldGoodsListIsLoading) {

					}
					break;
				case OnScrollListener.SCROLL_STATE_IDLE: /* 当屏幕停止滚动时 */
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// toRefresh is true when fewer than seven rows lie below the visible window; e.g.
				// first 10, visible 5, total 20: 15 > 13, so true.
				if (firstVisibleItem + visibleItemCount > totalItemCount - 7) {
					toRefresh = true;
				} else {
					toRefresh = false;
				}

				// 判断上下方向
				if (firstVisibleItem - itemOld < 0) { // 滑动到上方
					// Direction is found by comparing with the first visible index from the last
					// callback: a smaller index means moving up, a larger one means moving down,
					// and an equal one keeps the previous direction.
					isToTop = true;
				}
				if (firstVisibleItem - itemOld > 0) { // 滑动到下方
					isToTop = false;
				}
				// Away from the top, the button shows only while moving up and no back-to-top
				// animation is running.
				if (firstVisibleItem != 0) {
					if (playBackToTopAnim) {
						backToTopImage.setVisibility(View.GONE);
					} else if (isToTop) {
						backToTopImage.setVisibility(View.VISIBLE);
					} else {
						backToTopImage.setVisibility(View.GONE);
					}

				} else {

					// At row 0 the button is hidden and any running animation is stopped, and
					// clearing playBackToTopAnim lets the next upward scroll show the button
					// again.
					playBackToTopAnim = false;
					backToTopImage.setVisibility(View.GONE);
					if (backToTopFrameAnim != null && backToTopTranslateAnim != null) {
						backToTopFrameAnim.stop();
						backToTopTranslateAnim.cancel();
					}
				}
				// Saved for the direction test in the next callback.
				itemOld = firstVisibleItem;

			}
		});
		/*************** 刷新处理 ****************/
		moreGoodsListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			/** 刷新 */
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull calls requestGoodsInfo; if a list request is already running nothing new
				// is sent, and the running reply's handler case stops the pull indicator.
				requestGoodsInfo();
			}

		});
		// Replies are handled on the main thread only after onCreate returns, so the header views
		// are bound before any list reply fills them.
		initGoldLottery();
		initHeaderView();
		requestGoodsInfo();
	}

	/**
	 * 请求商品信息
	 */
	private void requestGoodsInfo() {
		// Skipped while a list request is outstanding; the flag is cleared by the
		// MSG_GOLD_GOODS_INFO case or by loadingFailure. Unlike Entry, CheckOrder and Order, this
		// request is sent without addEncryption.
		if (!goldGoodsListIsLoading) {
			UrlBuilder urlBuilder = new UrlBuilder(GoldStoreActivity.this);
			urlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
			urlBuilder.addParameter("Controller", "PGoldMall");
			urlBuilder.addParameter("action", "List");
			goldGoodsListIsLoading = true;
			requestData(urlBuilder, MSG_GOLD_GOODS_INFO);
		}
	}

	private void initTitleBar() {
		/** 标题栏部分 **/
		buttonBack = (ImageButton) findViewById(R.id.gold_store_activity_back_bt);
		buttonExplain = (TextView) findViewById(R.id.gold_store_activity_explain_text);

		buttonBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GoldStoreActivity.this.finish();
			}
		});

		buttonExplain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SwapHandle.startActivity(GoldStoreActivity.this, GoldOfMineActivity.class);
			}
		});

	}

	// 抽积分——当天首次打开时请求
	private void initGoldLottery() {
		// Sent only for a logged-in user when User.hasGoldLottery returns false; the lottery time
		// is recorded later, when the Entry reply is parsed, not here.
		if (BaseUser.isLogin(this)) {
			// 判断当天是否第一次打开
			if (User.hasGoldLottery(getApplicationContext())) {
				System.out.println("今天不是第一次打开");
			} else {
				System.out.println("今天第一次打开");
				UrlBuilder urlBuilder = new UrlBuilder(GoldStoreActivity.this);
				urlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
				urlBuilder.addParameter("Controller", "PGoldMall");
				urlBuilder.addParameter("action", "Entry");
				urlBuilder.addEncryption();
				requestData(urlBuilder, MSG_GOLD_LOTTERY);
			}
		}
	}

	/**
	 * 在线程池中请求数据，结果通过 handler 发送
	 * 
	 * @param urlBuilder
	 * @param msgWhat
	 */
	private void requestData(final UrlBuilder urlBuilder, final int msgWhat) {
		// The network check and POST run on a pool thread, and each run posts one handler message:
		// the reply under msgWhat, MSG_TIME_OUT on any exception, or MSG_NOT_NET when offline. The
		// reply string may be null, which every handler case checks.
		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				if (NetRequest.isNetworkConnected(GoldStoreActivity.this)) {
					try {
						String data = null;

						data = NetRequest.postStringData(urlBuilder);

						Message msg = new Message();
						msg.what = msgWhat;
						msg.obj = data;

						// The list flag is set by requestGoodsInfo before sending; the handler
						// clears it when the reply arrives.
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
	 * 初始化表头
	 */
	private void initHeaderView() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int margin_12dp = getResources().getDimensionPixelSize(R.dimen.gold_store_listview_header_margin_12);
		int margin_10dp = getResources().getDimensionPixelSize(R.dimen.gold_store_listview_header_margin_10);

		imageViewHot = (ImageView) listHeader.findViewById(R.id.gold_store_hot_img);
		imageView1 = (ImageView) listHeader.findViewById(R.id.gold_store_putaway_lately_img_1);
		imageView2 = (ImageView) listHeader.findViewById(R.id.gold_store_putaway_lately_img_2);
		imageView3 = (ImageView) listHeader.findViewById(R.id.gold_store_putaway_lately_img_3);

		hotTitle = (TextView) listHeader.findViewById(R.id.gold_store_hot_title);
		hotGold = (TextView) listHeader.findViewById(R.id.gold_store_hot_gold);
		hotValue = (TextView) listHeader.findViewById(R.id.gold_store_hot_value);
		newsTitle1 = (TextView) listHeader.findViewById(R.id.gold_store_putaway_lately_title_1);
		newsGold1 = (TextView) listHeader.findViewById(R.id.gold_store_putaway_lately_gold_1);
		newsValue1 = (TextView) listHeader.findViewById(R.id.gold_store_putaway_lately_value_1);
		newsTitle2 = (TextView) listHeader.findViewById(R.id.gold_store_putaway_lately_title_2);
		newsGold2 = (TextView) listHeader.findViewById(R.id.gold_store_putaway_lately_gold_2);
		newsValue2 = (TextView) listHeader.findViewById(R.id.gold_store_putaway_lately_value_2);
		newsTitle3 = (TextView) listHeader.findViewById(R.id.gold_store_putaway_lately_title_3);
		newsGold3 = (TextView) listHeader.findViewById(R.id.gold_store_putaway_lately_gold_3);
		newsValue3 = (TextView) listHeader.findViewById(R.id.gold_store_putaway_lately_value_3);

		Button buttonHot = (Button) listHeader.findViewById(R.id.gold_store_hot_exchange);
		Button button1 = (Button) listHeader.findViewById(R.id.gold_store_putaway_lately_exchange_1);
		Button button2 = (Button) listHeader.findViewById(R.id.gold_store_putaway_lately_exchange_2);
		Button button3 = (Button) listHeader.findViewById(R.id.gold_store_putaway_lately_exchange_3);

		buttonHot.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// exchange runs before clickGoods is set, but the CheckOrder and Order replies
				// arrive later on the main thread, so clickGoods already holds the clicked gift
				// when the success screen reads it.
				exchange(hotGoods);
				clickGoods = hotGoods;
			}
		});

		button1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exchange(newsGoods1);
				clickGoods = newsGoods1;
			}
		});
		button2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exchange(newsGoods2);
				clickGoods = newsGoods2;
			}
		});
		button3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exchange(newsGoods3);
				clickGoods = newsGoods3;
			}
		});

		// Three recent-gift images share one row: screen width minus four 12dp margins and one
		// 10dp margin, divided by three. E.g. 1080px wide with 36px and 30px margins: (1080 - 144
		// - 30) / 3 = 302px each.
		int imageSize = (dm.widthPixels - margin_12dp * 4 - margin_10dp) / 3;

		LayoutParams lp = imageView1.getLayoutParams();
		lp.width = imageSize;
		lp.height = imageSize;

		LayoutParams lp2 = button1.getLayoutParams();
		lp2.width = imageSize;

		// imageView2 and imageView3 both get lp3, already sized square; only button1 has its width
		// changed here.
		LayoutParams lp3 = imageView2.getLayoutParams();
		lp3.width = imageSize;
		lp3.height = imageSize;

		imageView1.setLayoutParams(lp);
		button1.setLayoutParams(lp2);

		imageView2.setLayoutParams(lp3);
		imageView3.setLayoutParams(lp3);

	}

	/**
	 * 兑换
	 * 
	 * @param goldGoods
	 */
	private void exchange(GoldGoods goldGoods) {
		// Without login, a prompt's done button opens the login screen. Otherwise the gift id is
		// kept for the later Order request and a CheckOrder request is sent. A null gift, such as
		// a slot not yet loaded, sends nothing.
		if (!BaseUser.isLogin(GoldStoreActivity.this)) {
			final BaseWarnLogInDialog dialog = new BaseWarnLogInDialog(GoldStoreActivity.this);
			dialog.show();
			dialog.setDoneOnclick(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SwapHandle.startActivity(GoldStoreActivity.this, UserLoginActivity.class);
					dialog.cancel();
				}
			});
		} else {
			if (goldGoods != null) {
				goldGoodsId = goldGoods.getId();
				requestExchange(goldGoodsId);
			}
		}
	}

	/**
	 * 切换加载中与内容显示
	 * 
	 * @param isLoading
	 */
	private void loadingData(Boolean isLoading) {
		// Switches between the spinner and the list; both states hide the error view, and the
		// back-to-top button is shown together with the list.
		if (isLoading) {
			moreGoodsListView.setVisibility(View.GONE);
			backToTopImage.setVisibility(View.GONE);
			processBar.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);

		} else {
			moreGoodsListView.setVisibility(View.VISIBLE);
			backToTopImage.setVisibility(View.VISIBLE);
			processBar.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * 错误显示
	 */
	private void loadingFailure() {
		// Besides showing the error view, this stops the pull indicator and clears the list flag,
		// so a retry or a pull can send a new list request.
		moreGoodsListView.setVisibility(View.GONE);
		backToTopImage.setVisibility(View.GONE);
		processBar.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		moreGoodsListView.onRefreshComplete();
		goldGoodsListIsLoading = false;
	}

	/**
	 * 判断是否加载底部
	 * 
	 * @param shouldVisible
	 */
	private void addloadingfootview(boolean shouldVisible) {
		// hasFootView tracks whether load_footview is attached, so the footer is added at most
		// once and removed only when present; an empty list always removes it.
		if (goldGoodsList != null && goldGoodsList.size() != 0) {
			if (shouldVisible) {
				if (!hasFootView) {
					moreGoodsListView.getRefreshableView().addFooterView(load_footview);
					hasFootView = true;
				}
			} else {
				if (hasFootView) {
					moreGoodsListView.getRefreshableView().removeFooterView(load_footview);
					hasFootView = false;
				}
			}
		} else {
			if (hasFootView) {
				moreGoodsListView.getRefreshableView().removeFooterView(load_footview);
				hasFootView = false;
			}
		}
	}

	/**
	 * 请求兑换礼品
	 * 
	 * @param id
	 */
	private void requestExchange(String id) {

		// CheckOrder only asks whether the gift can be exchanged; the MSG_CHECK_CAN_EXCHANGE case
		// decides from its reply whether the Order request is offered.
		UrlBuilder urlBuilder = new UrlBuilder(GoldStoreActivity.this);
		urlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
		urlBuilder.addParameter("Controller", "PGoldMall");
		urlBuilder.addParameter("action", "CheckOrder");
		urlBuilder.addParameter("id", id);
		urlBuilder.addEncryption();
		requestData(urlBuilder, MSG_CHECK_CAN_EXCHANGE);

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
