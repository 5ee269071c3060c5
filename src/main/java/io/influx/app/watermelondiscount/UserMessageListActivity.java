/*
 * Shows the signed-in user's system and personal messages, with the system list as a header inside
 * a pull-to-refresh list of personal messages. Every server call goes through requestMessage,
 * which runs on a thread pool and posts the reply to the handler under a message code that decides
 * how it is handled. The handler updates both adapters, the local read-history database and a
 * "userMessage" broadcast. Paging depends on index and nextIndex, which onScroll, onRefresh and
 * the MSG_LIST_OK branch share. The edit popup starts two-step chains: fetch all ids, then either
 * clear the messages or mark them read.
 */
package io.influx.app.watermelondiscount;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.app.watermelondiscount.adapter.UserMessageListAdapter;
import io.influx.app.watermelondiscount.db.service.UserReadMsgHistoryService;
import io.influx.app.watermelondiscount.model.User;
import io.influx.app.watermelondiscount.model.UserMessage;
import io.influx.app.watermelondiscount.model.UserMessageListBean;
import io.influx.app.watermelondiscount.model.UserReadMsgHistory;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.app.watermelondiscount.view.FixHeightListView;
import io.influx.app.watermelondiscount.view.SeletePopWindow;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.influxbase.BaseUser;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UserMessageListActivity extends BaseActivity{
	private View view;							//根视图
	private ImageButton titleBarBack;			//返回按钮
	private TextView titleBarTitle;				//标题
	private TextView titleBarClear;				//编辑
	private LinearLayout userMessageListLayout;	//消息列表根布局
	private FixHeightListView systemMessageListView;//系统消息ListVeiw
	private PullToRefreshListView userMessagePullListView;//个人消息PullListview
	private List<UserMessage> systemMessageList;		//系统消息数组
	private List<UserMessage> personalMessageList;	//个人消息数据
	/**
	 * Ids of every system and personal message loaded since the last pull refresh; onRefresh
	 * clears it, and each page re-saves the whole list through User.updateHasClickMsg.
	 */
	private List<String> ids = new ArrayList<String>();
	private UserMessageListAdapter systemMessageListAdapter;//系统消息Adapter
	private UserMessageListAdapter personalMessageListAdapter;//个人消息Adapter
	private UserMessageListBean userMessageListBean;//消息数据Bean
	private UrlBuilder messageBuilder;			//Json数据Builder
	private SeletePopWindow msgEditPopWindow;	//编辑消息的PopWindow
	/**
	 * Reads and writes the local records of which message ids this user has read, keyed by user
	 * id.
	 */
	private UserReadMsgHistoryService userReadMsgHistoryService;
	/**
	 * index is the page last requested and nextIndex is the next_index the server returned;
	 * onScroll only loads when they are equal, and the handler appends a page only when nextIndex
	 * is one ahead.
	 */
	private int index = 0;
	private int nextIndex = 0;
	/**
	 * Set before a list request and cleared by every handler outcome, so onScroll cannot start a
	 * second request while one is pending.
	 */
	private boolean userMessageListIsLoading = false;
	/**
	 * Set when "delete all" is chosen; it blocks the next onScroll load, and onScroll resets it on
	 * every call.
	 */
	private boolean deleteAllPersonalMsg = false;
	private static final int SYSTEM_MSG = 0;	//系统消息类型
	private static final int PERSONAL_MSG = 1;	//个人消息类型
	/**
	 * Handler codes: requestMessage posts the reply under the code its caller passed, or under 0
	 * or 1 when the request cannot be made or fails.
	 */
	private static final int MSG_NOT_NET = 0;
	private static final int MSG_TIME_OUT = 1;
	private static final int MSG_LIST_OK = 2;
	private static final int MSG_GET_IDS_DELETE = 3;
	private static final int MSG_PERSONAL_CLEAR_OK = 4;
	private static final int MSG_GET_IDS_MARK = 5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The root view is kept so the edit popup can be anchored to it later.
		view = LayoutInflater.from(this).inflate(R.layout.user_message, null);
		setContentView(view);
		userReadMsgHistoryService = new UserReadMsgHistoryService();
		msgEditPopWindow = new SeletePopWindow(this, msgEditOnClick, 4);
		/**个人消息列表PullListView*/
		userMessagePullListView = (PullToRefreshListView) findViewById(R.id.user_message_pulllistview);
		/**个人消息列表根布局*/
		userMessageListLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.user_message_list, null);
		//*自定义标题栏*/
		intiTitleBar();
		//*系统消息ListView*/
		systemMessageListView = (FixHeightListView) userMessageListLayout.findViewById(R.id.user_message_system_lv);
		systemMessageList = new ArrayList<UserMessage>();
		personalMessageList = new ArrayList<UserMessage>();
		systemMessageListAdapter = new UserMessageListAdapter(this, systemMessageList, SYSTEM_MSG);
		personalMessageListAdapter = new UserMessageListAdapter(this, personalMessageList, PERSONAL_MSG);
		systemMessageListView.setAdapter(systemMessageListAdapter);
		// The system list layout goes in as a header, so it scrolls together with the personal
		// messages.
		userMessagePullListView.getRefreshableView().addHeaderView(userMessageListLayout);
		userMessagePullListView.setAdapter(personalMessageListAdapter);
		userMessagePullListView.setOnScrollListener(scrollListener);
		userMessagePullListView.setOnRefreshListener(refreshListener);
		userMessagePullListView.setAutoLoadData(true);
	}
	/**
	 * Both popup buttons first ask the server for all message ids (action "Ids"); only the handler
	 * code chosen here decides whether the ids are used to delete or to mark as read.
	 */
	View.OnClickListener msgEditOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.selete_pop_bt1:
				// Stops the scroll event caused by the list shrinking from starting a page load
				// during the delete.
				deleteAllPersonalMsg = true;
				messageBuilder = new UrlBuilder(UserMessageListActivity.this);
				messageBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
				messageBuilder.addParameter("Controller", "PNotify");
				messageBuilder.addParameter("action", "Ids");
				requestMessage(messageBuilder,MSG_GET_IDS_DELETE);
				break;
			case R.id.selete_pop_bt2:
				messageBuilder = new UrlBuilder(UserMessageListActivity.this);
				messageBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
				messageBuilder.addParameter("Controller", "PNotify");
				messageBuilder.addParameter("action", "Ids");
				requestMessage(messageBuilder, MSG_GET_IDS_MARK);
				break;
			default:
				break;
			}
			// The popup is dismissed for any clicked view, including ones neither case handles.
			msgEditPopWindow.dismiss();
		}
	};
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Both failure cases end the loading state and stop the pull-to-refresh indicator.
			case MSG_NOT_NET:
				userMessageListIsLoading = false;
				userMessagePullListView.onRefreshComplete();
				break;
			case MSG_TIME_OUT:
				userMessageListIsLoading = false;
				userMessagePullListView.onRefreshComplete();
				break;
			case MSG_LIST_OK:
				// The reply may be null or not JSON; parsing only happens when it starts with "{"
				// or "[".
				String userMessageListJson = (String) msg.obj;
				System.out.println("usermessgageJson : "+userMessageListJson);
				if ((userMessageListJson != null) && !userMessageListJson.equals("")
						&& (userMessageListJson.startsWith("{")||userMessageListJson.startsWith("["))) {
					userMessageListBean = JsonUtils.getGson().fromJson(userMessageListJson, UserMessageListBean.class);
					systemMessageList = userMessageListBean.getITEMS_SYS();
					List<UserMessage> personalMessageListResult = userMessageListBean.getITEMS_USER();//个人消息临时数组
					// Ids are gathered only when both lists came back non-null, so a reply missing
					// either list adds nothing to ids.
					if(systemMessageList != null && personalMessageListResult != null){
						for(UserMessage u : systemMessageList){
							ids.add(u.getId());
						}
						for(UserMessage u : personalMessageListResult){
							ids.add(u.getId());
						}
						User.updateHasClickMsg(getApplicationContext(), JsonUtils.getGson().toJson(ids));
						System.out.println("messgeListjson : "+JsonUtils.getGson().toJson(ids));
					}
					nextIndex = userMessageListBean.getNext_index();
					// An empty or missing system list leaves the previously shown system messages
					// in place.
					if(systemMessageList != null && systemMessageList.size() > 0){
						systemMessageListAdapter.refreshAdapter(systemMessageList);
					}
					/*更新本地系统消息已读记录*/
					if(systemMessageList != null){
					List<String> idsToDeleteData = new ArrayList<String>();
					for(UserMessage userMessage : systemMessageList){
						idsToDeleteData.add(userMessage.getId());
					}
					String uidToDelete = BaseUser.getUserId(getApplicationContext());
					List<String> sysMsgIdList = userReadMsgHistoryService.hasReadSystemMsgId(uidToDelete);
					for(String sysMsgId : sysMsgIdList){
						if(!idsToDeleteData.contains(sysMsgId)){
							userReadMsgHistoryService.deleteOneMsg(uidToDelete, sysMsgId);
						}
					}
					}
					/**防止个人消息由于刷新后结果和下拉后的结果同类而导致重复数据*/
					if(nextIndex - index == 1){
						if(personalMessageListResult != null && personalMessageListResult.size() > 0){
							if(index == 0){
								personalMessageList.clear();
							}
							personalMessageList.addAll(personalMessageListResult);
							index = nextIndex;
						};
					}
					personalMessageListAdapter.refreshAdapter(personalMessageList);
				}
				// Loading ends even when the reply could not be parsed, so the next scroll can
				// retry.
				userMessageListIsLoading = false;
				userMessagePullListView.onRefreshComplete();
				break;
			// Delete chain, step two: removes all local personal read records, then prunes system
			// read records whose ids the server did not return.
			case MSG_GET_IDS_DELETE:
				String idsDeleteJson = (String) msg.obj;
				if ((idsDeleteJson != null) && !idsDeleteJson.equals("")
						&& (idsDeleteJson.startsWith("{")||idsDeleteJson.startsWith("["))) {
					List<String> idsToDeleteData = JsonUtils.getGson().fromJson(idsDeleteJson, 
							new TypeToken<List<String>>() {}.getType());
					if(idsToDeleteData != null){
						String uidToDelete = BaseUser.getUserId(getApplicationContext());
						userReadMsgHistoryService.deletePersonalMsg(uidToDelete);
						for(String sysMsgId : userReadMsgHistoryService.hasReadSystemMsgId(uidToDelete)){
							if(!idsToDeleteData.contains(sysMsgId)){
								userReadMsgHistoryService.deleteOneMsg(uidToDelete, sysMsgId);
							}
						}
					}
				}
				// The Clear request is sent even when the ids reply was empty or unparseable.
				messageBuilder = new UrlBuilder(UserMessageListActivity.this);
				messageBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
				messageBuilder.addParameter("Controller", "PNotify");
				messageBuilder.addParameter("action", "Clear");
				requestMessage(messageBuilder, MSG_PERSONAL_CLEAR_OK);
				break;
			case MSG_PERSONAL_CLEAR_OK:
				String clearJson = (String) msg.obj;
				if ((clearJson != null) && !clearJson.equals("")
						&& (clearJson.startsWith("{")||clearJson.startsWith("["))) {
					Map<String, String> clearData = JsonUtils.getGson().fromJson(clearJson, 
							new TypeToken<Map<String, String>>() {}.getType());
					// The clear counts as done only when the "result" value ends with "1";
					// otherwise the list and screen stay as they were.
					if(clearData != null && clearData.get("result") != null && clearData.get("result").endsWith("1")){
						personalMessageList.clear();
						// Both the activity's list and the adapter end up empty; the adapter gets
						// a new empty list rather than the cleared one.
						personalMessageListAdapter.refreshAdapter(new ArrayList<UserMessage>());
						// Tells receivers of the "userMessage" action that no unread messages
						// remain.
						Intent intent = new Intent();
						intent.setAction("userMessage");
						intent.putExtra("hasNewMsg", "false");
						sendBroadcast(intent);
						Toast.makeText(UserMessageListActivity.this, R.string.user_message_delete_success, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// Mark chain, step two: every server id not yet in local read history is recorded as
			// read and shown as read in its adapter.
			case MSG_GET_IDS_MARK:
				String idsJson = (String) msg.obj;
				if ((idsJson != null) && !idsJson.equals("")
						&& (idsJson.startsWith("{")||idsJson.startsWith("["))) {
					List<String> idsData = JsonUtils.getGson().fromJson(idsJson, 
							new TypeToken<List<String>>() {}.getType());
					if(idsData != null){
						String uid = BaseUser.getUserId(getApplicationContext());
						List<String> msgIdList = userReadMsgHistoryService.hasReadMsgId(uid);
						List<UserReadMsgHistory> urmhList = new ArrayList<UserReadMsgHistory>();
						for(String id :idsData){
							if(!msgIdList.contains(id)){
								// Ids starting with "S" are system and "U" personal; any other id
								// is stored as personal but added to neither adapter's read list.
								int idType = PERSONAL_MSG;// 1个人消息; 0系统消息
								if(id.startsWith("S")){
									idType = SYSTEM_MSG;
									systemMessageListAdapter.getHasReadMsgList().add(id);
								}else if(id.startsWith("U")){
									idType = PERSONAL_MSG;
									personalMessageListAdapter.getHasReadMsgList().add(id);
								}
								UserReadMsgHistory userReadMsgHistory = new UserReadMsgHistory();
								// Each record gets a random UUID as its key.
								userReadMsgHistory.setKey(UUID.randomUUID().toString());
								userReadMsgHistory.setUid(BaseUser.getUserId(getApplicationContext()));
								userReadMsgHistory.setMid(id);
								userReadMsgHistory.setType(idType);
								urmhList.add(userReadMsgHistory);
							}
						}
						// All new records are written in one call after the loop, then both lists
						// are redrawn.
						userReadMsgHistoryService.insertOrUpdateAll(urmhList);
						systemMessageListAdapter.notifyDataSetChanged();
						personalMessageListAdapter.notifyDataSetChanged();
						Intent intent = new Intent();
						intent.setAction("userMessage");
						intent.putExtra("hasNewMsg", "false");
						sendBroadcast(intent);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Loads the next page when the last visible row is within five rows of the end. For
			// example, with 20 rows, first visible 12 and 4 visible, 16 > 15 triggers it. It also
			// requires no pending load and index equal to nextIndex.
			if(!deleteAllPersonalMsg && ((firstVisibleItem + visibleItemCount) > (totalItemCount-5))
					&& !userMessageListIsLoading && ((nextIndex-index) == 0)){
				userMessageListIsLoading = true;
				messageBuilder = new UrlBuilder(UserMessageListActivity.this);
				messageBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
				messageBuilder.addParameter("Controller", "PNotify");
				messageBuilder.addParameter("action", "Index");
				messageBuilder.addParameter("index", String.valueOf(index));
				requestMessage(messageBuilder,MSG_LIST_OK);
			}
			// Cleared on every scroll callback, so the delete flag suppresses a single check only.
			deleteAllPersonalMsg = false;
		}
	};
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A refresh ignores the loading flag and restarts at page 0; the handler's index == 0
			// branch then replaces the personal list instead of appending to it.
			ids.clear();
			index = 0;
			userMessageListIsLoading = true;
			messageBuilder = new UrlBuilder(UserMessageListActivity.this);
			messageBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
			messageBuilder.addParameter("Controller", "PNotify");
			messageBuilder.addParameter("action", "Index");
			messageBuilder.addParameter("index", String.valueOf(index));
			requestMessage(messageBuilder,MSG_LIST_OK);
		}
	};
	/**
	 * 自定义标题栏
	 */
	private void intiTitleBar() {
		titleBarBack = (ImageButton) findViewById(R.id.basetitlebar_left_bt);
		titleBarTitle = (TextView) findViewById(R.id.basetitlebar_centre_title);
		titleBarClear = (TextView) findViewById(R.id.basetitlebar_right_text);
		titleBarClear.setText(R.string.user_message_list_edit);
		titleBarClear.setVisibility(View.VISIBLE);
		titleBarBack.setImageResource(R.drawable.btnback_ipad_2x);
		titleBarTitle.setText(R.string.user_message_list_title);
		titleBarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBarClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the edit popup at the bottom centre of the root view.
				msgEditPopWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}
	/**
	 * 从服务器获取Json数据
	 */
	private void requestMessage(final UrlBuilder builder, final int msg_name){
		// Runs the request off the main thread and hands every outcome to the handler, which
		// applies it on the thread the handler was created on.
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// With no connection, no request is made and MSG_NOT_NET only resets the loading
				// state.
				if(NetRequest.isNetworkConnected(UserMessageListActivity.this)){
					try {
						// 获取消息
						String data = NetRequest.postStringData(builder);
						Message msg = new Message();
						msg.what = msg_name;
						msg.obj = data;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = MSG_TIME_OUT;
						handler.sendMessage(msg);
					}
				}else{
					Message msg = new Message();
					msg.what = MSG_NOT_NET;
					handler.sendMessage(msg);
				}
			}
		});
	}
}
