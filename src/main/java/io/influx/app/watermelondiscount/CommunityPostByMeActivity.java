/*
 * Shows the user's own topics, putting topics still waiting in the local send queue ahead of pages
 * fetched from the server. getListData fetches a page on a pool thread and always ends by posting
 * MSG_GET_LIST_OK with the parsed result or null. The handler then updates netTopicList by page,
 * rebuilds localTopicList from CommunitySendTopicService and shows both in one adapter. A loop
 * started in onCreate polls the queue counts every 500 ms and reloads page 0 when they change,
 * until onDestroy clears toMonitoring. Pull-down, onResume and a result code of 1 from the post
 * screen also reload page 0, while scrolling near the end fetches the page named by nextIndex.
 */
package io.influx.app.watermelondiscount;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import io.influx.app.watermelondiscount.db.service.CommunitySendTopicService;
import io.influx.app.watermelondiscount.model.CommunityListResult;
import io.influx.app.watermelondiscount.model.CommunitySendTopic;
import io.influx.app.watermelondiscount.model.CommunityTopic;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.app.watermelondiscount.view.EmptyCommonView;
import io.influx.app.watermelondiscount.view.EmptyTopicView;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我发起的话题
 */
public class CommunityPostByMeActivity extends BaseActivity implements SwapDeclare {

    private ImageButton backIb;
    private PullToRefreshListView listView;
    private CommunityListResult communityListResult;
    private CommunityPostByMeListAdapter postByMeListAdapter;
    private TextView topBarTv;
    private Button topBarBt;
    /**
     * What the adapter shows. It is rebuilt on every reply as localTopicList followed by
     * netTopicList.
     */
    private List<CommunityTopic> communityTopicList = new ArrayList<CommunityTopic>();
    /**
     * Server topics gathered so far. A page-0 reply replaces them and later pages append.
     */
    private List<CommunityTopic> netTopicList = new ArrayList<CommunityTopic>();
    /**
     * Queue entries converted to CommunityTopic rows, rebuilt from the service on each reply.
     */
    private List<CommunityTopic> localTopicList = new ArrayList<CommunityTopic>();
    private View load_footview;


    private static final int MSG_NOT_NET = 0;
    private static final int MSG_TIME_OUT = 1;
    private static final int MSG_GET_LIST_OK = 2;

    private int pageIndex = 0;
    private int nextIndex;
    /**
     * Set on the pool thread when a connected request starts and cleared by the handler on every
     * reply, so scroll paging waits for the reply in flight.
     */
    private boolean isLoading = false;

    /**
     * emptyCommonView appears on no network or a failed request, and emptyTopicView appears when
     * the merged list is empty.
     */
    private EmptyCommonView emptyCommonView;
    private EmptyTopicView emptyTopicView;

    private CommunitySendTopicService communitySendTopicService;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Both error messages are posted from the same thread just before the
                // MSG_GET_LIST_OK of the same request, which then carries a null result.
                case MSG_NOT_NET:
                    emptyCommonView.setVisibility(View.VISIBLE);
                    break;
                case MSG_TIME_OUT:
                    emptyCommonView.setVisibility(View.VISIBLE);
                    break;
                case MSG_GET_LIST_OK:
                    communityListResult = (CommunityListResult) msg.obj;
                    if (communityListResult != null && communityListResult.getITEMS() != null && communityListResult.getITEMS().size() > 0) {
                        final List<CommunityTopic> resultList = communityListResult.getITEMS();
                        nextIndex = communityListResult.getNext_index();
                        // Accepts items only when the reply points to the page after pageIndex.
                        // For example, pageIndex 1 with next_index 2 appends the items.
                        if (nextIndex - pageIndex == 1) {
                            if (pageIndex == 0) {
                                netTopicList.clear();
                            }
                            netTopicList.addAll(resultList);
                        }
                    } else if (communityListResult != null && pageIndex == 0 && msg.arg1 == 0) {
                        // an empty first page: the user has no topics on the server any more
                        netTopicList.clear();
                    } else if (communityListResult == null && msg.arg1 == pageIndex && pageIndex > 0) {
                        // A null reply for the current page above 0 steps pageIndex back, e.g. 3
                        // to 2, so the next scroll retries page 3.
                        pageIndex--;
                    }

