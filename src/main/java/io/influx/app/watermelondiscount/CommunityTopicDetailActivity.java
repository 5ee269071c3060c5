/*
 * Shows one community topic with its replies below it, and lets the user reply or delete their own
 * topic or replies. Every server call goes through request, which posts on a pool thread and hands
 * the answer to the handler under a success code or MSG_FAIL. The topic detail arrives first, and
 * only its success triggers page 0 of the replies, so the header is filled before the list. Later
 * reply pages are fetched by scrollListener when the list is at its end, guarded by isLoading and
 * the index/nextIndex pair that the handler updates.
 */
package io.influx.app.watermelondiscount;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import io.influx.app.watermelondiscount.adapter.CommunityTopicDetailAdapter;
import io.influx.app.watermelondiscount.model.CommunityListResult;
import io.influx.app.watermelondiscount.model.CommunityTopic;
import io.influx.app.watermelondiscount.model.CommunityTopicUsers;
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
import io.influx.library.swaphandle.SwapHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 话题详情: the topic passed under CommunityActivity.CommunityTopic, reloaded by PForum/Detail, and
 * its replies page by page (PForum/Reply). The user may reply, and delete the topic or a reply of
 * their own. Deleting the topic answers result code 1, on which CommunityActivity reloads.
 */
@SuppressLint("HandlerLeak")
public class CommunityTopicDetailActivity extends BaseActivity {

	private static final int MSG_FAIL = 1; // 没网、超时或意外错误, arg2 holds the request's message
	private static final int MSG_TOPIC_DETAIL_OK = 2;
	private static final int MSG_RESPOND_OK = 3; // arg1 holds the page asked for
	private static final int MSG_POSTREPLY_OK = 4;
	private static final int MSG_TOPIC_REMOVE_OK = 5;
	private static final int MSG_REPLY_REMOVE_OK = 6;

	private View rootView;
	private InfluxProcessBar processBar;
	private EmptyCommonView emptyCommonView;
	private EmptyCommonView headerEmptyCommonView;
	private DeletePopupView topicDeletePopupView;
	private DeletePopupView replyDeletePopupView;
	private View headerView;
	private View headerDetail;
	private ImageView avatorIv;
	private TextView nicknameTv;
	private TextView timeTv;
	private TextView titleTv;
	private TextView contentTv;
	private ImageView contentImg;
	private Button deleteBt;
	private EditText respondEt;
	private ListView respondListview;
	private CommunityTopicDetailAdapter adapter;
	/**
	 * The same list object is handed to the adapter in onCreate, so clearing or appending here
	 * changes what the adapter holds.
	 */
	private List<CommunityTopic> replyList = new ArrayList<CommunityTopic>();

	private CommunityTopic communityTopic;
	private String rid; // the own reply whose deletion is being confirmed
	private int avatorWidth;
	private int index; // the reply page shown last
	private int nextIndex; // paging goes on only while it is index + 1
	/**
	 * Set just before a scroll-triggered page request and cleared by MSG_RESPOND_OK or MSG_FAIL,
	 * so a second page is not requested while one is in flight.
	 */
	private boolean isLoading = false;
	/**
	 * True while the last visible row reaches the end of the list, as computed in onScroll.
	 */
	private boolean toRefresh = false;

