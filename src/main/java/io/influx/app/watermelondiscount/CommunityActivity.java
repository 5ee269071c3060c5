/*
 * A Fragment that lists forum topics page by page from Controller PForum, action Topics, with bid
 * 0 and an index parameter. index holds the page last requested and nextIndex the next_index of
 * the last parsed response. A response is kept only when nextIndex is exactly index + 1: page 0
 * replaces the list and later pages are appended. Page 0 is requested by pull-to-refresh and after
 * a child screen returns result code 1. Scrolling near the bottom requests page nextIndex.
 * requsetCommunityList sets communityListIsLoading and runs the request on the thread pool; the
 * handler clears the flag. The response body passes to the handler through jsonString.
 */
package io.influx.app.watermelondiscount;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.app.watermelondiscount.adapter.CommunityListAdapter;
import io.influx.app.watermelondiscount.model.CommunityListResult;
import io.influx.app.watermelondiscount.model.CommunityTopic;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.app.watermelondiscount.view.EmptyCommonView;
import io.influx.library.influxbase.BaseUser;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommunityActivity extends Fragment {

	private String jsonString;
	private View communityMainView;
	private View load_footview;
	private PullToRefreshListView commPullToReListview;
	private CommunityListAdapter communityListAdapter;
	private CommunityListResult communityListResult;
	/**
	 * next_index of the last parsed response; compared with index to accept pages and to allow
	 * loading the next one.
	 */
	private int nextIndex;

	private boolean communityListIsLoading = false;
	private static final int MSG_COMMUNITY_LIST_FAIL = 1;
	private static final int MSG_COMMUNITY_LIST_OK = 2;
	private TextView communityActiTitleTv;
	private Button communityActiTitleRightBt;
	private ImageButton communityActiTitleLeftImgbt;
	private EmptyCommonView emptyView;
	private List<CommunityTopic> communityTopicList = new ArrayList<CommunityTopic>();
	/**
	 * Intent extra key under which a tapped topic is passed to the detail screen.
	 */
	public static final String CommunityTopic = "CommunityTopic";

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// On failure the whole list is hidden behind the empty view, even if earlier pages
			// were loaded.
			case MSG_COMMUNITY_LIST_FAIL:
				commPullToReListview.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				addloadingfootview(false);
				communityListIsLoading = false;
				commPullToReListview.onRefreshComplete();
				break;
			case MSG_COMMUNITY_LIST_OK:
				if (null != jsonString && !jsonString.equals("")) {
					if (jsonString.startsWith("{") || jsonString.startsWith("[")) {
						communityListResult = JsonUtils.getGson().fromJson(
								jsonString, CommunityListResult.class);

						List<CommunityTopic> resultList = communityListResult
								.getITEMS();
						nextIndex = communityListResult.getNext_index();

						// Example: index 0 with next_index 1 clears and refills the list; index 2
						// with next_index 3 appends. Any other gap, or a null or empty ITEMS,
						// leaves the list unchanged.
						if((nextIndex-index)==1 && resultList!=null && resultList.size() > 0 ){
							if(index==0){
								communityTopicList.clear();
							}
							communityTopicList.addAll(resultList);
							communityListAdapter.refreshAdapter(communityTopicList);
						}
					}
				}
				// The list is shown and loading state reset even when the page was not accepted.
				commPullToReListview.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				addloadingfootview(false);
				communityListIsLoading = false;
				commPullToReListview.onRefreshComplete();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and kept across view recreation. It is detached from any old
		// parent because an Android view can have only one parent.
		if (communityMainView == null) {
			communityMainView = inflater.inflate(R.layout.community_activity,
					null);
		}
		ViewGroup parent = (ViewGroup) communityMainView.getParent();
		if (parent != null) {
			parent.removeView(communityMainView);
		}

		communityActiTitleRightBt = (Button) communityMainView
				.findViewById(R.id.community_titlebar_right_bt);
		communityActiTitleRightBt
				.setText(R.string.community_activity_top_bar_right_bt_title);
		communityActiTitleRightBt.setOnClickListener(clickListener);

		communityActiTitleTv = (TextView) communityMainView
				.findViewById(R.id.community_titlebar_title);
		communityActiTitleTv
				.setText(R.string.community_activity_top_bar_title);

		communityActiTitleLeftImgbt = (ImageButton) communityMainView
				.findViewById(R.id.community_titlebar_back);
		// Hidden here; its listener opens CommunityPostByMeActivity.
		communityActiTitleLeftImgbt.setVisibility(View.GONE);
		communityActiTitleLeftImgbt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent inToCommTopic = new Intent(getActivity(), CommunityPostByMeActivity.class);
				startActivity(inToCommTopic);
			}
		});

		commPullToReListview = (PullToRefreshListView) communityMainView
				.findViewById(R.id.community_activity_pulllistview);

		emptyView = (EmptyCommonView) communityMainView
				.findViewById(R.id.community_activity_empty_view);

		commPullToReListview.setOnItemClickListener(itemClickListener);
		commPullToReListview.setOnRefreshListener(refreshListener);
		commPullToReListview.setOnScrollListener(scrollListener);

		commPullToReListview.setScrollingWhileRefreshingEnabled(false);
		commPullToReListview.setShowViewWhileRefreshing(true);
		commPullToReListview.setScrollEmptyView(false);

		communityListAdapter = new CommunityListAdapter(getActivity(),
				communityTopicList);
		commPullToReListview.setAdapter(communityListAdapter);

		// The adapter was just created, so only isEmpty matters. communityTopicList is a field, so
		// topics kept from an earlier view stop auto-loading.
		if (communityListAdapter == null || communityListAdapter.isEmpty()) {
			commPullToReListview.setAutoLoadData(true);
		}
		commPullToReListview.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);

		emptyView.setRefreshCallBack(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry from the empty view re-arms auto-loading and shows the list again.
				commPullToReListview.setAutoLoadData(true);

				commPullToReListview.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}
		});
		
		load_footview = LayoutInflater.from(getActivity()).inflate(R.layout.loading_footview, null);
		return communityMainView;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.community_titlebar_right_bt:
				// Both branches use request code 1, so a result code 1 from either screen reloads
				// page 0.
				if (!BaseUser.isLogin(getActivity())) {
					Intent inToLoginAct = new Intent(getActivity(),
							UserLoginActivity.class);
					startActivityForResult(inToLoginAct, 1);
				} else {
					Intent inToCommTopic = new Intent(getActivity(),
							CommunityPostTopicActivity.class);
					startActivityForResult(inToCommTopic, 1);
				}
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is shared by the login, post and topic detail screens; only result code 1
		// triggers a reload.
		if (requestCode == 1 && resultCode == 1) {
			// from page 0: the handler appends any later page, which would show it twice
			index = 0;
			requsetCommunityList(index);
		}
	}

	private boolean toRefresh = false;
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A new page is requested only when a scroll starts, no load is running, the bottom is
			// near, and the last response advanced by exactly one. Example: index 0 and nextIndex
			// 1 set index to 1 and request page 1.
			if ((scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL)) {
				if (!communityListIsLoading && toRefresh) {
					if((nextIndex - index)==1){
						index = nextIndex;
						requsetCommunityList(index);
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Example: 20 items with first 12 and 4 visible gives 16 > 15, so toRefresh is true.
			if ((firstVisibleItem + visibleItemCount) > (totalItemCount - 5)) {
				toRefresh = true;
			} else {
				toRefresh = false;
			}
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The id, not the position, indexes communityTopicList; ids outside 0..size-1 are
			// ignored so get cannot throw.
			if (id < 0 || id >= communityTopicList.size()) {
				return;
			}
			Intent inToTopicDetailAct = new Intent(getActivity(),
					CommunityTopicDetailActivity.class);
			inToTopicDetailAct.putExtra(CommunityTopic,
					(Serializable) communityTopicList.get((int) id));
			startActivityForResult(inToTopicDetailAct, 1);
		}
	};

	private int index = 0;
	PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull during a running load is ended at once, so no second request overlaps it.
			if (communityListIsLoading) {
				commPullToReListview.onRefreshComplete();
				return;
			}
			index = 0;
			requsetCommunityList(index);
		}
	};
	/**
	 * Tracks whether load_footview is attached, so it is never added twice or removed when absent.
	 */
	boolean hasFootView = false;
	private void requsetCommunityList(final int rIndex) {
		// The footer spinner is added only when the list already has rows.
		if(communityListAdapter !=null && !communityListAdapter.isEmpty()){
			addloadingfootview(true);
		}
		// Set on the calling thread before queuing, so scroll and pull triggers are blocked
		// immediately.
		communityListIsLoading = true;
		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// communityListIsLoading is set before the request is queued and cleared by the
				// handler once a response or failure is handled.
				if (NetRequest.isNetworkConnected(getActivity())) {
					try {
						UrlBuilder dataUrlBuilder = new UrlBuilder(
								getActivity());
						dataUrlBuilder
								.setRequestUrl(AppUtils.getAppRequestUrl());
						dataUrlBuilder.addParameter("Controller", "PForum");
						dataUrlBuilder.addParameter("action", "Topics");
						// The requested page number goes as a string parameter; bid is always "0".
						dataUrlBuilder.addParameter("index", String.valueOf(rIndex));
						dataUrlBuilder.addParameter("bid", "0");
						// The body is stored in a field, not the message, and read by the handler
						// when it runs.
						jsonString = NetRequest
								.postStringData(dataUrlBuilder);
						Message msg = new Message();
						msg.what = MSG_COMMUNITY_LIST_OK;
						handler.sendMessage(msg);
						// Returning here skips the failure message below.
						return;
					} catch (Exception e) {

					}
				}
				// Reached when there is no network or the request threw, since the catch block is
				// empty.
				Message msg = new Message();
				msg.what = MSG_COMMUNITY_LIST_FAIL;
				handler.sendMessage(msg);
			}
		});
	}
	/**
	 * Adds or removes the loading footer on the inner ListView; hasFootView makes repeated calls
	 * with the same argument harmless.
	 */
	void addloadingfootview(boolean shouldVisible){
		if(shouldVisible){
			if(!hasFootView){
				commPullToReListview.getRefreshableView().addFooterView(load_footview);
				hasFootView = true;
			}
			
		}else{
			if(hasFootView){
				commPullToReListview.getRefreshableView().removeFooterView(load_footview);
				hasFootView = false;
			}
		}
	}
}