                    // topics still waiting in the local send queue are shown first
                    List<CommunitySendTopic> toSendList = communitySendTopicService.listAll();
                    // A null from listAll leaves the previous local rows in place, while a
                    // non-null list, even an empty one, replaces them.
                    if (toSendList != null) {
                        localTopicList.clear();
                        for (CommunitySendTopic cst : toSendList) {
                            // Each queued topic becomes a row, with its queue key and send status
                            // kept in toSendKey and toSendStatus.
                            CommunityTopic ct = new CommunityTopic();
                            ct.setToSendKey(cst.getKey());
                            ct.setUid(cst.getUid());
                            ct.setTitle(cst.getTitle());
                            ct.setContent(cst.getContent());
                            ct.setPic_url(cst.getPic_url());
                            ct.setBid(cst.getBid());
                            ct.setRes_type(cst.getRes_type());
                            ct.setRes_id(cst.getRes_id());
                            ct.setToSendStatus(cst.getStatus());
                            localTopicList.add(ct);
                        }
                    }

                    // Rebuilt in place, so the adapter keeps the same list object. For example, 2
                    // queued topics and 10 server topics give 12 rows, with the queued ones at
                    // positions 0 and 1.
                    communityTopicList.clear();
                    communityTopicList.addAll(localTopicList);
                    communityTopicList.addAll(netTopicList);

                    if (postByMeListAdapter == null) {
                        postByMeListAdapter = new CommunityPostByMeListAdapter(
                                getApplicationContext(), communityTopicList);
                        listView.setAdapter(postByMeListAdapter);
                    } else {
                        postByMeListAdapter.refreshAdapter(communityTopicList);
                    }
                    // Cleared on every reply, including null ones, so the next scroll can request
                    // again.
                    isLoading = false;
                    addloadingfootview(false);
                    listView.onRefreshComplete();

