/*
 * Shows one forum topic in a list header with its paged replies below it, and lets the user post a
 * reply or delete their own topic or reply. onCreate reads the topic id from the ID extra, shows
 * the progress bar and starts the detail and reply-list requests. Every request runs on the thread
 * pool and posts a Message whose what code the main-thread handler switches on to parse the JSON
 * and update the views. The fields index, nextIndex, isLoading, isTopicDetailFail and rid carry
 * paging, loading and error state between the workers, the handler and the click listeners. The
 * reply list is requested once more after the detail arrives.
 */
package io.influx.app.watermelondiscount;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.app.watermelondiscount.adapter.LotteryWinnerShowDeatilAdapter;
import io.influx.app.watermelondiscount.model.CommunityListResult;
import io.influx.app.watermelondiscount.model.CommunityTopic;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.app.watermelondiscount.view.CustomProgressDialog;
import io.influx.app.watermelondiscount.view.DeletePopupView;
import io.influx.app.watermelondiscount.view.EmptyCommonView;
import io.influx.app.watermelondiscount.view.ImagePopupView;
import io.influx.library.influxbase.BaseUser;
import io.influx.library.influximageutil.ImageLoaderUtil;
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
import java.util.Map;

/**
 * 中奖秀详情
 */
public class LotteryMyOrderWinnerShowDetail extends LotteryBaseActivity implements SwapDeclare
{
	/* handler的消息 */
	protected static final int MSG_LIST_OK = 0x00;
	/**
	 * Every request posts this code when it throws, not only on a timeout, so a failed reply post
	 * or delete also lands in the timeout branch.
	 */
	protected static final int MSG_TIME_OUT = 0x01;
	protected static final int MSG_NOT_NET = 0x02;
	protected static final int MSG_USER_INFO_OK = 0x03;
	protected static final int MSG_REPLAY_OK = 0x04;
	protected static final int MSG_REPLY_REMOVE_OK = 0x05;
	protected static final int MSG_TOPIC_REMOVE_OK = 0x06;

	/* 数据集合 */
	private List<CommunityTopic> communityTopicList = new ArrayList<CommunityTopic>();
	/**
	 * Stays null until a detail response parses; MSG_LIST_OK checks it so the progress bar is not
	 * dropped before the topic is ready.
	 */
	private CommunityTopic topicDetail;

	/* 列表头部view */
	private View lotteryPulllistviewHeadview;
	private View rootView;
	private LinearLayout topic;
	private ImageView itempic;
	private TextView title;
	private ImageView userpic;
	private TextView nickname;
	private TextView time;
	private TextView content;
	private Button delete;// 删除自己的帖子（允许删除时才显示）

	/* 空view */
	private EmptyCommonView emptyCommonView;
	/**
	 * Sits inside the list header and is shown when the topic loaded but a later request failed;
	 * its retry reloads only the reply list.
	 */
	private EmptyCommonView headerEmptyCommonView;

	/* 加载更多view */
	private View loadFootView;

	/* 数据源 */
	private CommunityListResult communityListResult;

	/* 返回json */
	private String jsonStringRemoveReply;

	// 删除
	private String jsonStringRemoveTopic;

	/* 适配器 */
	private LotteryWinnerShowDeatilAdapter communityListAdapter;

	/* 控件 */
	private PullToRefreshListView lotteryPulllistview;
	private InfluxProcessBar processBar;
	private EditText replaycontent;// 帖子内容
	private Button postreplay;// 发表按钮
	/**
	 * The reply bar, hidden together with the list by loadingState(true) and on any failure, and
	 * shown again when loading ends or the detail arrives.
	 */
	private RelativeLayout rel;
	// 是否在加载数据
	private boolean isLoading = false;

	/**
	 * Page index sent with each reply-list request; setting it back to 0 makes the next response
	 * replace the list instead of appending to it.
	 */
	private int index = 0;
	// 当前帖子id
	private String id;
	/**
	 * Next page index from the last accepted response; load-more fires only while it equals index,
	 * so no second page request starts while one is pending.
	 */
	private int nextIndex;

	// 当前的rid
	private String rid;

	private CustomProgressDialog progressDialog = null;

	/**
	 * Passed to the avatar's image options, so the avatar is drawn with a radius of 0.
	 */
	private int radius = 0;

