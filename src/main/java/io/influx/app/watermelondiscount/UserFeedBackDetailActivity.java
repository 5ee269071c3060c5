/*
 * Shows one feedback post with its replies, and lets the user reply, delete the post, or delete
 * their own replies. Each of the five requests runs on a pool thread, checks connectivity, and
 * posts to the app request URL with Controller PFeedback and its own action. It then stores the
 * raw response in its own field and sends a message code to the main-thread handler, which parses
 * the JSON and updates the views. onCreate starts the detail request, and a usable detail response
 * chains into the reply request. A successful reply post or reply removal reloads replies from
 * index 0.
 */
package io.influx.app.watermelondiscount;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import io.influx.app.watermelondiscount.adapter.UserFeedBackDetailAdapter;
import io.influx.app.watermelondiscount.model.UserFeedBack;
import io.influx.app.watermelondiscount.model.UserFeedBackListResult;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.app.watermelondiscount.view.DeletePopupView;
import io.influx.app.watermelondiscount.view.EmptyCommonView;
import io.influx.app.watermelondiscount.view.ImagePopupView;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.influxbase.BaseUser;
import io.influx.library.influximageutil.ImageLoaderUtil;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.process.InfluxProcessBar;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单个吐槽详情页面
 */
@SuppressLint("HandlerLeak")
public class UserFeedBackDetailActivity extends BaseActivity implements
		SwapDeclare {

	private View rootView;
	// 标题栏控件
	private Button commTopicDetailActiTitleRightBt;
	private ImageButton commTopicDetailActiTitleLeftImgbt;
	private TextView commTopicDetailActiTitleTv;
	private InfluxProcessBar processBar; // 进度条
	private EmptyCommonView emptyCommonView; // 无内容或异常时
	private EmptyCommonView headerEmptyCommonView;
	private DeletePopupView topicDeletePopupView;//删除本吐槽对话框
	private DeletePopupView replyDeletePopupView;//删除本吐槽回复的Popview
	/**
	 * Backing list handed to the adapter in onCreate and refilled by MSG_TOPIC_DETAIL_RESPOND_OK.
	 * Reply clicks look up rows in it by item id, so its order must match the adapter's rows.
	 */
	private List<UserFeedBack> UserFeedBackReplyList = new ArrayList<UserFeedBack>();
	// 吐槽页面主体，在页面顶部listview
	private View userFeedBackDetailListviewHeaderview; //吐槽回复的顶部View
	private View userFeedBackDetailListviewHeaderDetail; // 吐槽
	private ImageView userFeedBackDetailAvator; // 用户头像
	private TextView userFeedBackDetailNickname; // 用户昵称
	private TextView userFeedBackDetailTime; // 吐槽时间
	private TextView userFeedBackDetailContentTitle; // 吐槽标题
	private TextView userFeedBackDetailContentText; // 吐槽正文
	private ImageView userFeedBackDetailContentImg; // 吐槽主图
	private Button userFeedBackDetailContentDelete;  //删除本条吐槽按钮
	// 回复列表
	private EditText userFeedBackDetailRespondEt;  //回复输入框
	private Button userFeedBackDetailRespondBt; //回复按钮
	private ListView userFeedBackDetailRespondListview; //吐槽回复列表
	private UserFeedBackDetailAdapter userFeedBackDetailAdapter; 
	/**
	 * Each response string here is written on a pool thread just before its message is sent, and
	 * read by the handler when that message arrives. A null or empty value makes the handler skip
	 * parsing.
	 */
	private String jsonStringTopic; // 请求后，记录json串
	private String jsonStringRespond; // 请求后，记录json串
	private String jsonStringTopicPostReply; //发表回复请求后的返回json信息   
	private String jsonStringRemoveTopic; // 删除本吐槽请求后的返回json信息
	private String jsonStringRemoveReply; // 删除吐槽回复请求后的返回json信息
	/**
	 * Set when the user taps one of their own replies, and read by the confirm button of
	 * replyDeletePopupView. Reset to "" once a JSON-looking removal response arrives.
	 */
	private String rid;           //要删除的回复id
	
	/**
	 * Starts as the object passed in the intent, whose id feeds every request. It is replaced by
	 * the parsed detail response, so later requests use the id from that object.
	 */
	private UserFeedBack userFeedBack; // 吐槽对象，与列表对应
	private UserFeedBackListResult userFeedBackListResult;
	/**
	 * Half the avatar dimension in pixels; for example, a 120 px dimension gives 60, which is
	 * passed to the image options when the avatar loads.
	 */
	private int avatorWidth; // 吐槽头像宽度
	/**
	 * Only ever assigned 0, in onCreate, so every reply response is judged against the first page.
	 */
	private int index; //吐槽回复的起始位置
	/**
	 * The next_index from the last reply response; a page is kept only when this equals index + 1.
	 */
	private int nextIndex; //吐槽回复列表的下一个位置

	private static final int MSG_NOT_NET = 1; // 没网时消息
	private static final int MSG_TIME_OUT = 2; // 访问超时或意外错误
	private static final int MSG_TOPIC_DETAIL_OK = 3; // 吐槽详情请求成功
	private static final int MSG_TOPIC_DETAIL_RESPOND_OK = 4; // 请求吐槽详情中回复成功
	private static final int MSG_TOPIC_POSTREPLY_OK = 5; // 发表回复成功
	private static final int MSG_TOPIC_REMOVE_OK = 6; // 删除本吐槽成功
	private static final int MSG_REPLY_REMOVE_OK = 7; // 删除本吐槽回复成功
	/**
	 * Set true by a failed detail request, and back to false after a JSON-looking detail response.
	 * It decides whether a failure hides the whole post behind emptyCommonView or only shows the
	 * retry view inside the header.
	 */
	private boolean isTopicDetailFail = false;

	/**
	 * Created on the main thread without an explicit Looper, so it binds to the main looper.
	 * handleMessage therefore runs on the UI thread, where view updates are allowed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Every request type sends this when there is no connection, so failed reply, post or
			// removal calls land here too; the flag picks which empty view appears.
			case MSG_NOT_NET:  //断网
				loadingState(false); //隐藏进度条
				if (isTopicDetailFail) {
					userFeedBackDetailListviewHeaderDetail.setVisibility(View.GONE);
					emptyCommonView.setVisibility(View.VISIBLE);
				} else {
					userFeedBackDetailListviewHeaderDetail.setVisibility(View.VISIBLE);
					headerEmptyCommonView.setVisibility(View.VISIBLE);
				}
				break;
			// Any exception while building or posting a request ends here, with the same choice of
			// view as the no-network case.
			case MSG_TIME_OUT:    //超时或意外错误
				loadingState(false);
				if (isTopicDetailFail) {
					userFeedBackDetailListviewHeaderDetail.setVisibility(View.GONE);
					emptyCommonView.setVisibility(View.VISIBLE); //异常布局、刷新按钮
				} else {
					userFeedBackDetailListviewHeaderDetail.setVisibility(View.VISIBLE);
					headerEmptyCommonView.setVisibility(View.VISIBLE);  //刷新按钮
				}
				break;
			// Responses not starting with { or [ are ignored, but the progress bar is still hidden
			// below.
			case MSG_TOPIC_DETAIL_OK:  //获取吐槽成功，显示吐槽，请求回复
				if (jsonStringTopic == null || jsonStringTopic.equals("")) {
					;
				} else {
					if (jsonStringTopic.startsWith("{")
							|| jsonStringTopic.startsWith("[")) {
						userFeedBackDetailListviewHeaderDetail.setVisibility(View.VISIBLE);
						userFeedBack = JsonUtils.getGson().fromJson(jsonStringTopic, UserFeedBack.class);
						// A null parse leaves the header views unchanged, yet still clears the
						// failure flag and requests replies.
						if (userFeedBack != null) {
						    //1.头像
							String avatorUrl = userFeedBack.getUsers().getAvator(); 	
							ImageLoaderUtil
									.getInstance()
									.getImageLoader()
									.displayImage(
											avatorUrl,
											userFeedBackDetailAvator,
											ImageLoaderUtil.getInstance()
													.getOptioin(
															R.drawable.usericon_2x,
															avatorWidth, 0));
							userFeedBackDetailNickname.setText(userFeedBack
									.getUsers().getNickname()); //2.用户昵称
							userFeedBackDetailTime.setText(userFeedBack
									.getDisplay_time());       //3.发表吐槽时间
							userFeedBackDetailContentTitle.setText(userFeedBack
									.getTitle());             //4.吐槽标题
							userFeedBackDetailContentText.setText(userFeedBack
									.getContent());          //5.吐槽内容
							String imgUrl = userFeedBack.getPic_url();
							ImageLoaderUtil
									.getInstance()
									.getImageLoader()
									.displayImage(
											imgUrl,
											userFeedBackDetailContentImg);     //6.吐槽图片
							// Only the string "1" shows the delete button; any other value hides
							// it.
							if(userFeedBack.getAllow_remove().equals("1")){
								userFeedBackDetailContentDelete.setVisibility(View.VISIBLE);   //吐槽头部布局中显示“删除”按钮
							}else{
								userFeedBackDetailContentDelete.setVisibility(View.GONE);   //吐槽头部布局中隐藏“删除”按钮
							}
						}
						isTopicDetailFail = false;
						// Replies are fetched only after the post itself has loaded, which chains
						// the two requests.
						requsetUserFeedBackDetailRespond(index);  //请求吐槽回复
					}
				}
				// Runs for every outcome of this message, including empty or non-JSON responses,
				// so the spinner is always hidden here.
				loadingState(false);
				break;
			case MSG_TOPIC_DETAIL_RESPOND_OK:  //吐槽回复请求成功时
				if (jsonStringRespond == null || jsonStringRespond.equals("")) {
					;
				} else {
					if (jsonStringRespond.startsWith("{")
							|| jsonStringRespond.startsWith("[")) {
						userFeedBackListResult = JsonUtils.getGson().fromJson(jsonStringRespond, UserFeedBackListResult.class);
						List<UserFeedBack> resultList = userFeedBackListResult.getITEMS();
						nextIndex = userFeedBackListResult.getNext_index();
						// Worked case: with index 0, a next_index of 1 passes, and the list is
						// cleared and refilled with ITEMS; a next_index of 0 or 2 leaves the list
						// unchanged. The check uses the field index, not the requested page.
						if (nextIndex - index == 1) {
							// A page with no ITEMS still clears the list, leaving it empty.
							if (resultList == null) {
								resultList = new ArrayList<UserFeedBack>();
							}
							if (index == 0) {
								//清空集合，避免重复
								UserFeedBackReplyList.clear();
							}
							//要展示的回复集合集中存储
							UserFeedBackReplyList.addAll(resultList);
                            //刷新listview 适配器
							userFeedBackDetailAdapter.refreshAdapter(UserFeedBackReplyList);
						}
					}
				}
				break;
			case MSG_TOPIC_POSTREPLY_OK: //发表吐槽回复请求完成时
				if (jsonStringTopicPostReply == null
						|| jsonStringTopicPostReply.equals("")) {
					;
				} else {
					if (jsonStringTopicPostReply.startsWith("{")
							|| jsonStringTopicPostReply.startsWith("[")) {
						// Parsed into a plain Map. Only when result equals "1" is the input
						// cleared and the reply list reloaded from the first page; msg is toasted
						// whatever the result.
						Map<String, String> postReplyResult = JsonUtils
								.getGson().fromJson(jsonStringTopicPostReply,
										Map.class);
						// A response without result skips the reload but still reaches the toast.
						if (postReplyResult != null && postReplyResult.get("result")!=null) {
							if (postReplyResult.get("result").equals("1")) {
								userFeedBackDetailRespondEt.setText("");
								requsetUserFeedBackDetailRespond(0); //点击发表之后，重新刷新页面，并到第一页
							}
						}
						Toast.makeText(UserFeedBackDetailActivity.this,
								postReplyResult.get("msg"), Toast.LENGTH_SHORT)
								.show(); //后台返回信息显示toast
					}
				}
				break;
			// The activity was asked to finish right after this request was sent, so this response
			// only produces a toast of the server's msg.
			case MSG_TOPIC_REMOVE_OK: //删除本吐槽请求完成时
				if (jsonStringRemoveTopic == null || jsonStringRemoveTopic.equals("")) {
					;
				} else {
					if (jsonStringRemoveTopic.startsWith("{") || jsonStringRemoveTopic.startsWith("[")) {
						Map<String, String> postReplyResult = JsonUtils.getGson().fromJson(jsonStringRemoveTopic, 
								new TypeToken<HashMap<String,String>>(){}.getType());
						String replyResult = postReplyResult.get("result");
						String replyMsg = postReplyResult.get("msg");
						replyResult.equals("1");
						Toast.makeText(UserFeedBackDetailActivity.this,replyMsg, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case MSG_REPLY_REMOVE_OK: //删除本吐槽回复请求完成时
				if (jsonStringRemoveReply == null || jsonStringRemoveReply.equals("")) {
					;
				} else {
					if (jsonStringRemoveReply.startsWith("{") || jsonStringRemoveReply.startsWith("[")) {
						// rid is cleared as soon as a JSON-looking removal response arrives,
						// whatever its result.
						rid = "";
						Map<String, String> postReplyResult = JsonUtils.getGson().fromJson(jsonStringRemoveReply, new TypeToken<HashMap<String,String>>(){}.getType());
						String replyResult = postReplyResult.get("result");
						String replyMsg = postReplyResult.get("msg");
						// On result "1", replies reload from index 0, which clears and refills the
						// list so the removed row disappears.
						if(replyResult.equals("1")){
							requsetUserFeedBackDetailRespond(0);
						}
						Toast.makeText(UserFeedBackDetailActivity.this,replyMsg, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			
			default:
				break;
			}
		};
	};

	/**
	 * Builds the view tree, wires listeners and popups, reads the intent object, and only then
	 * starts the detail request, because that request's handler path fills the header and
	 * refreshes the adapter.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(this).inflate(
				R.layout.community_topicdetail_activity, null);
		setContentView(rootView);
		/* 初始化布局 */
		index = 0;
		avatorWidth = getResources()
				.getDimensionPixelSize(
						R.dimen.community_topicdetail_headview_avator_width) / 2;
		// 页面头部ActionBar
		commTopicDetailActiTitleRightBt = (Button) findViewById(R.id.community_titlebar_right_bt);
		// The title bar shows only the back button; the title text and the right button are
		// hidden.
		commTopicDetailActiTitleRightBt.setVisibility(View.GONE);
		commTopicDetailActiTitleTv = (TextView) findViewById(R.id.community_titlebar_title);
		commTopicDetailActiTitleTv.setVisibility(View.GONE);
		commTopicDetailActiTitleLeftImgbt = (ImageButton) findViewById(R.id.community_titlebar_back);
		commTopicDetailActiTitleLeftImgbt.setVisibility(View.VISIBLE);
		commTopicDetailActiTitleLeftImgbt.setOnClickListener(clickListener);

		// 页面头部listview添加额外控件
		userFeedBackDetailListviewHeaderview = LayoutInflater.from(this)
				.inflate(R.layout.community_topicdetail_listview_headview, null);
		// The header layout holds both the post details and headerEmptyCommonView. The handler
		// toggles them separately, so a reply failure can keep the post visible.
		userFeedBackDetailListviewHeaderDetail = userFeedBackDetailListviewHeaderview
				.findViewById(R.id.community_topicdetail_listview_head);
		headerEmptyCommonView = (EmptyCommonView) userFeedBackDetailListviewHeaderview
				.findViewById(R.id.community_topicdetail_header_emptycommonview);
		// Retry for a reply failure: re-requests the current page and hides itself. No spinner is
		// shown for reply loads.
		headerEmptyCommonView.setRefreshCallBack(new OnClickListener() {
			@Override
			public void onClick(View v) {
				requsetUserFeedBackDetailRespond(index);
				headerEmptyCommonView.setVisibility(View.GONE);
			}
		});
		emptyCommonView = (EmptyCommonView) findViewById(R.id.community_topicdetail_emptycommonview);
		// Retry for a detail failure: restarts the whole chain from the detail request.
		emptyCommonView.setRefreshCallBack(new OnClickListener() {
			@Override
			public void onClick(View v) {
				requsetUserFeedBackDetail();
				emptyCommonView.setVisibility(View.GONE);
			}
		});
		userFeedBackDetailAvator = (ImageView) userFeedBackDetailListviewHeaderview
				.findViewById(R.id.community_topicdetail_userhead);
		userFeedBackDetailNickname = (TextView) userFeedBackDetailListviewHeaderview
				.findViewById(R.id.community_topicdetail_usernickname);
		userFeedBackDetailTime = (TextView) userFeedBackDetailListviewHeaderview
				.findViewById(R.id.community_topicdetail_time);
		userFeedBackDetailContentTitle = (TextView) userFeedBackDetailListviewHeaderview
				.findViewById(R.id.community_topicdetail_content_title);
		userFeedBackDetailContentText = (TextView) userFeedBackDetailListviewHeaderview
				.findViewById(R.id.community_topicdetail_content_text);
		userFeedBackDetailContentImg = (ImageView) userFeedBackDetailListviewHeaderview
				.findViewById(R.id.community_topicdetail_content_img);

		userFeedBackDetailContentDelete = (Button) userFeedBackDetailListviewHeaderview
				.findViewById(R.id.community_topicdetail_content_delete);

		// 吐槽页面尾部回复输入编码框
		userFeedBackDetailRespondEt = (EditText) findViewById(R.id.community_topicdetail_respond_et);
		userFeedBackDetailRespondBt = (Button) findViewById(R.id.community_topicdetail_respond_bt);
		userFeedBackDetailRespondListview = (ListView) findViewById(R.id.community_topicdetail_respond_listview); //回复列表
		// addHeaderView runs before setAdapter, as older platform versions require. The header row
		// then reports id -1 to the item click listener.
		userFeedBackDetailRespondListview
				.addHeaderView(userFeedBackDetailListviewHeaderview); //头部内容
		userFeedBackDetailRespondListview.setOnItemClickListener(replyItemClickListener);
		// Stays hidden until a detail response with allow_remove "1" shows it.
		userFeedBackDetailContentDelete.setVisibility(View.GONE);

		userFeedBackDetailContentDelete.setOnClickListener(clickListener);
		userFeedBackDetailRespondBt.setOnClickListener(clickListener);
		userFeedBackDetailContentImg.setOnClickListener(clickListener);

		// 页面中部进度条
		processBar = (InfluxProcessBar) findViewById(R.id.community_topicdetail_bar_processbar);

		// Both confirmation popups are built once here and reused, each with its own confirm
		// listener.
		topicDeletePopupView = new DeletePopupView(UserFeedBackDetailActivity.this, 
				getString(R.string.community_topicdetail_deltopic_content), deleteTopicOnClick);
		replyDeletePopupView = new DeletePopupView(UserFeedBackDetailActivity.this,
				getString(R.string.community_topicdetail_delrespond_content), deleteReplyOnClick);

		// 其他数据
		Intent intent = getIntent();
		// The key must match the one declared in getDeclares.
		userFeedBack = (UserFeedBack) intent.getSerializableExtra("UserFeedBack");
		userFeedBackDetailAdapter = new UserFeedBackDetailAdapter(
				UserFeedBackDetailActivity.this, UserFeedBackReplyList);
		userFeedBackDetailRespondListview.setAdapter(userFeedBackDetailAdapter);
		// Called last, after the adapter is attached, since the chained reply request refreshes
		// that adapter.
		requsetUserFeedBackDetail();
	}

	/** 点击事件 */
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.community_titlebar_back:  //点击返回键
				finish();
				break;
			// Blank input does nothing. Otherwise the soft keyboard is hidden using the focused
			// view's window token, and the text is posted.
			case R.id.community_topicdetail_respond_bt: //点击发表回复
				String contentText = userFeedBackDetailRespondEt.getText()
						.toString();
				if (contentText != null && !contentText.equals("")) {
					// 关闭虚拟键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					requsetUserFeedBackPostReply(contentText);
				}
				break;
			case R.id.community_topicdetail_content_img:  //点击吐槽内容中的图片响应的事件
				// Uses pic_url of the current userFeedBack, which is the parsed detail once that
				// has loaded.
				String imgUrl = userFeedBack.getPic_url();
				ImagePopupView imgPopview = new ImagePopupView(UserFeedBackDetailActivity.this, imgUrl);
				imgPopview.showAtLocation(rootView, Gravity.CENTER, 0, 0);
				break;
			case R.id.community_topicdetail_content_delete: //点击删除本吐槽
				// Only opens the confirmation popup; the removal request is sent from its confirm
				// button.
				topicDeletePopupView.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -1, -2);
				break;
			default:
				break;
			}
		}
	};

	/**  删除本吐槽的提示框"按钮响应事件"  */
	OnClickListener deleteTopicOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sends the removal and closes the page without waiting for the response. Result code
			// 1 lets the caller react, while the response itself only produces a toast.
			requsetCommunityRemoveTopic();  //要删除吐槽
			topicDeletePopupView.dismiss();
			UserFeedBackDetailActivity.this.setResult(1);  //返回数值为1
			finish();//本页面销毁
		}
	};
	
	/**  删除本吐槽回复的提示框"按钮响应事件"  */
	OnClickListener deleteReplyOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sends the rid stored by the last tap on an own reply.
			requsetCommunityRemoveReply(rid);
			replyDeletePopupView.dismiss();
		}
	};
	
	OnItemClickListener replyItemClickListener = new OnItemClickListener() {

		// The header row yields id -1 and is skipped. Otherwise id is used as a list index, which
		// relies on the adapter's item ids equaling positions. Only replies whose uid equals the
		// logged-in user id open the delete popup.
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// 头部View的id为-1，不对应回复
			if (id >= 0 && UserFeedBackReplyList.get((int)id).getUid().equals(BaseUser.getUserId(getApplicationContext()))) {
				replyDeletePopupView.showAtLocation(rootView,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -1, -2);
				// rid is stored after the popup opens, and is read only when its confirm button is
				// pressed.
				rid = UserFeedBackReplyList.get((int)id).getId();
			}
		}
	};
	

	/**  请求个吐槽详情,相应后走MSG_TOPIC_DETAIL_OK */
	private void requsetUserFeedBackDetail() {
		// Only this request toggles the spinner. The header and list are hidden while it loads,
		// and the handler shows them again.
		loadingState(true); //显示进度条
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Failure paths set isTopicDetailFail before sending the message, so the handler
				// sees the flag when it runs.
				if (NetRequest.isNetworkConnected(UserFeedBackDetailActivity.this)) {
					try {
						UrlBuilder dataUrlBuilder = new UrlBuilder(
								UserFeedBackDetailActivity.this);
						dataUrlBuilder.setRequestUrl(AppUtils
								.getAppRequestUrl());
						dataUrlBuilder.addParameter("Controller", "PFeedback");
						dataUrlBuilder.addParameter("action", "Detail");
						dataUrlBuilder.addParameter("tid", userFeedBack.getId());
						jsonStringTopic = NetRequest
								.postStringData(dataUrlBuilder);
						Message msg = new Message();
						msg.what = MSG_TOPIC_DETAIL_OK;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						isTopicDetailFail = true;
						Message msg = new Message();
						msg.what = MSG_TIME_OUT;
						handler.sendMessage(msg);
					}
				} else {
					isTopicDetailFail = true;
					Message msg = new Message();
					msg.what = MSG_NOT_NET;
					handler.sendMessage(msg);
				}
			}
		});
	}

	/** 请求吐槽回复信息 */
	private void requsetUserFeedBackDetailRespond(final int rIndex) {
		// Same pattern, but without the spinner or the failure flag. Its errors show the header
		// retry view unless an earlier detail failure left the flag true.
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (NetRequest.isNetworkConnected(UserFeedBackDetailActivity.this)) {
					try {
						UrlBuilder dataUrlBuilder = new UrlBuilder(
								UserFeedBackDetailActivity.this);
						dataUrlBuilder.setRequestUrl(AppUtils
								.getAppRequestUrl()); //请求链接
						// the feedback's own replies (PFeedback), not a forum topic's (PForum)
						dataUrlBuilder.addParameter("Controller", "PFeedback");
						dataUrlBuilder.addParameter("action", "Reply");
						// rIndex is the page sent to the server, but the handler compares the
						// answer with the field index, not with rIndex.
						dataUrlBuilder.addParameter("index", String.valueOf(rIndex));
						dataUrlBuilder.addParameter("tid", userFeedBack.getId());
						jsonStringRespond = NetRequest
								.postStringData(dataUrlBuilder);
						Message msg = new Message();
						msg.what = MSG_TOPIC_DETAIL_RESPOND_OK;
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

	/** 发表回复 */
	private void requsetUserFeedBackPostReply(final String content) {
		// Posts the reply text for the current post id; the handler clears the input and reloads
		// only on result "1".
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			public void run() {
				if (NetRequest.isNetworkConnected(UserFeedBackDetailActivity.this)) {
					try {
						UrlBuilder dataUrlBuilder = new UrlBuilder(
								UserFeedBackDetailActivity.this);
						dataUrlBuilder.setRequestUrl(AppUtils
								.getAppRequestUrl());
						dataUrlBuilder.addParameter("Controller", "PFeedback");
						dataUrlBuilder.addParameter("action", "PostReply");
						dataUrlBuilder.addParameter("tid", userFeedBack.getId());   //当前吐槽id
						dataUrlBuilder.addParameter("content", content);  //回复内容
						jsonStringTopicPostReply = NetRequest
								.postStringData(dataUrlBuilder);
						Message msg = new Message();
						msg.what = MSG_TOPIC_POSTREPLY_OK;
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
	
	/** 删除本吐槽  */
	private void requsetCommunityRemoveTopic() {
		// Requests removal of the current post by its id, without showing the spinner.
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (NetRequest.isNetworkConnected(UserFeedBackDetailActivity.this)) {
					try {
						UrlBuilder dataUrlBuilder = new UrlBuilder(UserFeedBackDetailActivity.this);
						dataUrlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
						dataUrlBuilder.addParameter("Controller", "PFeedback");
						dataUrlBuilder.addParameter("action", "RemoveTopic");
						dataUrlBuilder.addParameter("tid", userFeedBack.getId());
						jsonStringRemoveTopic = NetRequest.postStringData(dataUrlBuilder);
						Message msg = new Message();
						msg.what = MSG_TOPIC_REMOVE_OK;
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
	
	/** 删除本吐槽回复  */
	private void requsetCommunityRemoveReply(final String rrid) {
		// Removes one reply by its id; unlike the other requests, it sends no tid.
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (NetRequest.isNetworkConnected(UserFeedBackDetailActivity.this)) {
					try {
						UrlBuilder dataUrlBuilder = new UrlBuilder(UserFeedBackDetailActivity.this);
						dataUrlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
						dataUrlBuilder.addParameter("Controller", "PFeedback");
						dataUrlBuilder.addParameter("action", "RemoveReply");
						dataUrlBuilder.addParameter("rid", rrid);
						jsonStringRemoveReply = NetRequest.postStringData(dataUrlBuilder);
						Message msg = new Message();
						msg.what = MSG_REPLY_REMOVE_OK;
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

	/**	显示/隐藏进度条，显示/隐藏 列表  */
	private void loadingState(boolean shouldload) {
		// While loading, the header and list are hidden behind the progress bar; when loading
		// ends, both reappear together.
		if (shouldload) {
			processBar.setVisibility(View.VISIBLE);
			userFeedBackDetailListviewHeaderview.setVisibility(View.GONE);
			userFeedBackDetailRespondListview.setVisibility(View.GONE);
		} else {
			processBar.setVisibility(View.GONE);
			userFeedBackDetailListviewHeaderview.setVisibility(View.VISIBLE);
			userFeedBackDetailRespondListview.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean needPreLogin() {
		// Always answers true to the base class's needPreLogin query.
		return true;
	}

	/** 声明从Intent中取出的自定义对象 */
	@Override
	public List<SwapDeclareBean> getDeclares() { 
		// Declares one entry: the "UserFeedBack" key with type UserFeedBack, the same key onCreate
		// reads from the intent.
		List<SwapDeclareBean> list = new ArrayList<SwapDeclareBean>();
		SwapDeclareBean swapDeclareBean = new SwapDeclareBean("UserFeedBack",
				UserFeedBack.class, false);
		
		list.add(swapDeclareBean);
		return list;
	}
}
