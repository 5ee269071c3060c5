/*
 * Shows the signed-in user's balance and a paged bill list, both fetched from the app server on a
 * thread pool. onResume starts two requests, getUserInfo for the profile and getListData for the
 * current page. Each request posts a Message to the handler, which runs on the main thread and
 * updates the views. Paging is tracked by index and nextIndex: a page is kept only when the
 * server's next index is one past the current index. Pull-to-refresh and the retry view reset
 * index to 0. Scrolling to the end asks for the next page.
 */
package io.influx.app.watermelondiscount;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nineoldandroids.animation.IntEvaluator;
import com.nineoldandroids.animation.ValueAnimator;

import io.influx.app.watermelondiscount.adapter.LotteryMyBalanceListAdapter;
import io.influx.app.watermelondiscount.model.LotteryMyBalanceBean;
import io.influx.app.watermelondiscount.model.LotteryMyBalanceResult;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.app.watermelondiscount.view.EmptyCommonView;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.process.InfluxProcessBar;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;
import io.influx.library.swaphandle.SwapHandle;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LotteryMyBalanceActivity extends LotteryBaseActivity implements SwapDeclare {
    
    private TextView valueView;
    private Button rechargeButton;
    private Button withdrawButton;
    private View btView;
    /**
     * Played on the button row each time a list response is handled.
     */
    private Animation btViewAnim;
    private PullToRefreshListView listView;
    private View load_footview;
    private LotteryMyBalanceListAdapter listAdapter;
    private List<LotteryMyBalanceBean> myBalanceList = new ArrayList<LotteryMyBalanceBean>();
    
    private EmptyCommonView emptyCommonView;
    private ProgressBar goldPgbar;
    /**
     * Set as the list's empty view, so it shows while the adapter has no rows.
     */
    private InfluxProcessBar listLoadingbar;
    
    /**
     * Codes 1 to 4 and 11, 22 are all distinct, so the one handler can tell the profile replies
     * from the bill-list replies.
     */
    private static final int MSG_NOT_NET_USER_INFO = 1;
    private static final int MSG_TIME_OUT_USER_INFO = 2;
    private static final int MSG_GET_USER_INFO_OK = 3;
    
    private static final int MSG_GET_LIST_DATA_OK = 4;
    
    private static final int MSG_NOT_NET_LIST_DATA = 11;
    private static final int MSG_TIME_OUT_LIST_DATA = 22;
    
    /**
     * Page index sent as the "index" parameter. It equals next_index of the last accepted page,
     * and 0 means the first page.
     */
    private int index;
    /**
     * Last next_index reported by the server. The scroll listener loads more only when this equals
     * index, that is when the last reply was accepted or none has set it yet (both start at 0).
     */
    private int nextIndex;
    /**
     * Guards scroll-triggered loads against firing again while one is in flight. Only
     * MSG_GET_LIST_DATA_OK clears it, so the error paths leave it set.
     */
    private boolean isLoading = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lottery_my_balance_activity);
        
        initTitlebar(getApplicationContext(), getString(R.string.lottery_my_balance_activity));
        titlebarCartView.setVisibility(View.GONE);
        titlebarHome.setVisibility(View.GONE);
        
        valueView = (TextView) findViewById(R.id.lottery_my_balance_value);
        rechargeButton = (Button) findViewById(R.id.lottery_my_balance_recharge_bt);
        withdrawButton = (Button) findViewById(R.id.lottery_my_balance_withdraw_bt);
        btView = findViewById(R.id.lottery_my_balance_bt_layout);
        // Kept invisible until the first bill-list response arrives, then shown with btViewAnim.
        btView.setVisibility(View.INVISIBLE);
        btViewAnim = AnimationUtils.loadAnimation(this, R.anim.lottery_mybalance_bt_anim);
        
        emptyCommonView = (EmptyCommonView) findViewById(R.id.lottery_my_balance_emptycommonview);
        
        emptyCommonView.setRefreshCallBack(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Clearing the rows and resetting index makes the next accepted reply (next_index
                // 1 against index 0) start a fresh list.
                myBalanceList.clear();
                index = 0;
                listAdapter.notifyDataSetChanged();
                getListData();
                emptyCommonView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        });
        
        goldPgbar = (ProgressBar) findViewById(R.id.lottery_my_balance_gold_pgbar);
        
        listLoadingbar = (InfluxProcessBar) findViewById(R.id.lottery_my_balance_list_loadingbar);
        listLoadingbar.setVisibility(View.VISIBLE);
        
        listView = (PullToRefreshListView) findViewById(R.id.lottery_my_balance_list);
        
        // The same footer instance is added and removed by addloadingfootview.
        load_footview = LayoutInflater.from(this).inflate(R.layout.loading_footview, null);
        // Adding the footer before setAdapter matters on older Android versions, where ListView
        // rejects addFooterView once an adapter is set.
        addloadingfootview(true);
        
        listAdapter = new LotteryMyBalanceListAdapter(getApplicationContext(), myBalanceList);
        listView.setAdapter(listAdapter);
        listView.setEmptyView(listLoadingbar);
        
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                SwapHandle.startActivity(LotteryMyBalanceActivity.this, LotteryMyBalanceRechargeActivity.class);
            }
        });
        
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                SwapHandle.startActivity(LotteryMyBalanceActivity.this, LotteryMyBalanceWithdrawActivity.class);
            }
        });
        
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // With index 0, a reply carrying next_index 1 passes the 1-0 check, clears the old
                // rows and replaces them, so a refresh does not duplicate entries.
                index = 0;
                getListData();
            }
        });
        
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires on every scroll callback while the last row is in view, so the checks
                // below keep it to one request at a time.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // Example: after page 2 is accepted, index and nextIndex are both 2, so a
                    // request with index 2 goes out. If a reply had reported next_index 5,
                    // nextIndex stays 5 against index 2 and scrolling loads nothing more until a
                    // refresh resets index.
                    if (!isLoading && nextIndex == index) {
                        isLoading = true;
                        getListData();
                    }
                }
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The balance text is hidden behind the spinner until the profile reply arrives. Both
        // requests repeat on every resume, for example on return from the recharge or withdraw
        // screens.
        valueView.setVisibility(View.GONE);
        goldPgbar.setVisibility(View.VISIBLE);
        getUserInfo();
        getListData();
    }
    
    /**
     * Created on the main thread with the no-argument constructor, so it is bound to the main
     * looper and handleMessage may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Timeout and no-network only reveal the value view and leave its previous text
                // unchanged.
                case MSG_TIME_OUT_USER_INFO:
                    valueView.setVisibility(View.VISIBLE);
                    goldPgbar.setVisibility(View.GONE);
                    break;
                case MSG_NOT_NET_USER_INFO:
                    valueView.setVisibility(View.VISIBLE);
                    goldPgbar.setVisibility(View.GONE);
                    break;
                case MSG_GET_USER_INFO_OK:
                    String userInfoStr = (String) msg.obj;
                    
                    // The reply is parsed only if it starts like JSON. Otherwise nothing here
                    // changes, and the spinner stays visible.
                    if (null != userInfoStr && !userInfoStr.equals("") && (userInfoStr.startsWith("{") || userInfoStr.startsWith("["))) {
                        valueView.setVisibility(View.VISIBLE);
                        goldPgbar.setVisibility(View.GONE);
                        Map map = JsonUtils.getGson().fromJson(userInfoStr, Map.class);
                        
                        if (null != map && null != map.get("balance")) {
                            // The match is on the exact text "0.00" or "0". Such a balance shows
                            // "-" instead of being animated from 0 to 0.
                            if(map.get("balance").toString().equals("0.00") || map.get("balance").toString().equals("0")){
                                valueView.setText("-");
                            }else{
                                // Counts up from 0 to the balance. A balance text that is not
                                // numeric makes Float.parseFloat throw inside startTextAnim.
                                startTextAnim("0", map.get("balance").toString());
                            }
                            
                        } else {
                            valueView.setText("-");
                        }
                    }
                    
                    break;
                
                // Both list failures hide the loading bar and footer and swap the list for the
                // retry view.
                case MSG_TIME_OUT_LIST_DATA:
                    listLoadingbar.setVisibility(View.GONE);
                    addloadingfootview(false);
                    emptyCommonView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    break;
                case MSG_NOT_NET_LIST_DATA:
                    listLoadingbar.setVisibility(View.GONE);
                    addloadingfootview(false);
                    emptyCommonView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    break;
                case MSG_GET_LIST_DATA_OK:
                    String listResult = (String) msg.obj;
                    // Same JSON-shape check as for the profile. A reply that fails it still
                    // reaches the bookkeeping after this block.
                    if (listResult != null && !listResult.equals("") && (listResult.startsWith("{") || listResult.startsWith("["))) {
                        LotteryMyBalanceResult resultBean = JsonUtils.getGson().fromJson(listResult, LotteryMyBalanceResult.class);
                        
                        // An empty or missing ITEMS list appends nothing and leaves nextIndex and
                        // index as they were.
                        if (resultBean.getITEMS() == null || resultBean.getITEMS().size() <= 0) {
                            
                        } else {
                            List<LotteryMyBalanceBean> addList = resultBean.getITEMS();
                            nextIndex = resultBean.getNext_index();
                            if (addList != null && addList.size() > 0) {
                                // only take the page that directly follows the last loaded one
                                if (nextIndex - index == 1) {
                                    // An accepted first page replaces whatever rows were shown
                                    // before.
                                    if (index == 0) {
                                        myBalanceList.clear();
                                    }
                                    myBalanceList.addAll(addList);
                                    listAdapter.refresh(myBalanceList);
                                    index = nextIndex;
                                }
                            }
                        }
                    }
                    // Runs for every list reply, whether or not its page was accepted. It ends the
                    // pull-to-refresh, drops the footer, hides the loading bar and replays the
                    // button animation.
                    isLoading = false;
                    listView.onRefreshComplete();
                    addloadingfootview(false);
                    listLoadingbar.setVisibility(View.GONE);
                    btView.setVisibility(View.VISIBLE);
                    btView.setAnimation(btViewAnim);
                    btViewAnim.start();
            }
        }
    };
    
    /**
     * Posts Controller=PUsers, action=Profile on a pool thread. Any exception during the request
     * is reported as MSG_TIME_OUT_USER_INFO.
     */
    private void getUserInfo() {
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            
            @Override
            public void run() {
                // Without a connection no request is made, and only the no-network message is
                // sent.
                if (NetRequest.isNetworkConnected(getApplicationContext())) {
                    try {
                        UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
                        urlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
                        urlBuilder.addParameter("Controller", "PUsers");
                        urlBuilder.addParameter("action", "Profile");
                        urlBuilder.addEncryption();
                        Message msg = new Message();
                        msg.obj = NetRequest.postStringData(urlBuilder);
                        msg.what = MSG_GET_USER_INFO_OK;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = MSG_TIME_OUT_USER_INFO;
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = MSG_NOT_NET_USER_INFO;
                    handler.sendMessage(msg);
                }
            }
        });
        
    }
    
    /**
     * Posts Controller=PUsers, action=Bill with the current page index. Failures map to
     * MSG_TIME_OUT_LIST_DATA, and no connection maps to MSG_NOT_NET_LIST_DATA.
     */
    private void getListData() {
        // The footer is shown only when rows already exist. With an empty adapter, the loading bar
        // set as empty view shows instead.
        if (listAdapter != null && !listAdapter.isEmpty()) {
            addloadingfootview(true);
        }
        
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            
            @Override
            public void run() {
                if (NetRequest.isNetworkConnected(getApplicationContext())) {
                    try {
                        UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
                        urlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
                        urlBuilder.addParameter("Controller", "PUsers");
                        urlBuilder.addParameter("action", "Bill");
                        // index is read when the runnable runs on the pool thread, not when
                        // getListData is called.
                        urlBuilder.addParameter("index", new StringBuilder(String.valueOf(index)).toString());
                        urlBuilder.addEncryption();
                        // The handler reads the response from msg.obj.
                        String result = NetRequest.postStringData(urlBuilder);
                        isLoading = true;
                        Message msg = new Message();
                        msg.obj = result;
                        msg.what = MSG_GET_LIST_DATA_OK;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = MSG_TIME_OUT_LIST_DATA;
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = MSG_NOT_NET_LIST_DATA;
                    handler.sendMessage(msg);
                }
            }
        });
    }
    
    /**
     * Animates the value view from goldStart to goldStart plus goldAdd. Steps 1..20 from the
     * animator become a fraction, which then interpolates the amount in hundredths.
     */
    private void startTextAnim(String goldStart,String goldAdd){
        final float startValue = Float.parseFloat(goldStart);
        final float endValue = startValue + Float.parseFloat(goldAdd);
        final DecimalFormat fnum = new DecimalFormat("##0.00");
        
        // The value starts at 1, so the first frame already shows one twentieth of the total. The
        // DecelerateInterpolator slows the steps toward the end of the 1000 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(1,20);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            IntEvaluator intEvaluator = new IntEvaluator();
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                float fraction = currentValue / 20f;
                // Example: goldAdd "12.34" gives 0 to 1234 hundredths. At step 10 the fraction is
                // 0.5, giving 617, shown as "6.17". At step 20 it gives 1234, shown as "12.34".
                int gold = intEvaluator.evaluate(fraction, Math.round(startValue * 100), Math.round(endValue * 100));
                // The "##0.00" pattern always keeps one integer digit and two decimals, so 50
                // hundredths shows as "0.50".
                valueView.setText(fnum.format(gold / 100.0));
                valueView.requestLayout();
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(1000);
        valueAnimator.start();
        
    }
    
    /**
     * Tracks whether load_footview is attached to the ListView, so repeated add or remove calls
     * become no-ops.
     */
    boolean hasFootView = false;
    
    /**
     * Adds the footer when asked to show it and it is absent, and removes it when asked to hide it
     * and it is present. Duplicate calls change nothing.
     */
    void addloadingfootview(boolean shouldVisible) {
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
        return true;
    }
    
    @Override
    public List<SwapDeclareBean> getDeclares() {
        return null;
    }
    
}