	// 话题请求失败
	private boolean isTopicDetailFail = false;

	// 删除提示 topic
	private DeletePopupView topicDeletePopupView;

	// 删除提示 reply
	private DeletePopupView replyDeletePopupView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Builds the views, wires every listener, then reads the ID extra and starts both
		// requests, so the extra must be present before any request runs.
		super.onCreate(savedInstanceState);
		// 根布局
		if (rootView == null)
		{
			// The root is kept in a field because the popups later anchor themselves to it.
			rootView = LayoutInflater.from(this).inflate(R.layout.lottery_my_order_winner_show_detail, null);
			setContentView(rootView);
		}

		// 加载更多
		if (loadFootView == null)
		{
			loadFootView = getLayoutInflater().inflate(R.layout.loading_footview, null);
		}
		// 列表头部view
		lotteryPulllistviewHeadview = getLayoutInflater().inflate(R.layout.lottery_my_order_winner_show_head, null);
		this.initTitlebar(this, "");
		// 获取控件
		lotteryPulllistview = (PullToRefreshListView) findViewById(R.id.lottery_my_order_winner_show_detail_pull);
		postreplay = (Button) findViewById(R.id.lottery_my_order_winner_show_detail_send);
		replaycontent = (EditText) findViewById(R.id.lottery_my_order_winner_show_detail_ed);
		processBar = (InfluxProcessBar) findViewById(R.id.lottery_my_order_detail_top_bar_processbar);

		// The reply input bar, toggled with the list by loadingState.
		rel = (RelativeLayout) findViewById(R.id.rel);

		// 向listview添加头部head
		lotteryPulllistview.getRefreshableView().addHeaderView(lotteryPulllistviewHeadview);

		// 设置适配器
		communityListAdapter = new LotteryWinnerShowDeatilAdapter(getApplicationContext(), communityTopicList);
		// The adapter wraps the same communityTopicList the handler fills, so later refreshes
		// reuse this instance.
		lotteryPulllistview.setAdapter(communityListAdapter);

		// 获取控件

		// 帖子
		topic = (LinearLayout) lotteryPulllistviewHeadview.findViewById(R.id.lottery_my_order_winner_show_head);
		// 用户头像
		userpic = (ImageView) lotteryPulllistviewHeadview.findViewById(R.id.lottery_my_order_winner_show_head_user_pic);
		// 帖子icon
		itempic = (ImageView) lotteryPulllistviewHeadview.findViewById(R.id.lottery_my_order_winner_show_head_pic);
		// 昵称
		nickname = (TextView) lotteryPulllistviewHeadview.findViewById(R.id.lottery_my_order_winner_show_head_nickname);
		// 时间
		time = (TextView) lotteryPulllistviewHeadview.findViewById(R.id.lottery_my_order_winner_show_list_item_time);
		// 标题
		title = (TextView) lotteryPulllistviewHeadview.findViewById(R.id.lottery_my_order_winner_show_head_title);
		// 帖子内容
		content = (TextView) lotteryPulllistviewHeadview.findViewById(R.id.lottery_my_order_winner_show_head_content);
		// 删除自己的帖子（允许删除时才显示）
		delete = (Button) lotteryPulllistviewHeadview.findViewById(R.id.lottery_my_order_winner_show_delete);

		// 头部中回复列表加载失败的空view
		headerEmptyCommonView = (EmptyCommonView) lotteryPulllistviewHeadview.findViewById(R.id.lottery_my_order_winner_show_emptycommonview);

