/*
 * Shows the topics the user has joined as a paged pull-to-refresh list. getListData posts a
 * request for one page index on a pool thread. It always hands the parsed result, or null, to the
 * handler as MSG_GET_LIST_OK, with the requested index in arg1. On the main thread the handler
 * merges the items into communityTopicList and drives the one adapter. pageIndex and nextIndex are
 * shared with the scroll and refresh listeners and decide which page is fetched next. onResume and
 * a pull-down both restart at page 0, and scrolling near the end asks for the page that nextIndex
 * names.
 */
package io.influx.app.watermelondiscount;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.app.watermelondiscount.adapter.CommunityPostByMeListAdapter;
import io.influx.app.watermelondiscount.model.CommunityListResult;
import io.influx.app.watermelondiscount.model.CommunityTopic;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class CommunityJoinActivity extends BaseActivity {

    private ImageButton backIb;
    private PullToRefreshListView listView;
    private CommunityListResult communityListResult;
    private CommunityPostByMeListAdapter postByMeListAdapter;
    private TextView topBarTv;
    private Button topBarBt;
    /**
     * Backing list handed to the adapter. A page-0 result replaces its contents and later pages
     * append to it.
     */
    private List<CommunityTopic> communityTopicList = new ArrayList<CommunityTopic>();
    private View load_footview;

    private static final int MSG_NOT_NET = 0;
    private static final int MSG_TIME_OUT = 1;
    private static final int MSG_GET_LIST_OK = 2;

    /**
     * Page index last requested, while nextIndex is the index the server reported in its last
     * non-empty reply. Paging goes on only while nextIndex is exactly one more than pageIndex.
     */
    private int pageIndex = 0;
    private int nextIndex;
    private boolean isLoading = false;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_LIST_OK:
                    communityListResult = (CommunityListResult) msg.obj;
                    // communityListResult holds the response of this request. A missing or empty
                    // ITEMS empties the list for page 0 and otherwise leaves it as it is, but the
                    // refresh spinner is still ended below.
                    if (communityListResult != null && communityListResult.getITEMS() != null && communityListResult.getITEMS().size() > 0) {
                        final List<CommunityTopic> resultList = communityListResult.getITEMS();
                        nextIndex = communityListResult.getNext_index();
                        // Accepts items only when the reply points to the page after pageIndex.
                        // For example, with pageIndex 2 and next_index 3 the items are appended.
                        // With next_index 1 while pageIndex is 3, nothing is added.
                        if (nextIndex - pageIndex == 1) {
                            if (pageIndex == 0) {
                                communityTopicList.clear();
                            }
                            communityTopicList.addAll(resultList);
                            // The adapter is created on the first non-empty result and afterwards
                            // only refreshed with the same list object.
                            if (postByMeListAdapter == null) {
                                postByMeListAdapter = new CommunityPostByMeListAdapter(
                                        getApplicationContext(), communityTopicList);
                                listView.setAdapter(postByMeListAdapter);
                            } else {
                                postByMeListAdapter.refreshAdapter(communityTopicList);
                            }

                        }
                    } else if (communityListResult != null && pageIndex == 0 && msg.arg1 == 0) {
                        communityTopicList.clear();
                        if (postByMeListAdapter != null) {
                            postByMeListAdapter.refreshAdapter(communityTopicList);
                        }
                    } else if (communityListResult == null && msg.arg1 == pageIndex && pageIndex > 0) {
                        pageIndex--;
                    }
                    // Runs for every reply, so the loading footer and the pull indicator are
                    // cleared even when nothing was added.
                    addloadingfootview(false);
                    listView.onRefreshComplete();
                    break;

                default:
                    break;
            }
        }

    };

    private boolean toRefresh = false;
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // load the next page while scrolling near the end of the list
            if (scrollState == 1 || scrollState == 2) {
                // States 1 and 2 are AbsListView's touch-scroll and fling states. pageIndex is
                // advanced before the request, so the handler checks the reply against the new
                // page.
                if (!isLoading && toRefresh) {
                    if (nextIndex - Integer.valueOf(pageIndex) == 1) {
                        pageIndex = nextIndex;
                        getListData(pageIndex);
                        addloadingfootview(true);
                    }
                }
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Near the end means fewer than seven rows remain below the visible ones. For example,
            // with 20 rows and rows 10 to 14 visible, 10 + 5 = 15 > 13, so the flag is set.
            if (firstVisibleItem + visibleItemCount > totalItemCount - 7) {
                toRefresh = true;
            } else {
                toRefresh = false;
            }
        }
    };

    PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull-down restarts at page 0, so the handler clears the list before adding the new
            // first page.
            pageIndex = 0;
            getListData(pageIndex);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_post_by_me);
        load_footview = LayoutInflater.from(this).inflate(R.layout.loading_footview, null);
        //初始化views
        topBarTv = (TextView)findViewById(R.id.community_titlebar_title);
        backIb = (ImageButton) findViewById(R.id.community_titlebar_back);
        topBarBt = (Button) findViewById(R.id.community_titlebar_right_bt);
        listView = (PullToRefreshListView) findViewById(R.id.community_post_by_me_pulllistview);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnScrollListener(scrollListener);
        //设置点击事件
        topBarTv.setText("我参与的话题");
        topBarBt.setVisibility(View.GONE);
        backIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setAutoLoadData(true);
    }

    private boolean hasFootView = false;

    /**
     * Adds or removes the loading footer. hasFootView keeps a repeated call from adding it twice
     * or removing it when it is absent.
     */
    private void addloadingfootview(boolean shouldVisible) {
        if (shouldVisible) {
            if (!hasFootView) {
                listView.getRefreshableView().addFooterView(load_footview);
                hasFootView = true;
            }
        } else {
            if (hasFootView) {
                listView.getRefreshableView().removeFooterView(load_footview);
                hasFootView = false;
            }
        }
    }

    /**
     * Runs on a pool thread and touches no views, so the result reaches the list only through
     * handler. msg.arg1 carries the requested index so the handler can match a reply to the
     * current page.
     */
    private void getListData(final int index) {
        ThreadPoolUtils.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                CommunityListResult result = null;
                if (NetRequest.isNetworkConnected(getApplicationContext())) {
                    try {
                        UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
                        urlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
                        urlBuilder.addParameter("Controller", "PForum");
                        urlBuilder.addParameter("action", "MyJoinTopics");
                        urlBuilder.addParameter("index", String.valueOf(index));
                        String data = NetRequest.postStringData(urlBuilder);
                        Log.i("tester", String.valueOf(data));
                        // Only text that starts like JSON is parsed. Otherwise no result is passed
                        // to the handler.
                        if (data != null && !data.equals("") && (data.startsWith("{") || data.startsWith("["))) {
                            result = JsonUtils.getGson().fromJson(data, CommunityListResult.class);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Message msg = new Message();
                msg.what = MSG_GET_LIST_OK;
                msg.arg1 = index;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first load happens here, since onCreate starts none. Every return to the screen
        // reloads from page 0.
        pageIndex = 0;
        getListData(pageIndex);
    }
}