	/**
	 * Created while the activity is constructed on the main thread, so the pool thread's messages
	 * are handled there and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String json = (String) msg.obj;
			switch (msg.what) {
			case MSG_FAIL:
				loadingState(false);
				isLoading = false;
				// Without the topic the whole page offers a retry; otherwise the header does.
				if (msg.arg2 == MSG_TOPIC_DETAIL_OK) {
					headerDetail.setVisibility(View.GONE);
					emptyCommonView.setVisibility(View.VISIBLE);
				} else {
					headerDetail.setVisibility(View.VISIBLE);
					headerEmptyCommonView.setVisibility(View.VISIBLE);
				}
				break;
			case MSG_TOPIC_DETAIL_OK:
				// A non-JSON topic answer only hides the spinner: the header is not shown and no
				// replies are requested.
				if (isJson(json)) {
					CommunityTopic topic = JsonUtils.getGson().fromJson(json, CommunityTopic.class);
					// If parsing yields null, the topic from the intent stays in communityTopic,
					// so its id still drives later requests.
					if (topic != null) {
						communityTopic = topic;
						showTopic();
					}
					headerDetail.setVisibility(View.VISIBLE);
					// Replies are requested only after the topic has arrived, so page 0 always
					// follows the header.
					requestReplies(0);
				}
				loadingState(false);
				break;
			case MSG_RESPOND_OK:
				isLoading = false;
				if (isJson(json)) {
					CommunityListResult result = JsonUtils.getGson().fromJson(json, CommunityListResult.class);
					List<CommunityTopic> items = result.getITEMS();
					// Page 0 replaces the replies, a later page is appended only when next_index
					// is one past it.
					if (msg.arg1 == 0) {
						replyList.clear();
					}
					// Example: page 1 answered with next_index 2 is appended; answered with
					// next_index 5 its items are dropped.
					if (items != null && (msg.arg1 == 0 || result.getNext_index() == msg.arg1 + 1)) {
						replyList.addAll(items);
					}
					index = msg.arg1;
					// Example: page 0 with items and next_index 1 gives index 0, nextIndex 1, so
					// scrolling may fetch page 1. An empty page sets nextIndex to index, which
					// stops paging.
					nextIndex = items != null && items.size() > 0 ? result.getNext_index() : index;
					adapter.refreshAdapter(replyList);
				}
				break;
			case MSG_POSTREPLY_OK:
				// answer returns null for a non-JSON reply, so only an explicit result "1" clears
				// the input and reloads the replies from page 0.
				if ("1".equals(answer(json))) {
					respondEt.setText("");
					requestReplies(0);
				}
				break;
			case MSG_TOPIC_REMOVE_OK:
				if ("1".equals(answer(json))) {
					// The caller sees result code 1 only when the server confirms the removal.
					setResult(1);
					finish();
				}
				break;
			case MSG_REPLY_REMOVE_OK:
				// Cleared on any answer to the removal, success or not; a failed request arrives
				// as MSG_FAIL instead and leaves rid set.
				rid = null;
				if ("1".equals(answer(json))) {
					requestReplies(0);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(this).inflate(R.layout.community_topicdetail_activity, null);
		setContentView(rootView);
		// Half of the avatar dimension, in pixels, is what showTopic passes to the image options.
		avatorWidth = getResources().getDimensionPixelSize(R.dimen.community_topicdetail_headview_avator_width) / 2;
		findViewById(R.id.community_titlebar_right_bt).setVisibility(View.GONE);
		findViewById(R.id.community_titlebar_title).setVisibility(View.GONE);
		ImageButton backIb = (ImageButton) findViewById(R.id.community_titlebar_back);
		backIb.setOnClickListener(clickListener);

		headerView = LayoutInflater.from(this).inflate(R.layout.community_topicdetail_listview_headview, null);
		headerDetail = headerView.findViewById(R.id.community_topicdetail_listview_head);
		avatorIv = (ImageView) headerView.findViewById(R.id.community_topicdetail_userhead);
		nicknameTv = (TextView) headerView.findViewById(R.id.community_topicdetail_usernickname);
		timeTv = (TextView) headerView.findViewById(R.id.community_topicdetail_time);
		titleTv = (TextView) headerView.findViewById(R.id.community_topicdetail_content_title);
		contentTv = (TextView) headerView.findViewById(R.id.community_topicdetail_content_text);
		contentImg = (ImageView) headerView.findViewById(R.id.community_topicdetail_content_img);
		deleteBt = (Button) headerView.findViewById(R.id.community_topicdetail_content_delete);
		headerEmptyCommonView = (EmptyCommonView) headerView.findViewById(R.id.community_topicdetail_header_emptycommonview);
		headerEmptyCommonView.setRefreshCallBack(new OnClickListener() {
			@Override
			public void onClick(View v) {
				headerEmptyCommonView.setVisibility(View.GONE);
				requestReplies(0);
			}
		});
		emptyCommonView = (EmptyCommonView) findViewById(R.id.community_topicdetail_emptycommonview);
		emptyCommonView.setRefreshCallBack(new OnClickListener() {
			@Override
			public void onClick(View v) {
				emptyCommonView.setVisibility(View.GONE);
				requestTopic();
			}
		});
		deleteBt.setOnClickListener(clickListener);
		contentImg.setOnClickListener(clickListener);

		respondEt = (EditText) findViewById(R.id.community_topicdetail_respond_et);
		findViewById(R.id.community_topicdetail_respond_bt).setOnClickListener(clickListener);
		processBar = (InfluxProcessBar) findViewById(R.id.community_topicdetail_bar_processbar);
		respondListview = (ListView) findViewById(R.id.community_topicdetail_respond_listview);
		// The header is added before setAdapter, which older Android versions require for header
		// views.
		respondListview.addHeaderView(headerView);
		adapter = new CommunityTopicDetailAdapter(this, replyList);
		respondListview.setAdapter(adapter);
		respondListview.setOnItemClickListener(replyItemClickListener);
		respondListview.setOnScrollListener(scrollListener);

		topicDeletePopupView = new DeletePopupView(this, getString(R.string.community_topicdetail_deltopic_content), new OnClickListener() {
			@Override
			public void onClick(View v) {
				topicDeletePopupView.dismiss();
				// The topic id is read when the user confirms, so it is the one the latest detail
				// answer set.
				request(MSG_TOPIC_REMOVE_OK, 0, "RemoveTopic", "tid", communityTopic.getId());
			}
		});
		replyDeletePopupView = new DeletePopupView(this, getString(R.string.community_topicdetail_delrespond_content), new OnClickListener() {
			@Override
			public void onClick(View v) {
				replyDeletePopupView.dismiss();
				// rid was set by replyItemClickListener when this popup was opened.
				request(MSG_REPLY_REMOVE_OK, 0, "RemoveReply", "rid", rid);
			}
		});

		// requestTopic needs this topic's id, so the intent must carry a CommunityTopic.
		communityTopic = (CommunityTopic) getIntent().getSerializableExtra(CommunityActivity.CommunityTopic);
		requestTopic();
	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.community_titlebar_back:
				finish();
				break;
			case R.id.community_topicdetail_respond_bt:
				// A logged-out user is sent to login, and the typed text stays in the field.
				if (!BaseUser.isLogin(getApplicationContext())) {
					SwapHandle.startActivity(CommunityTopicDetailActivity.this, UserLoginActivity.class);
					break;
				}
				String content = respondEt.getText().toString();
				// Blank or whitespace-only text sends nothing; the keyboard is hidden only when a
				// reply is actually posted.
				if (!content.trim().equals("")) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(respondEt.getWindowToken(), 0);
					request(MSG_POSTREPLY_OK, 0, "PostReply", "tid", communityTopic.getId(), "content", content);
				}
				break;
			case R.id.community_topicdetail_content_img:
				new ImagePopupView(CommunityTopicDetailActivity.this, communityTopic.getPic_url())
						.showAtLocation(rootView, Gravity.CENTER, 0, 0);
				break;
			case R.id.community_topicdetail_content_delete:
				topicDeletePopupView.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener replyItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The header's id is -1; only the user's own replies offer deletion.
			if (id >= 0) {
				// The id is used directly as the index into replyList.
				CommunityTopic reply = replyList.get((int) id);
				if (reply.getUid() != null && reply.getUid().equals(BaseUser.getUserId(getApplicationContext()))) {
					rid = reply.getId();
					replyDeletePopupView.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		}
	};

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires when a scroll starts while the list is already at its end, no page is loading,
			// and the last page said a next one follows.
			if (scrollState != SCROLL_STATE_IDLE && toRefresh && !isLoading && nextIndex == index + 1) {
				isLoading = true;
				requestReplies(nextIndex);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Example: rows 15 to 19 visible out of 20 gives 15 + 5 >= 20, so toRefresh is true.
			toRefresh = firstVisibleItem + visibleItemCount >= totalItemCount;
		}
	};

	private void showTopic() {
		CommunityTopicUsers users = communityTopic.getUsers();
		// Without user data the avatar and nickname keep whatever they showed before.
		if (users != null) {
			ImageLoaderUtil.getInstance().getImageLoader().displayImage(users.getAvator(), avatorIv,
					ImageLoaderUtil.getInstance().getOptioin(R.drawable.usericon_2x, avatorWidth, 0));
			nicknameTv.setText(users.getNickname());
		}
		timeTv.setText(communityTopic.getDisplay_time());
		titleTv.setText(communityTopic.getTitle());
		contentTv.setText(communityTopic.getContent());
		String picUrl = communityTopic.getPic_url();
		if (picUrl != null && !picUrl.equals("")) {
			contentImg.setVisibility(View.VISIBLE);
			ImageLoaderUtil.getInstance().getImageLoader().displayImage(picUrl, contentImg);
		} else {
			contentImg.setVisibility(View.GONE);
		}
		// Only an allow_remove of exactly "1" shows the delete button.
		deleteBt.setVisibility("1".equals(communityTopic.getAllow_remove()) ? View.VISIBLE : View.GONE);
	}

	private void requestTopic() {
		// The spinner replaces the list until the detail answer or a failure arrives.
		loadingState(true);
		request(MSG_TOPIC_DETAIL_OK, 0, "Detail", "tid", communityTopic.getId());
	}

	private void requestReplies(int page) {
		// The page is sent both as the index parameter and as arg1, so the handler knows which
		// page an answer belongs to.
		request(MSG_RESPOND_OK, page, "Reply", "index", String.valueOf(page), "tid", communityTopic.getId());
	}

	/**
	 * Sends PForum/action with the given name/value pairs on a pool thread. The reply text goes to
	 * the handler as message what (arg1 passed on); a missing network or an error as MSG_FAIL.
	 */
	private void request(final int what, final int arg1, final String action, final String... params) {
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The message starts as MSG_FAIL, with the page in arg1 and the intended code in
				// arg2, so any path that skips the success assignment reports failure.
				Message msg = handler.obtainMessage(MSG_FAIL, arg1, what);
				if (NetRequest.isNetworkConnected(CommunityTopicDetailActivity.this)) {
					try {
						UrlBuilder dataUrlBuilder = new UrlBuilder(CommunityTopicDetailActivity.this);
						dataUrlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
						dataUrlBuilder.addParameter("Controller", "PForum");
						dataUrlBuilder.addParameter("action", action);
						// params are read as name/value pairs; an odd count throws inside the try
						// and ends as MSG_FAIL.
						for (int i = 0; i < params.length; i += 2) {
							dataUrlBuilder.addParameter(params[i], params[i + 1]);
						}
						msg.obj = NetRequest.postStringData(dataUrlBuilder);
						// what is set only after the post returns, so an exception leaves MSG_FAIL
						// in place.
						msg.what = what;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				handler.sendMessage(msg);
			}
		});
	}

	private static boolean isJson(String json) {
		// Only the first character is checked; malformed JSON behind it is passed on to Gson.
		return json != null && (json.startsWith("{") || json.startsWith("["));
	}

	/**
	 * Toasts the msg of a {"result", "msg"} answer and returns its result, or null when the
	 * answer is no JSON.
	 */
	private String answer(String json) {
		if (!isJson(json)) {
			return null;
		}
		// Every value is read as a string, and the msg is toasted whatever the result is.
		HashMap<String, String> map = JsonUtils.getGson().fromJson(json, new TypeToken<HashMap<String, String>>() {}.getType());
		if (map.get("msg") != null) {
			Toast.makeText(this, map.get("msg"), Toast.LENGTH_SHORT).show();
		}
		return map.get("result");
	}

	private void loadingState(boolean shouldload) {
		// Loading shows the progress bar and hides the list; the two are never visible together.
		processBar.setVisibility(shouldload ? View.VISIBLE : View.GONE);
		respondListview.setVisibility(shouldload ? View.GONE : View.VISIBLE);
	}
}