		// Retrying here reloads only the replies, because this view shows only when the topic
		// itself has loaded.
		headerEmptyCommonView.setRefreshCallBack(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				requsetWinnerShowList();
				headerEmptyCommonView.setVisibility(View.GONE);
				loadingState(true);
			}
		});

		// 话题加载失败时整个页面的空view
		emptyCommonView = (EmptyCommonView) findViewById(R.id.lottery_my_order_winner_show_detail_emptycommonview);

		// Retrying here requests only the detail; the reply list follows from the MSG_USER_INFO_OK
		// branch once the detail succeeds.
		emptyCommonView.setRefreshCallBack(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				requsetWinnerShowHead();
				emptyCommonView.setVisibility(View.GONE);
				loadingState(true);
			}
		});

		// 设置listview回复自己的列表点击删除事件
		lotteryPulllistview.setOnItemClickListener(replyItemClickListener);

		// Each popup is built once, with its confirm listener; the reply popup acts on whatever
		// rid holds when it is confirmed.
		topicDeletePopupView = new DeletePopupView(this, getString(R.string.lottery_my_order_winner_show_detail_delete_topic), deleteTopicOnClick);

		replyDeletePopupView = new DeletePopupView(this, getString(R.string.lottery_my_order_winner_show_detail_delete_reply), deleteReplyOnClick);

		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only reachable when the delete button is visible, which MSG_USER_INFO_OK allows
				// only when allow_remove is "1".
				topicDeletePopupView.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -1, -2);
			}
		});

		/* 下拉刷新 */
		lotteryPulllistview.setOnRefreshListener(new OnRefreshListener<ListView>()
		{

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Pull-to-refresh restarts from page 0 so the response replaces the list.
				index = 0;
				requsetWinnerShowList();
			}
		});
		// 滑到底部加载更多
		lotteryPulllistview.setOnScrollListener(new OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Fires when the last row is on screen and no load-more is running; isLoading is
				// cleared by the list, timeout and no-network branches.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount && !isLoading)
				{
					// After a pull refresh sets index to 0 while nextIndex still holds, say, 3,
					// the two differ and load-more is held back until the refresh response sets
					// index again.
					if (nextIndex == index)
					{
						// The footer is removed in every list-result and failure branch of the
						// handler.
						lotteryPulllistview.getRefreshableView().addFooterView(loadFootView);
						isLoading = true;
						requsetWinnerShowList();
					}
				}

			}
		});

		// 接受id
		Intent intent = getIntent();
		// The topic id sent as tid in the detail, list, reply and topic-delete requests.
		id = intent.getStringExtra("ID");

		// 初始化加载
		loadingState(true);
		// Both requests start together; the list request fires again after the detail succeeds.
		requsetWinnerShowHead();
		requsetWinnerShowList();

		// 发布点击事件
		postreplay.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// needPreLogin is false, so the screen opens for guests and the login check
				// happens here instead.
				if (!BaseUser.isLogin(getApplicationContext()))
				{
					SwapHandle.startActivity(LotteryMyOrderWinnerShowDetail.this, UserLoginActivity.class);
				}
				else
				{
					String content = replaycontent.getText().toString();
					// Blank or whitespace-only text is refused with a toast and no request is
					// sent.
					if (content != null && !content.trim().equals(""))
					{
						send();
					}
					else
					{
						Toast.makeText(getApplicationContext(), R.string.lottery_my_order_winner_show_detail_input_full, Toast.LENGTH_LONG).show();
					}

				}
			}
		});
	}

	/**
	 * Created with the activity on the main thread, so every message runs there, and all view
	 * updates and JSON parsing happen in this switch.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case MSG_LIST_OK:
					String listJson = (String) msg.obj;
					// Responses are parsed only when they are non-empty and start with a brace or
					// bracket; otherwise only the loading state is cleaned up.
					if (listJson != null && !listJson.equals("") && (listJson.startsWith("{") || listJson.startsWith("[")))
					{
						communityListResult = JsonUtils.getGson().fromJson(listJson, CommunityListResult.class);
						if (communityListResult.getITEMS() != null && communityListResult.getITEMS().size() > 0)
						{
							List<CommunityTopic> resultList = communityListResult.getITEMS();

							// 下一页的index
							nextIndex = communityListResult.getNext_index();

							// A page is accepted only when next_index is exactly one past index:
							// with index 0 and next_index 1 the list is cleared, filled and index
							// becomes 1; with index 1 and next_index 2 the items are appended and
							// index becomes 2; any other gap drops the items and leaves index
							// unchanged.
							if (resultList != null && resultList.size() > 0 && (nextIndex - index) == 1)
							{
								// 刚开始加载
								if (index == 0)
								{
									// The first page replaces old rows, so a refresh, a new reply
									// or a removed reply cannot duplicate entries.
									communityTopicList.clear();
								}
								communityTopicList.addAll(resultList);
								if (communityListAdapter == null)
								{
									communityListAdapter = new LotteryWinnerShowDeatilAdapter(getApplicationContext(), communityTopicList);
									lotteryPulllistview.setAdapter(communityListAdapter);
								}
								else
								{
									communityListAdapter.refreshAdapter(communityTopicList);
								}
								// 记录下次请求的开始
								index = nextIndex;
							}
						}
						else if (index == 0)
						{
							// An empty first page clears the list, for example after the last
							// reply is removed; an empty later page changes nothing.
							communityTopicList.clear();
							communityListAdapter.refreshAdapter(communityTopicList);
						}
					}

					// Cleared whether or not the response parsed, so the next scroll to the bottom
					// can try again.
					isLoading = false;

					lotteryPulllistview.getRefreshableView().removeFooterView(loadFootView);

					lotteryPulllistview.onRefreshComplete();
					// While the detail is still pending, the progress bar stays up and the list
					// stays hidden.
					if (topicDetail != null)
					{
						loadingState(false);
					}
					break;
				// isTopicDetailFail picks the empty view: the whole-page one when the topic
				// failed, else the one in the header, with the topic kept visible.
				case MSG_TIME_OUT:
					isLoading = false;
					lotteryPulllistview.getRefreshableView().removeFooterView(loadFootView);
					lotteryPulllistview.onRefreshComplete();
					processBar.setVisibility(View.GONE);
					rel.setVisibility(View.GONE);
					// Set to true only by the detail request's worker, and back to false only
					// after a detail response parses.
					if (isTopicDetailFail)
					{
						topic.setVisibility(View.GONE);
						emptyCommonView.setVisibility(View.VISIBLE);
					}
					else
					{
						topic.setVisibility(View.VISIBLE);
						headerEmptyCommonView.setVisibility(View.VISIBLE);
					}
					break;
				// Handled exactly like a timeout.
				case MSG_NOT_NET:
					isLoading = false;
					lotteryPulllistview.getRefreshableView().removeFooterView(loadFootView);
					lotteryPulllistview.onRefreshComplete();
					processBar.setVisibility(View.GONE);
					rel.setVisibility(View.GONE);
					if (isTopicDetailFail)
					{
						topic.setVisibility(View.GONE);
						emptyCommonView.setVisibility(View.VISIBLE);
					}
					else
					{
						topic.setVisibility(View.VISIBLE);
						headerEmptyCommonView.setVisibility(View.VISIBLE);
					}
					break;

				case MSG_USER_INFO_OK:
					String detailJson = (String) msg.obj;
					if (detailJson != null && !detailJson.equals("") && (detailJson.startsWith("{") || detailJson.startsWith("[")))
					{
						// On a parsed response the topic header and reply bar are shown even if
						// the result object is null.
						topicDetail = JsonUtils.getGson().fromJson(detailJson, CommunityTopic.class);
						Log.i("hema", detailJson);

						if (topicDetail != null)
						{
							// 标题
							title.setText(topicDetail.getTitle());
							// 时间
							time.setText(topicDetail.getDisplay_time());
							// 帖子内容
							content.setText(topicDetail.getContent());
							if (topicDetail.getUsers() != null && topicDetail.getUsers().getNickname() != null)
							{
								nickname.setText(topicDetail.getUsers().getNickname());
							}
							else
							{
								nickname.setText(R.string.lottery_my_order_winner_show_detail_nickname);
							}
							// Without a user object the URL is null and the loader shows the
							// placeholder drawable.
							String avatorUrl = topicDetail.getUsers() != null ? topicDetail.getUsers().getAvator() : null;
							// 用户头像
							ImageLoaderUtil.getInstance().getImageLoader().displayImage(avatorUrl, userpic, ImageLoaderUtil.getInstance().getOptioin(R.drawable.usericon_2x, radius, 0));

							// With no picture the image view is hidden; otherwise tapping it opens
							// an ImagePopupView centred on the root view with the same URL.
							final String picUrl = topicDetail.getPic_url();
	                        if(picUrl!=null){
								// 帖子icon
								ImageLoaderUtil.getInstance().getImageLoader().displayImage(picUrl, itempic);
								itempic.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {

											ImagePopupView imgPopview = new ImagePopupView(LotteryMyOrderWinnerShowDetail.this, picUrl);

											imgPopview.showAtLocation(rootView, Gravity.CENTER, 0, 0);

									}
								});
	                        }else{
	                        	itempic.setVisibility(View.GONE);
	                        }


	                        // The delete button is shown only when allow_remove is "1".
	                        if (topicDetail.getAllow_remove().equals("1"))// 允许删除，说明是自己的
							{
								delete.setVisibility(View.VISIBLE);
							}
							else
							{
								delete.setVisibility(View.GONE);
							}
						}// 获取到topicDetail
						// Showing these and clearing the failure flag means later failures use the
						// header empty view rather than the whole-page one.
						topic.setVisibility(View.VISIBLE);
						rel.setVisibility(View.VISIBLE);
						isTopicDetailFail = false;
						// 获取话题成功后才开始获取回复的list
						requsetWinnerShowList();
					}

					// Runs even when the response did not look like JSON, so the progress bar
					// never stays up after a detail response.
					lotteryPulllistview.onRefreshComplete();
					loadingState(false);
					break;

				case MSG_REPLAY_OK:
					// The list is fetched again from the first page, so that the new reply shows,
					// before the input is cleared.
					index = 0;
					requsetWinnerShowList();
					replaycontent.setText("");
					break;
				case MSG_REPLY_REMOVE_OK:
					if (jsonStringRemoveReply != null && !jsonStringRemoveReply.equals("") && (jsonStringRemoveReply.startsWith("{") || jsonStringRemoveReply.startsWith("[")))
					{
						// The stored rid is cleared once a removal response parses, whatever its
						// result.
						rid = "";
						Map<String, String> postReplyResult = JsonUtils.getGson().fromJson(jsonStringRemoveReply, new TypeToken<HashMap<String, String>>()
						{
						}.getType());
						String replyResult = postReplyResult.get("result");
						String replyMsg = postReplyResult.get("msg");
						// Only result "1" reloads from page 0 so the removed reply disappears;
						// other results leave the list unchanged.
						if (replyResult.equals("1"))
						{
							// from the first page, so that the list drops the removed reply
							index = 0;
							requsetWinnerShowList();
						}
					}
					break;

				case MSG_TOPIC_REMOVE_OK:
					if (jsonStringRemoveTopic != null && !jsonStringRemoveTopic.equals("") && (jsonStringRemoveTopic.startsWith("{") || jsonStringRemoveTopic.startsWith("[")))
					{
						// The response string is a field written by the worker just before it
						// posts this message.
						Map<String, String> postReplyResult = JsonUtils.getGson().fromJson(jsonStringRemoveTopic, new TypeToken<HashMap<String, String>>()
						{
						}.getType());
						String replyResult = postReplyResult.get("result");
						String replyMsg = postReplyResult.get("msg");
						if (replyResult.equals("1"))
						{
							// 删除成功后退出
							finish();
						}

						// The server's msg is toasted for any parsed result, including just before
						// the activity finishes.
						Toast.makeText(LotteryMyOrderWinnerShowDetail.this, replyMsg, Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
			}
		}
	};

	View.OnClickListener deleteTopicOnClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// 删除
			requsetCommunityRemoveTopic();
			// 关闭弹出菜单
			topicDeletePopupView.dismiss();
		}
	};

	View.OnClickListener deleteReplyOnClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// 删除
			requsetCommunityRemoveReply(rid);
			// 关闭弹出菜单
			replyDeletePopupView.dismiss();
		}
	};

	AdapterView.OnItemClickListener replyItemClickListener = new AdapterView.OnItemClickListener()
	{

		// Rows are matched by id, not position: the header reports an id of -1 through the
		// wrapping header adapter, so only reply rows pass the check.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// listview的header
			if (id > -1)
			{
				// The id is used directly as the index into communityTopicList.
				if (communityTopicList.get((int) id) != null)
				{
					// Only replies whose uid equals the logged-in user's id open the delete popup;
					// taps on other rows do nothing.
					if (communityTopicList.get((int) id).getUid().equals(BaseUser.getUserId(getApplicationContext())))
					{
						// 当前帖子属于登录用户才显示删除按钮
						// 显示删除框
						replyDeletePopupView.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -1, -2);
						// 保存rid
						rid = communityTopicList.get((int) id).getId();
					}
				}
			}
		}
	};

	/**
	 * Posts the reply text for this topic; only a result of "1" posts MSG_REPLAY_OK, so any other
	 * answer leaves the typed text in place with no message.
	 */
	private void send()
	{
		// Read here, before the worker starts, so the request carries the text as it was when the
		// button was pressed.
		final String replyText = replaycontent.getText().toString();
		ThreadPoolUtils.getInstance().execute(new Runnable()
		{
			@Override
			public void run()
			{
				if (NetRequest.isNetworkConnected(getApplicationContext()))// 检查网络是否可用
				{
					try
					{
						UrlBuilder dataUrlBuilder = new UrlBuilder(getApplicationContext());
						String uid = BaseUser.getUserId(getApplicationContext());
						dataUrlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
						dataUrlBuilder.addParameter("Controller", "PForum");
						dataUrlBuilder.addParameter("action", "PostReply");
						dataUrlBuilder.addParameter("uid", uid);
						dataUrlBuilder.addParameter("tid", id);
						// The reply text is read on the main thread when send() is called.
						dataUrlBuilder.addParameter("content", replyText);

						dataUrlBuilder.addEncryption();

						// Sent as multipart with encryption added, unlike the list and detail
						// requests.
						String result = NetRequest.multiPart(dataUrlBuilder);

						if (result != null && !result.equals("") && (result.startsWith("{") || result.startsWith("[")))
						{
							HashMap<String, String> replyMap = JsonUtils.getGson().fromJson(result, new TypeToken<HashMap<String, String>>()
							{
							}.getType());
							// Each step is null-checked, so a response without a result key posts
							// nothing.
							if (replyMap != null && replyMap.get("result") != null && replyMap.get("result").equals("1"))
							{
								Message msg = new Message();
								msg.what = MSG_REPLAY_OK;
								handler.sendMessage(msg);
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Message msg = new Message();
						msg.what = MSG_TIME_OUT;
						handler.sendMessage(msg);
					}
				}
				else
				{
					Message msg = new Message();
					msg.what = MSG_NOT_NET;
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Fetches one page of replies for the index current when the worker reads it and hands the raw
	 * string to MSG_LIST_OK.
	 */
	private void requsetWinnerShowList()
	{
		ThreadPoolUtils.getInstance().execute(new Runnable()
		{
			@Override
			public void run()
			{
				if (NetRequest.isNetworkConnected(getApplicationContext()))// 检查网络是否可用
				{
					try
					{
						UrlBuilder dataUrlBuilder = new UrlBuilder(getApplicationContext());
						dataUrlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
						dataUrlBuilder.addParameter("Controller", "PForum");
						dataUrlBuilder.addParameter("action", "Reply");
						// index is read on the worker thread, so a change made before the worker
						// runs is what gets sent.
						dataUrlBuilder.addParameter("index", index + "");
						dataUrlBuilder.addParameter("tid", id);

						Message msg = new Message();
						// A null response still reaches the handler, which skips parsing and only
						// clears the loading state.
						msg.obj = NetRequest.postStringData(dataUrlBuilder);
						msg.what = MSG_LIST_OK;
						handler.sendMessage(msg);

					}
					catch (Exception e)
					{
						e.printStackTrace();
						Message msg = new Message();
						msg.what = MSG_TIME_OUT;
						handler.sendMessage(msg);
					}
				}
				else
				{
					Message msg = new Message();
					msg.what = MSG_NOT_NET;
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Fetches the topic detail; both failure paths set isTopicDetailFail before posting, so the
	 * handler chooses the whole-page empty view.
	 */
	private void requsetWinnerShowHead()
	{
		ThreadPoolUtils.getInstance().execute(new Runnable()
		{
			@Override
			public void run()
			{
				if (NetRequest.isNetworkConnected(getApplicationContext()))// 检查网络是否可用
				{
					try
					{
						UrlBuilder dataUrlBuilder = new UrlBuilder(getApplicationContext());
						dataUrlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
						dataUrlBuilder.addParameter("Controller", "PForum");
						dataUrlBuilder.addParameter("action", "Detail");
						dataUrlBuilder.addParameter("tid", id);

						String result = NetRequest.postStringData(dataUrlBuilder);
						Message msg = new Message();
						msg.obj = result;
						msg.what = MSG_USER_INFO_OK;
						handler.sendMessage(msg);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						// Set before sendMessage so the handler sees it when it handles the
						// message.
						isTopicDetailFail = true;
						Message msg = new Message();
						msg.what = MSG_TIME_OUT;
						handler.sendMessage(msg);
					}
				}
				else
				{
					isTopicDetailFail = true;
					Message msg = new Message();
					msg.what = MSG_NOT_NET;
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 删除自己回复
	 */
	private void requsetCommunityRemoveReply(final String rrid)
	{
		// Removes the reply whose id was passed in; the response is stored in
		// jsonStringRemoveReply for MSG_REPLY_REMOVE_OK to parse.
		ThreadPoolUtils.getInstance().execute(new Runnable()
		{
			@Override
			public void run()
			{
				if (NetRequest.isNetworkConnected(LotteryMyOrderWinnerShowDetail.this))// 检查网络是否可用
				{
					try
					{
						UrlBuilder dataUrlBuilder = new UrlBuilder(LotteryMyOrderWinnerShowDetail.this);
						dataUrlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
						dataUrlBuilder.addParameter("Controller", "PForum");
						dataUrlBuilder.addParameter("action", "RemoveReply");
						dataUrlBuilder.addParameter("rid", rrid);

						dataUrlBuilder.addEncryption();

						// The field is assigned before the message is posted, which is the order
						// the handler relies on.
						jsonStringRemoveReply = NetRequest.postStringData(dataUrlBuilder);
						Message msg = new Message();
						msg.what = MSG_REPLY_REMOVE_OK;
						handler.sendMessage(msg);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Message msg = new Message();
						msg.what = MSG_TIME_OUT;
						handler.sendMessage(msg);
					}
				}
				else
				{
					Message msg = new Message();
					msg.what = MSG_NOT_NET;
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 删除自己帖子
	 */
	private void requsetCommunityRemoveTopic()
	{
		// Removes this screen's topic by tid; MSG_TOPIC_REMOVE_OK then toasts the server message
		// and closes the screen on result "1".
		ThreadPoolUtils.getInstance().execute(new Runnable()
		{
			@Override
			public void run()
			{
				if (NetRequest.isNetworkConnected(LotteryMyOrderWinnerShowDetail.this))// 检查网络是否可用
				{
					try
					{
						UrlBuilder dataUrlBuilder = new UrlBuilder(LotteryMyOrderWinnerShowDetail.this);
						dataUrlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
						dataUrlBuilder.addParameter("Controller", "PForum");
						dataUrlBuilder.addParameter("action", "RemoveTopic");
						dataUrlBuilder.addParameter("tid", id);

						// Unlike reply removal, no encryption is added to this request.
						jsonStringRemoveTopic = NetRequest.postStringData(dataUrlBuilder);
						Message msg = new Message();
						msg.what = MSG_TOPIC_REMOVE_OK;
						handler.sendMessage(msg);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Message msg = new Message();
						msg.what = MSG_TIME_OUT;
						handler.sendMessage(msg);
					}
				}
				else
				{
					Message msg = new Message();
					msg.what = MSG_NOT_NET;
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * The flag swaps the progress bar against the list and the reply bar; it is a parameter that
	 * shadows the isLoading field and leaves it untouched.
	 */
	private void loadingState(boolean isLoading)
	{
		if (isLoading)
		{
			// 加载进度条
			processBar.setVisibility(View.VISIBLE);
			lotteryPulllistview.setVisibility(View.GONE);
			rel.setVisibility(View.GONE);
		}
		else
		{
			// 加载进度条
			processBar.setVisibility(View.GONE);
			lotteryPulllistview.setVisibility(View.VISIBLE);
			rel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returning false lets guests open the screen; posting checks login on its own.
	 */
	@Override
	public boolean needPreLogin()
	{
		return false;
	}

	/**
	 * Declares the single extra this screen reads, ID as a String, which onCreate fetches with
	 * getStringExtra.
	 */
	@Override
	public List<SwapDeclareBean> getDeclares()
	{
		List<SwapDeclareBean> list = new ArrayList<SwapDeclareBean>();
		SwapDeclareBean sdBean = new SwapDeclareBean("ID", String.class, true);
		list.add(sdBean);
		return list;
	}

}
