/*
 * Shows another user's profile: a header with avatar, name and level, plus a paged list of that
 * user's lottery orders under two tabs. Worker runnables on a thread pool fetch the profile and
 * the list for the user id passed in the intent. They post the raw response, or a failure code, to
 * the Handler, which parses the JSON and updates the views. The fields index, nextIndex, tab and
 * isLoading are shared by the UI callbacks, the workers and the handler, and they drive paging.
 * onCreate wires all listeners, then starts the profile request and the first-page request
 * together.
 */
package io.influx.app.watermelondiscount;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.app.watermelondiscount.adapter.LotteryMyOrderListAdapter;
import io.influx.app.watermelondiscount.model.LotteryMyOrderListBean;
import io.influx.app.watermelondiscount.model.LotteryMyOrderListResult;
import io.influx.app.watermelondiscount.model.LotteryUserBean;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.app.watermelondiscount.view.EmptyCommonView;
import io.influx.library.influximageutil.ImageLoaderUtil;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;
import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 别人主页
 */
public class LotteryTheirHomePageActivity extends LotteryBaseActivity implements
		SwapDeclare {
	/**
	 * Codes the workers send to handler; MSG_NOT_NET and MSG_TIME_OUT get identical failure
	 * handling.
	 */
	private static final int MSG_NOT_NET = 1;
	private static final int MSG_TIME_OUT = 2;
	private static final int MSG_GET_PERSION_DATA_OK = 3;
	private static final int MSG_GET_LIST_DATA_OK = 4;

	private ImageView imgView;
	private TextView nameView;
	private TextView levelView;
	private RadioGroup radioGroup;
	private RadioButton historyRadio;
	private RadioButton winRadio;
	private PullToRefreshListView listView;
	private EmptyCommonView headerEmptyCommonView;
	private Button reloding;
	private ProgressBar progressBar;
	private RelativeLayout personInfo;
	/**
	 * Set by getPersionData's worker: false before the request, true when it fails. The shared
	 * failure cases read it, so a list failure while it is still true also swaps the header for
	 * the reload button.
	 */
	private boolean isPersonInfoReloding = false;

	/**
	 * Guards against overlapping list requests: set by the scroll listener and the list worker,
	 * cleared by the handler on success and on failure.
	 */
	private boolean isLoading = false;

	private List<LotteryMyOrderListBean> lotteryMyOrderListBeans = new ArrayList<LotteryMyOrderListBean>();
	private LotteryMyOrderListAdapter adapter;
	/**
	 * Page index sent with the next list request; 0 makes the handler replace the list instead of
	 * appending to it.
	 */
	private int index;
	/**
	 * Next index reported by the last list response; load-more runs only while it equals index.
	 */
	private int nextIndex;
	/**
	 * 0 selects the history tab, 3 the winning tab; it picks the request parameters and is passed
	 * to the adapter.
	 */
	public int tab;
	private View loadFootView;

	private LotteryUserBean userBean;
	private String uid;

	/**
	 * Created without a Looper argument, so it runs on the thread that builds the activity; every
	 * view update below happens there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Ends the loading state, removes the load-more footer, stops the pull-refresh
			// indicator and shows the empty view whose callback retries the list.
			case MSG_NOT_NET:
				isLoading = false;
				listView.getRefreshableView().removeFooterView(loadFootView);
				if (isPersonInfoReloding) {
					personInfo.setVisibility(View.GONE);
					reloding.setVisibility(View.VISIBLE);

				}
				listView.onRefreshComplete();
				headerEmptyCommonView.setVisibility(View.VISIBLE);

				break;

			case MSG_TIME_OUT:
				isLoading = false;
				listView.getRefreshableView().removeFooterView(loadFootView);
				if (isPersonInfoReloding) {
					personInfo.setVisibility(View.GONE);
					reloding.setVisibility(View.VISIBLE);

				}
				listView.onRefreshComplete();
				headerEmptyCommonView.setVisibility(View.VISIBLE);

				break;
			case MSG_GET_PERSION_DATA_OK:
				String personStr = (String) msg.obj;
				Log.i("hema", String.valueOf(personStr));
				// Only bodies starting with { or [ are parsed; otherwise the header keeps its old
				// texts, but loadingUserInfo(false) still reveals it.
				if (personStr != null && !personStr.equals("")
						&& (personStr.startsWith("{") || personStr.startsWith("["))) {
					userBean = JsonUtils.getGson().fromJson(personStr, LotteryUserBean.class);

					if (userBean != null) {
						ImageLoaderUtil
								.getInstance()
								.getImageLoader()
								.displayImage(
										userBean.getAvator(),
										imgView,
										ImageLoaderUtil
												.getInstance()
												.getOptioin(
														R.drawable.usericon_2x,
														(int) (getResources()
																.getDimension(R.dimen.usercenter_avator_width) / 2),
														0));
						// Falls back to the username when the nickname is null or empty.
						if (userBean.getNickname() != null
								&& !userBean.getNickname().equals("")) {
							nameView.setText(userBean.getNickname());
						} else {
							nameView.setText(userBean.getUsername());

						}
						// Shows the numeric level followed by the localized
						// lottery_their_home_page_level string.
						levelView
								.setText(new StringBuilder().append(userBean.getLevel())
										.append(getString(R.string.lottery_their_home_page_level))
										.toString());

					}

				}

				loadingUserInfo(false);
				break;
			case MSG_GET_LIST_DATA_OK:

				String listStr = (String) msg.obj;
				if (listStr != null && !listStr.equals("")
						&& (listStr.startsWith("{") || listStr.startsWith("["))) {
					LotteryMyOrderListResult lotteryMyOrderListResult = JsonUtils.getGson()
							.fromJson(listStr, LotteryMyOrderListResult.class);
					List<LotteryMyOrderListBean> resultList = lotteryMyOrderListResult.getITEMS();
					// A missing ITEMS array is treated as an empty page.
					if (resultList == null) {
						resultList = new ArrayList<LotteryMyOrderListBean>();
					}

					nextIndex = lotteryMyOrderListResult.getNext_index();
					// The first page replaces the old rows; later pages are appended below them.
					if (index == 0) {
						lotteryMyOrderListBeans.clear();
					}
					if (resultList != null && resultList.size() > 0) {

						lotteryMyOrderListBeans.addAll(resultList);

					}
					// The adapter is created on the first successful response and reused
					// afterwards with the current tab.
					if (adapter == null) {

						adapter = new LotteryMyOrderListAdapter(
								getApplicationContext(), lotteryMyOrderListBeans, tab);

						listView.setAdapter(adapter);
					} else {

						adapter.refreshList(lotteryMyOrderListBeans, tab);
					}
					// Example: index 0 returns 10 items with next_index 10, so index becomes 10
					// and load-more stays enabled. If page 10 then returns no items with
					// next_index 20, index stays 10 and nextIndex is 20, so the scroll listener
					// stops requesting pages.
					if (resultList != null && resultList.size() > 0) {
						index = nextIndex;
					}

				}

				// Runs even when the body was not JSON, so the footer and the refresh state never
				// stay stuck.
				isLoading = false;

				listView.getRefreshableView()
						.removeFooterView(loadFootView);
				listView.onRefreshComplete();
				break;

			default:
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_their_home_page_activity);
		loadFootView = getLayoutInflater().inflate(R.layout.loading_footview,
				null);
		// The target user's id; getDeclares declares this extra.
		uid = getIntent().getStringExtra(USID);
		initTitlebar(getApplicationContext(),
				getString(R.string.lottery_their_home_page_activity));
		imgView = (ImageView) findViewById(R.id.lottery_their_home_person_img);
		nameView = (TextView) findViewById(R.id.lottery_their_home_person_name);
		levelView = (TextView) findViewById(R.id.lottery_their_home_person_level);

		radioGroup = (RadioGroup) findViewById(R.id.lottery_their_home_radio_group);
		historyRadio = (RadioButton) findViewById(R.id.lottery_their_home_radio_history);
		winRadio = (RadioButton) findViewById(R.id.lottery_their_home_radio_win);

		listView = (PullToRefreshListView) findViewById(R.id.lottery_their_home_list_view);
		progressBar = (ProgressBar) findViewById(R.id.lottery_their_home_person_progressbar);
		personInfo = (RelativeLayout) findViewById(R.id.lottery_their_home_person_info);
		reloding = (Button) findViewById(R.id.lottery_their_home_person_reloding);
		reloding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reloding.setVisibility(View.GONE);
				loadingUserInfo(true);
				getPersionData();
			}
		});
		headerEmptyCommonView = (EmptyCommonView) findViewById(R.id.lottery_their_home_list_emptycommonview);
		headerEmptyCommonView.setRefreshCallBack(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retries from the first page for tab 0 or 3; any other tab value only hides the
				// empty view.
				if (tab == 0) {
					index = 0;
					listView.setAutoLoadData(true);
					getListData();
				} else if (tab == 3) {
					index = 0;
					listView.setAutoLoadData(true);
					getListData();
				}
				headerEmptyCommonView.setVisibility(View.GONE);

			}
		});
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Resets paging and the tab without calling getListData directly.
				if (checkedId == historyRadio.getId()) {
					index = 0;
					tab = 0;
					listView.setAutoLoadData(true);
				} else if (checkedId == winRadio.getId()) {// 中奖
					index = 0;
					tab = 3;
					listView.setAutoLoadData(true);
				}

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			LotteryMyOrderListBean bean;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows from list headers or footers report a negative id. Any other id is used as
				// the index into lotteryMyOrderListBeans, so it must match the data position.
				if (id < 0) {
					return;
				}
				bean = lotteryMyOrderListBeans.get((int) id);
				SwapParamBean spBean = new SwapParamBean(LotteryActivity.LOTTERY_KEY_PID, bean
						.getPid());
				SwapParamBean spBean2 = new SwapParamBean(LotteryActivity.LOTTERY_KEY_PERIOD,
						bean.getProducts().getCurr_period());
				// Opens the product detail with the product id and its current period.
				SwapHandle.startActivity(LotteryTheirHomePageActivity.this,
						LotteryMarketDetailActivity.class, spBean, spBean2);
			}
		});

		listView.setOnRefreshListener(
				new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Ignored while a load is running; otherwise it reloads from the first
						// page, and the worker sets isLoading.
						if (!isLoading) {
							index = 0;

							getListData();

						}
					}
				});

		listView.setOnScrollListener(
				new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {

					}

					@Override
					public void onScroll(
							AbsListView view, int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

						// Loads more only at the bottom, with no load running, after the last page
						// advanced index, and with more than 10 rows. The footer is added first
						// and removed again by the handler.
						if (firstVisibleItem + visibleItemCount == totalItemCount
								&& !isLoading && nextIndex == index && totalItemCount > 10) {
							listView.getRefreshableView().addFooterView(loadFootView);
							if (!isLoading) {
								// Setting the flag here on the UI thread keeps further scroll
								// events from queuing another page before the worker starts.
								isLoading = true;
								getListData();
							}

						}
					}

				});

		listView.setAutoLoadData(true);
		// The profile and the first list page are requested at the same time.
		loadingUserInfo(true);
		getPersionData();
		getListData();

	}

	/**
	 * Fetches the profile on a worker thread; the body or a failure code is always handed to
	 * handler as a message.
	 */
	private void getPersionData() {
		ThreadPoolUtils.getInstance().execute(
				new Runnable() {
					public void run() {
						if (NetRequest
								.isNetworkConnected(getApplicationContext())) {
							try {
								UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
								urlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
								urlBuilder
										.addParameter(
												"Controller",
												"PUsers");
								urlBuilder
										.addParameter("action",
												"Protal");
								urlBuilder.addParameter("usid", uid);

								urlBuilder.addEncryption();
								// Cleared before the request; if postStringData throws, the catch
								// block sets it back to true.
								isPersonInfoReloding = false;
								Message msg = new Message();
								// Only the raw string is sent here; parsing happens on the
								// handler's thread.
								msg.obj = NetRequest.postStringData(urlBuilder);
								msg.what = MSG_GET_PERSION_DATA_OK;
								handler.sendMessage(msg);

							} catch (Exception e) {
								e.printStackTrace();
								isPersonInfoReloding = true;
								Message msg = new Message();
								msg.what = MSG_TIME_OUT;
								handler.sendMessage(msg);
							}

						} else {
							isPersonInfoReloding = true;
							Message msg = new Message();
							msg.what = MSG_NOT_NET;
							handler.sendMessage(msg);

						}
					}
				});
	}

	/**
	 * Fetches one page of orders for the current index and tab, reporting the outcome through
	 * handler just like getPersionData.
	 */
	private void getListData() {
		ThreadPoolUtils.getInstance().execute(
				new Runnable() {
					public void run() {
						if (NetRequest
								.isNetworkConnected(getApplicationContext())) {
							try {
								isLoading = true;
								UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
								urlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
								urlBuilder.addParameter("Controller",
										"YOrder");
								urlBuilder.addParameter("action",
										"ProtalOrders");
								urlBuilder.addParameter("usid", uid);
								// index and tab are read when the runnable runs, so a change made
								// after queuing affects this request.
								urlBuilder.addParameter("index", index + "");
								// The winning tab adds the progress and winner filters; the
								// history tab sends neither.
								if (tab == 3) {// 中奖
									urlBuilder.addParameter("progress", "1");
									urlBuilder.addParameter("winner", "1");
								} else if (tab == 0) {
									urlBuilder.removeParameter("progress");
									urlBuilder.removeParameter("winner");
								}

								urlBuilder.addEncryption();
								Message msg = new Message();
								msg.obj = NetRequest
										.postStringData(urlBuilder);
								msg.what = MSG_GET_LIST_DATA_OK;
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
	 * true shows the spinner in place of the avatar, name and level; false reveals them and
	 * animates the texts.
	 */
	private void loadingUserInfo(boolean isLoad) {

		personInfo.setVisibility(View.VISIBLE);
		if (isLoad) {

			progressBar.setVisibility(View.VISIBLE);
			imgView.setVisibility(View.GONE);
			nameView.setVisibility(View.GONE);
			levelView.setVisibility(View.GONE);

		} else {

			progressBar.setVisibility(View.GONE);
			imgView.setVisibility(View.VISIBLE);
			nameView.setVisibility(View.VISIBLE);
			levelView.setVisibility(View.VISIBLE);
			doAnimation();
		}

	}

	private void doAnimation() {
		// Name and level each get their own Animation instance with a 1000 ms duration that
		// overrides the resource value.
		Animation animation1 = AnimationUtils.loadAnimation(this,
				R.anim.lottery_theri_home_page_down_to_up);
		animation1.setDuration(1000);
		nameView.startAnimation(animation1);

		Animation animation2 = AnimationUtils.loadAnimation(this,
				R.anim.lottery_theri_home_page_down_to_up);
		animation2.setDuration(1000);
		levelView.startAnimation(animation2);
	}

	@Override
	public boolean needPreLogin() {
		return false;
	}

	@Override
	public List<SwapDeclareBean> getDeclares() {

		List<SwapDeclareBean> list = new ArrayList<SwapDeclareBean>();

		// Declares the usid extra as a String for SwapHandle.
		SwapDeclareBean sdBean = new SwapDeclareBean(USID, String.class, true);
		list.add(sdBean);
		return list;
	}

	/**
	 * Key of the intent extra, the same text used as the usid request parameter.
	 */
	public static final String USID = "usid";
}