                    // The empty-topic view is shown here while the list is empty and hidden here
                    // once rows arrive. It also hides itself when tapped.
                    if (communityTopicList == null || communityTopicList.size() <= 0) {
                        emptyTopicView.setVisibility(View.VISIBLE);
                    } else {
                        emptyTopicView.setVisibility(View.GONE);
                    }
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
                if (!isLoading && toRefresh) {
                    // Only when the last reply pointed to the next page. pageIndex is advanced
                    // first, so the handler checks the reply against the new page.
                    if (nextIndex - Integer.valueOf(pageIndex) == 1) {
                        pageIndex = nextIndex;
                        getListData(pageIndex);
                        addloadingfootview(true);
                    }
                }
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // True when fewer than seven rows remain below the visible ones. For example, with 20
            // rows and rows 10 to 14 visible, 15 > 13.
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
            // A pull-down restarts at page 0, so the handler replaces netTopicList.
            pageIndex = 0;
            getListData(pageIndex);
        }
    };

    /**
     * volatile because the polling loop reads it on a pool thread while onCreate and onDestroy
     * write it on the main thread.
     */
    private volatile boolean toMonitoring = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_post_by_me);
        communitySendTopicService = new CommunitySendTopicService();
        load_footview = LayoutInflater.from(this).inflate(R.layout.loading_footview, null);
        //初始化views
        topBarTv = (TextView)findViewById(R.id.community_titlebar_title);
        backIb = (ImageButton) findViewById(R.id.community_titlebar_back);
        topBarBt = (Button) findViewById(R.id.community_titlebar_right_bt);
        listView = (PullToRefreshListView) findViewById(R.id.community_post_by_me_pulllistview);
        listView.setOnScrollListener(scrollListener);
        listView.setOnRefreshListener(refreshListener);
        listView.setAutoLoadData(true);
        //设置点击事件
        Intent in = getIntent();
        // The title comes from the launching intent under UserCenterActivity.INTENT_INFO, the same
        // key that getDeclares names.
        String titleText = in.getStringExtra(UserCenterActivity.INTENT_INFO);
        topBarTv.setText(titleText);
        topBarBt.setVisibility(View.GONE);
        backIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emptyCommonView = (EmptyCommonView) findViewById(R.id.community_post_by_me_emptycommonview);
        // Retry reloads the current pageIndex and hides the error view until the next failure
        // shows it again.
        emptyCommonView.setRefreshCallBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListData(pageIndex);
                listView.setAutoLoadData(true);
                emptyCommonView.setVisibility(View.GONE);
            }
        });

        emptyTopicView = (EmptyTopicView) findViewById(R.id.community_post_by_me_no_data_view);
        emptyTopicView.setRefreshCallBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inToPostTopicAct = new Intent(CommunityPostByMeActivity.this, CommunityPostTopicActivity.class);
                // Request code 1 matches onActivityResult, which reloads page 0 only when the
                // result code is also 1.
                startActivityForResult(inToPostTopicAct, 1);
                emptyTopicView.setVisibility(View.GONE);
            }
        });
        // Set before the loop starts, because the loop ends as soon as it reads false.
        toMonitoring = true;
        localDataMonitoring();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            pageIndex = 0;
            getListData(pageIndex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The polling loop ends after its current pass, within about 500 ms, and that pass may
        // still start one more load.
        toMonitoring = false;
    }

    // polls the local send queue and reloads the list when its counts change
    private void localDataMonitoring() {
        ThreadPoolUtils.getInstance().execute(new Runnable() {

            // Counts from the previous pass, -1 until the first pass records a baseline without
            // reloading. After that, any change in either count, e.g. noSendCount going from 2 to
            // 1 while sendingCount stays 0, reloads page 0.
            int lastNoSendCount = -1;
            int lastSendingCount = -1;

            @Override
            public void run() {
                while (toMonitoring) {
                    Map<String, Integer> m = communitySendTopicService.countSend();
                    // countSend must return both keys, because unboxing a missing one throws
                    // NullPointerException and ends this loop.
                    int noSendCount = m.get("noSendCount");
                    int sendingCount = m.get("sendingCount");
                    if (lastNoSendCount == -1 && lastNoSendCount == -1) {
                        lastNoSendCount = noSendCount;
                        lastSendingCount = sendingCount;
                    } else if (lastNoSendCount != noSendCount || lastSendingCount != sendingCount) {
                        // Resets paging, so the handler treats the reply as page 0 and replaces
                        // netTopicList.
                        pageIndex = 0;
                        lastNoSendCount = noSendCount;
                        lastSendingCount = sendingCount;
                        getListData(pageIndex);
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Runs on a pool thread and touches no views. Results and errors reach the screen only through
     * handler, with the requested index in arg1.
     */
    private void getListData(final int index) {
        ThreadPoolUtils.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                CommunityListResult result = null;
                if (NetRequest.isNetworkConnected(getApplicationContext())) {
                    try {
                        isLoading = true;
                        UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
                        urlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
                        urlBuilder.addParameter("Controller", "PForum");
                        urlBuilder.addParameter("action", "MyTopics");
                        urlBuilder.addParameter("index", String.valueOf(index));
                        String data = NetRequest.postStringData(urlBuilder);
                        // Only text that starts like JSON is parsed. Otherwise no result is passed
                        // to the handler.
                        if (data != null && !data.equals("") && (data.startsWith("{") || data.startsWith("["))) {
                            result = JsonUtils.getGson().fromJson(data, CommunityListResult.class);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On an exception the error view is shown, and a null MSG_GET_LIST_OK
                        // still follows so that loading state and the local rows are refreshed.
                        Message msg = new Message();
                        msg.what = MSG_TIME_OUT;
                        handler.sendMessage(msg);
                    }
                } else {
                    // Without a network no request is made and isLoading stays as it was, but the
                    // handler still gets a null result after this message.
                    Message msg = new Message();
                    msg.what = MSG_NOT_NET;
                    handler.sendMessage(msg);
                }
                Message msg = new Message();
                msg.what = MSG_GET_LIST_OK;
                msg.arg1 = index;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
    }

    private boolean hasFootView = false;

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

    @Override
    public boolean needPreLogin() {
        return false;
    }

    // SwapHandle passes the menu's name (INTENT_INFO, the title) only to a declaring class
    @Override
    public List<SwapDeclareBean> getDeclares() {
        List<SwapDeclareBean> list = new ArrayList<SwapDeclareBean>();
        list.add(new SwapDeclareBean(UserCenterActivity.INTENT_INFO, String.class, false));
        return list;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the post screen returns with result code 1, onActivityResult and then onResume
        // each request page 0.
        pageIndex = 0;
        getListData(pageIndex);
    }
}
