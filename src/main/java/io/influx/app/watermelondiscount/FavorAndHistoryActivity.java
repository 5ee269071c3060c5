/*
 * Shows a paged list of goods for either the favorites or the history screen, chosen by a title
 * extra, and on the history screen lets the user clear every entry. Requests run on a thread pool
 * through requsetListData and post their result to handler, which parses the JSON on the main
 * thread, merges pages into goodList and switches between the list and three empty-state views.
 * Paging state lives in index, the page sent, and nextIndex, the page the server reports as next.
 * Pull-to-refresh resets index to 0, and scrolling near the end advances it. goodListIsLoading and
 * toRefresh keep a new page from being requested while one is loading, and a footer view marks a
 * page load in progress.
 */
package io.influx.app.watermelondiscount;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.app.watermelondiscount.adapter.MarketListviewAdapter;
import io.influx.app.watermelondiscount.model.Good;
import io.influx.app.watermelondiscount.model.GoodListJson;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.app.watermelondiscount.view.EmptyCollectView;
import io.influx.app.watermelondiscount.view.EmptyCommonView;
import io.influx.app.watermelondiscount.view.EmptyHistoryView;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.influxbase.BaseWarnLogInDialog;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;
import io.influx.library.swaphandle.SwapHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavorAndHistoryActivity extends BaseActivity implements SwapDeclare {
    private static final int MSG_FAIL_LIST = 0;
    private static final int MSG_OK_LIST = 1;
    private static final int MSG_OK_CLEAN = 2;
    private PullToRefreshListView FAAPullListview;

    private EmptyCommonView emptyCommonView;
    private EmptyCollectView emptyCollectView;
    private EmptyHistoryView emptyHistoryView;
    private MarketListviewAdapter marketListviewAdapter;
    ImageButton favorAndHistory_back;
    ImageButton favorAndHistory_back_cleanall;
    TextView favorAndHistory_title;

    Intent in;
    String title;
    UrlBuilder urlBuilder;
    ListView rListview;
    /**
     * Page number the server reports as next, copied from next_index of each list response, even a
     * response whose page is then ignored.
     */
    int nextIndex;
    private String goodResult;
    String urlpath;
    String listName = "ITEMS";
    List<Good> goodList = new ArrayList<Good>();
    List<List<Good>> gridList = new ArrayList<List<Good>>();
    /**
     * Page number sent as the index parameter, kept as a string and parsed with Integer.valueOf
     * for the paging check; "0" means the first page.
     */
    String index = "0";
    /**
     * Set to true by the worker thread just before a request and back to false by handler;
     * scrollListener will not request a page while it is true.
     */
    boolean goodListIsLoading = false;

    /**
     * Created in a field initializer, so it is bound to the thread that constructs the activity,
     * and every view change below runs on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Shows the generic failure view and hides the list even when earlier pages were
                // already loaded, then stops the refresh indicator.
                case MSG_FAIL_LIST:
                    FAAPullListview.setVisibility(View.GONE);
                    emptyCommonView.setVisibility(View.VISIBLE);
                    emptyCollectView.setVisibility(View.GONE);
                    emptyHistoryView.setVisibility(View.GONE);
                    FAAPullListview.onRefreshComplete();
                    goodListIsLoading = false;
                    break;
                case MSG_OK_LIST:
                    goodResult = (String) msg.obj;
                    Log.i("marlo", "goodResult :" + goodResult);
                    // Only a body that starts like a JSON object or array is parsed; anything else
                    // falls through to the empty-state check with goodList unchanged.
                    if (goodResult != null && !goodResult.equals("") && (goodResult.startsWith("{") || goodResult.startsWith("["))) {
                        GoodListJson goodListJson = JsonUtils.getGson().fromJson(goodResult, GoodListJson.class);
                        List<Good> resultList = goodListJson.getITEMS();
                        nextIndex = goodListJson.getNext_index();

                        // A page is used only when the next index is exactly one past the
                        // requested one. Request index 0 with next_index 1 gives 1 - 0 = 1, so the
                        // page is used. A response for index 3 that reports next_index 3 gives 0,
                        // so the page is dropped, and scrollListener's matching check then stops
                        // asking for more.
                        if (nextIndex - Integer.valueOf(index) == 1) {
                            // Page 0 replaces the list, as on first load or pull-to-refresh; later
                            // pages are appended.
                            if (index.equals("0")) {
                                goodList.clear();
                            }
                            if (resultList != null && resultList.size() > 0) {

                                goodList.addAll(resultList);
                            }

                            FAAPullListview.setDividerDrawable(new ColorDrawable(getResources().getColor(R.color.co_market_listview_divider)));
                            // The adapter is built on the first accepted page and afterwards
                            // refreshed with the same goodList instance.
                            if (marketListviewAdapter == null) {
                                marketListviewAdapter = new MarketListviewAdapter(FavorAndHistoryActivity.this, goodList, "");//FavorAndHistoryActivity.this 上下文  goodList商品list
                                FAAPullListview.setAdapter(marketListviewAdapter);

                            } else {
                                marketListviewAdapter.refresh(goodList);
                            }
                        }

                    }

                    // Decided from the whole accumulated list, not just this page, so an empty
                    // later page keeps the list visible.
                    if (goodList != null && goodList.size() > 0) {
                        FAAPullListview.setVisibility(View.VISIBLE);
                        emptyCommonView.setVisibility(View.GONE);
                        emptyCollectView.setVisibility(View.GONE);
                        emptyHistoryView.setVisibility(View.GONE);
                    } else {

                        // With no goods, the empty view matching the screen is shown; a title that
                        // matches neither constant leaves the views as they were.
                        if (title.equals(UserCenterActivity.TITLE_FAVOR)) {
                            FAAPullListview.setVisibility(View.GONE);
                            emptyCommonView.setVisibility(View.GONE);
                            emptyCollectView.setVisibility(View.VISIBLE);

                            emptyHistoryView.setVisibility(View.GONE);
                        } else if (title.equals(UserCenterActivity.TITLE_HISTORY)) {
                            FAAPullListview.setVisibility(View.GONE);
                            emptyCommonView.setVisibility(View.GONE);
                            emptyCollectView.setVisibility(View.GONE);
                            emptyHistoryView.setVisibility(View.VISIBLE);
                        }
                    }
                    FAAPullListview.onRefreshComplete();
                    goodListIsLoading = false;

                    break;
                case MSG_OK_CLEAN:
                    String result_clean = (String) msg.obj;
                    if (result_clean != null && !result_clean.equals("") && (result_clean.startsWith("{") || result_clean.startsWith("["))) {

                        Map<String, String> map = JsonUtils.getGson().fromJson(result_clean, new TypeToken<Map<String, String>>() {
                        }.getType());
                        String result_msg = map.get("msg");
                        // Only a result field of "1" empties the local list, shows the server's
                        // msg in a toast and displays the history-empty view; any other result
                        // leaves the list as it was.
                        if (map.get("result").equals("1")) {
                            goodList.clear();
                            if(marketListviewAdapter!=null){
                                marketListviewAdapter.refresh(goodList);
                            }
                            Toast.makeText(FavorAndHistoryActivity.this, result_msg, Toast.LENGTH_LONG).show();
                            FAAPullListview.setVisibility(View.GONE);
                            emptyCommonView.setVisibility(View.GONE);
                            emptyCollectView.setVisibility(View.GONE);
                            emptyHistoryView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Reset even when the body could not be parsed, so scroll loading is not
                    // blocked.
                    goodListIsLoading = false;

                    break;
            }
            // Runs after every message, including failures, so the loading footer is removed once
            // any response arrives.
            addloadingfootview(false);

        }

    };
    /**
     * Restarts paging by hiding the empty views, setting index back to "0" on the shared
     * urlBuilder and requesting the first page; handler then clears goodList when that page
     * arrives.
     */
    PullToRefreshListView.OnRefreshListener<ListView> refreshlistener = new PullToRefreshListView.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            FAAPullListview.setVisibility(View.VISIBLE);
            emptyCommonView.setVisibility(View.GONE);
            emptyCollectView.setVisibility(View.GONE);
            emptyHistoryView.setVisibility(View.GONE);
            index = "0";
            urlBuilder.addParameter("index", index);

            requsetListData(urlBuilder, MSG_OK_LIST);
            // The footer appears only if goodList already has items (see addloadingfootview).
            addloadingfootview(true);
        }
    };
    /**
     * Set by onScroll when the end of the list is near and read by onScrollStateChanged, which is
     * the only place a further page is requested.
     */
    private boolean toRefresh = false;
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A new page is requested only when the user starts a touch scroll or a fling, no load
            // is running and onScroll has flagged the end as near.
            if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) && !goodListIsLoading && toRefresh) {
                // Same rule as in handler: advance only when the last response reported the page
                // right after the current one, e.g. index "2" with nextIndex 3 requests page 3.
                if (nextIndex - Integer.valueOf(index) == 1) {

                    index = String.valueOf(nextIndex);
                    urlBuilder.addParameter("index", index);

                    requsetListData(urlBuilder, MSG_OK_LIST);
                    addloadingfootview(true);
                    Log.i("quill", "index=" + index);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Load the next page once the end of the list is within 7 items
            if (firstVisibleItem + visibleItemCount > totalItemCount - 7) {

                // With 20 rows, first visible row 10 and 4 visible, 10 + 4 = 14 > 20 - 7 = 13, so
                // the flag is set; the request itself waits for the next scroll-state change.
                toRefresh = true;

            } else {
                toRefresh = false;
            }
            Log.i("quill", "toRefresh=" + toRefresh);
        }
    };

    /**
     * Tracks whether load_footview is attached, so it is never added or removed twice.
     */
    boolean hasFootView = false;
    View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.basetitlebar_left_bt:
                    finish();
                    break;
                // Clearing is offered only when the list has items; the confirm button of the
                // dialog sends the clear request.
                case R.id.basetitlebar_right_bt:
                    if (goodList.size() > 0){
                        final BaseWarnLogInDialog dialog = new BaseWarnLogInDialog(FavorAndHistoryActivity.this);
                        dialog.show();
                        dialog.setTitle(R.string.favor_and_history_activity_clear_dialog_title);
                        dialog.setContentText(R.string.favor_and_history_activity_clear_dialog_context);
                        dialog.setCancelText(R.string.favor_and_history_activity_dialog_cancel);
                        dialog.setDoneText(R.string.favor_and_history_activity_dialog_sure);
                        dialog.setDoneOnclick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A separate builder, so the clear call carries neither the list's
                                // action nor its index parameter; it always targets the PHistory
                                // controller.
                                UrlBuilder cBuilder = new UrlBuilder(FavorAndHistoryActivity.this);

                                cBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
                                cBuilder.addParameter("Controller", "PHistory");
                                cBuilder.addParameter("action", "Clear");
                                // The response is handled under MSG_OK_CLEAN; the dialog closes at
                                // once without waiting for it.
                                requsetListData(cBuilder, MSG_OK_CLEAN);
                                dialog.dismiss();

                            }
                        });
                    } else {
                        Toast.makeText(FavorAndHistoryActivity.this, R.string.favor_and_history_activity_history_is_empty, Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title_and_pulllistview);
        in = getIntent();
        // Selects favorites or history; intiTitleBar and handler call equals on it, so the extra
        // must be present.
        title = (String) in.getCharSequenceExtra(UserCenterActivity.TITLE);
        urlBuilder = new UrlBuilder(this);
        urlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
        // Must run after urlBuilder is created, because it adds the Controller parameter to it.
        intiTitleBar();
        FAAPullListview = (PullToRefreshListView) findViewById(R.id.pulltorefresh_listview);
        FAAPullListview.setOnRefreshListener(refreshlistener);
        FAAPullListview.setOnScrollListener(scrollListener);
        FAAPullListview.setScrollingWhileRefreshingEnabled(false);
        FAAPullListview.setShowViewWhileRefreshing(true);

        emptyCommonView = (EmptyCommonView) findViewById(R.id.failure_view);
        emptyCollectView = (EmptyCollectView) findViewById(R.id.favor_empty_view);
        emptyHistoryView = (EmptyHistoryView) findViewById(R.id.history_empty_view);
        // The failure view's retry shows the list again and repeats the setAutoLoadData(true) call
        // made at the end of onCreate.
        emptyCommonView.setRefreshCallBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FAAPullListview.setAutoLoadData(true);
                FAAPullListview.setVisibility(View.VISIBLE);
            }
        });
        // Both the empty favorites view and the empty history view open CatelogActivity and close
        // this screen.
        emptyCollectView.setRefreshCallBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwapHandle.startActivity(FavorAndHistoryActivity.this, CatelogActivity.class);
                finish();
            }
        });
        emptyHistoryView.setRefreshCallBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwapHandle.startActivity(FavorAndHistoryActivity.this, CatelogActivity.class);
                finish();
            }
        });

        // The inner ListView, where the loading footer is attached and removed.
        rListview = FAAPullListview.getRefreshableView();
        load_footview = LayoutInflater.from(this).inflate(R.layout.loading_footview, null);

        // The shared builder now holds Controller from intiTitleBar, action Index and, below,
        // index; refresh and scroll later change only index.
        urlBuilder.addParameter("action", "Index");

        // goodList is still the empty list from its field initializer here, so the first-page
        // index "0" is always added.
        if (goodList == null || goodList.size() == 0) {

            urlBuilder.addParameter("index", index);
        }
        FAAPullListview.setAutoLoadData(true);


    }

    View load_footview;

    /**
     * The footer is never shown for an empty list: with no goods any call removes it; otherwise
     * shouldVisible adds it or removes it.
     */
    void addloadingfootview(boolean shouldVisible) {
        if (goodList == null || goodList.size() == 0) {
            if (hasFootView) {
                rListview.removeFooterView(load_footview);
                hasFootView = false;
            }
            return;
        }
        if (shouldVisible) {
            if (!hasFootView) {
                rListview.addFooterView(load_footview);
                hasFootView = true;
            }
        } else {
            if (hasFootView) {
                rListview.removeFooterView(load_footview);
                hasFootView = false;
            }
        }
    }

    /**
     * Sets the title text and picks the Controller parameter, PFavor or PHistory, from title; the
     * clean-all button is hidden for favorites and shown for history, and both buttons share
     * clicklistener, which switches on the view id.
     */
    private void intiTitleBar() {
        favorAndHistory_back = (ImageButton) findViewById(R.id.basetitlebar_left_bt);
        favorAndHistory_back_cleanall = (ImageButton) findViewById(R.id.basetitlebar_right_bt);
        favorAndHistory_title = (TextView) findViewById(R.id.basetitlebar_centre_title);
        favorAndHistory_back.setImageResource(R.drawable.btnback_ipad_2x);
        if (title.equals(UserCenterActivity.TITLE_FAVOR)) {
            favorAndHistory_back_cleanall.setImageResource(R.drawable.btncleanhistory_2x);
            favorAndHistory_back_cleanall.setVisibility(View.GONE);
            favorAndHistory_title.setText(R.string.user_favor_title);
            urlBuilder.addParameter("Controller", "PFavor");
        }
        if (title.equals(UserCenterActivity.TITLE_HISTORY)) {
            favorAndHistory_back_cleanall.setImageResource(R.drawable.btncleanhistory_2x);
            favorAndHistory_back_cleanall.setVisibility(View.VISIBLE);
            favorAndHistory_title.setText(R.string.user_history_title);
            urlBuilder.addParameter("Controller", "PHistory");
        }

        favorAndHistory_back_cleanall.setOnClickListener(clicklistener);
        favorAndHistory_back.setOnClickListener(clicklistener);
    }

    /**
     * On success the body is sent as msg.obj. MSG_OK_LIST stores it in goodResult on the main
     * thread, and MSG_OK_CLEAN reads msg.obj. No network or any exception ends in MSG_FAIL_LIST,
     * and that applies to the clear request too.
     */
    private void requsetListData(final UrlBuilder builder, final int msg_what) {
        ThreadPoolUtils.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // goodListIsLoading is set only when the device is connected and the request
                // actually starts.
                if (NetRequest.isNetworkConnected(FavorAndHistoryActivity.this)) {

                    try {
                        goodListIsLoading = true;

                        String result = NetRequest.postStringData(builder);
                        Message msg = new Message();
                        msg.what = msg_what;
                        msg.obj = result;
                        handler.sendMessage(msg);
                        // Returning here skips the failure message that follows.
                        return;

                    } catch (Exception e) {
                    }
                }
                // No network or the request failed
                Message msg = new Message();
                msg.what = MSG_FAIL_LIST;
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public boolean needPreLogin() {
        return false;
    }

    @Override
    public List<SwapDeclareBean> getDeclares() {
        List<SwapDeclareBean> list = new ArrayList<SwapDeclareBean>();
        SwapDeclareBean swapDeclareBean = new SwapDeclareBean(UserCenterActivity.TITLE, String.class, true);
        list.add(swapDeclareBean);
        return list;
    }

}
