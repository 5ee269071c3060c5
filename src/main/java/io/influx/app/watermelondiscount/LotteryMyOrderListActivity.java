/*
 * Shows the user's lottery orders in a pull-to-refresh list, filtered by four radio tabs, and lets
 * an unpaid order be paid again. requsetMyOrderList fetches each list page on a pool thread,
 * stores JSON replies in netCache under the encrypted request key, and posts them to handler on
 * the main thread. The handler appends a page only if the reply's tab still equals tab and its
 * next index is exactly one past index. Tapping an order with status "0" runs repay, which asks
 * the server for a payment method, pays by balance, Alipay or gold, and lets the handler open the
 * pay result screen. The listeners and the handler share index, nextIndex, isLoading and
 * hasFootView, which together decide when another page may load.
 */
package io.influx.app.watermelondiscount;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.app.watermelondiscount.adapter.LotteryMyOrderListAdapter;
import io.influx.app.watermelondiscount.model.LotteryMyOrderListBean;
import io.influx.app.watermelondiscount.model.LotteryMyOrderListResult;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.app.watermelondiscount.view.EmptyCommonView;
import io.influx.library.alipay.AlipayResult;
import io.influx.library.alipay.AlipayUtils;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;
import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All network work runs on ThreadPoolUtils threads, and every view or list change goes through
 * handler, so the screen is only touched from the thread that created the activity.
 */
public class LotteryMyOrderListActivity extends LotteryBaseActivity
        implements SwapDeclare {
    /**
     * 无网络
     */
    protected final static int MSG_NOT_NET = 0;
    /**
     * 连接超时
     */
    protected final static int MSG_TIME_OUT = 1;
    /**
     * 2
     * 抽奖任务数据请求成功
     */
    protected final static int MSG_COMMUNITY_LIST_OK = 2;
    /**
     * 3
     * 订单去付款失败
     */
    protected final static int MSG_REPAY_CONFIRM_FAIL = 3;
    /**
     * 4
     * 余额支付成功
     */
    private final static int MSG_BALANCE_PAY_OK = 4;
    /**
     * 5
     * 支付宝支付成功
     */
    private final static int MSG_ALIPAY_OK = 5;
    /**
     * 6
     * 金币支付成功
     */
    private final static int MSG_GOLD_PAY_OK = 6;
    /**
     * 列表请求无网络
     */
    protected final static int MSG_NOT_NET_LIST = 11;
    /**
     * 列表请求超时
     */
    protected final static int MSG_TIME_OUT_LIST = 12;
    /**
     * 全部标签
     */
    public final static int TAB_ALL = 0;
    /**
     * 进行中标签
     */
    public final static int TAB_ON = 1;
    /**
     * 已终结标签
     */
    public final static int TAB_END = 2;
    /**
     * 中奖标签
     */
    public final static int TAB_WIN = 3;
    /**
     * 当次列表
     */
    private List<LotteryMyOrderListBean> lotteryMyOrderListBeans = new ArrayList<LotteryMyOrderListBean>();
    /**
     * 支付宝公钥
     */
    private String publicKey;
    /**
     * Root layout, inflated in onCreate and passed to setContentView.
     */
    View view;
    /**
     * Current filter, one of TAB_ALL to TAB_WIN, set by the radio listener; list replies carry the
     * tab they were made for, and a reply whose tab differs from this one is ignored.
     */
    public int tab = TAB_ALL;
    /**
     * Last parsed list reply, read only for its ITEMS and next_index.
     */
    private LotteryMyOrderListResult lotteryMyOrderListResult;
    private RadioButton allButton, onButton, knownButton, wonButton;
    private RadioGroup radioGroup;
    /**
     * Built over the same lotteryMyOrderListBeans object that the handler clears and appends to,
     * so refreshList with that list is how the screen shows each change.
     */
    private LotteryMyOrderListAdapter adapter;
    /**
     * Loading row under the list while a later page is fetched; only addloadingfootview adds or
     * removes it.
     */
    private View load_footview;
    private PullToRefreshListView lotteryPullToReListview;
    private EmptyCommonView emptyCommonView;
    /**
     * Next page index reported by the server. It starts at 1 while index starts at 0, so the
     * scroll trigger, which needs the two equal, stays off until a first page has been added.
     */
    protected int nextIndex = 1;
    /**
     * Index sent with the next list request. Pull-to-refresh resets it to 0, and a reply for index
     * 0 replaces the list instead of appending to it.
     */
    protected int index = 0;
    /**
     * Blocks a second list request while one is in flight. The scroll trigger sets it,
     * pull-to-refresh clears it, and the handler clears it when a reply or failure arrives.
     */
    private boolean isLoading = false;
    /**
     * Whole-number part of the gold figure from the last repay reply; it is passed to the result
     * screen only when the payment is reported as done.
     */
    private int backgold = 0;
    /**
     * 以加密参数为键的列表请求结果缓存
     */
    Map<String, String> netCache = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Gives the current filter tab.
     */
    public int gettab() {
        return tab;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = LayoutInflater.from(this).inflate(
                R.layout.lottery_my_order_list, null);
        setContentView(view);
        initTitlebar(this, getString(R.string.lottery_my_order_list_top_bar_title));
        radioGroup = (RadioGroup) findViewById(R.id.lottery_my_order_list_radiogroup);

        allButton = (RadioButton) findViewById(R.id.lottery_my_order_list_radio_all);
        onButton = (RadioButton) findViewById(R.id.lottery_my_order_list_radio_on);
        knownButton = (RadioButton) findViewById(R.id.lottery_my_order_list_radio_known);
        wonButton = (RadioButton) findViewById(R.id.lottery_my_order_list_radio_won);
        lotteryPullToReListview = (PullToRefreshListView) findViewById(R.id.lottery_my_order_list_pulllistview);
        // The adapter gets the current tab along with the list, and every refreshList call also
        // passes the list and tab.
        adapter = new LotteryMyOrderListAdapter(getApplicationContext(),
                lotteryMyOrderListBeans, tab);
        lotteryPullToReListview.setAdapter(adapter);

        // Each branch empties the shared list and shows it empty, then sets the new tab and calls
        // setAutoLoadData(true), the same call that onCreate makes near its end. index, isLoading
        // and netCache are not touched here.
        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup arg0, int checkedId) {
                        if (checkedId == allButton.getId()) {
                            lotteryMyOrderListBeans.clear();
                            adapter.refreshList(lotteryMyOrderListBeans, tab);
                            tab = TAB_ALL;
                            lotteryPullToReListview.setAutoLoadData(true);
                        }
                        if (checkedId == onButton.getId()) {
                            lotteryMyOrderListBeans.clear();
                            adapter.refreshList(lotteryMyOrderListBeans, tab);
                            tab = TAB_ON;
                            lotteryPullToReListview.setAutoLoadData(true);
                        }
                        if (checkedId == knownButton.getId()) {
                            lotteryMyOrderListBeans.clear();
                            adapter.refreshList(lotteryMyOrderListBeans, tab);
                            tab = TAB_END;
                            lotteryPullToReListview.setAutoLoadData(true);
                        }
                        if (checkedId == wonButton.getId()) {
                            lotteryMyOrderListBeans.clear();
                            adapter.refreshList(lotteryMyOrderListBeans, tab);
                            tab = TAB_WIN;
                            lotteryPullToReListview.setAutoLoadData(true);
                        }
                    }
                });

        emptyCommonView = (EmptyCommonView) findViewById(R.id.lottery_my_order_list_emptycommonview);
        // 刷新触发器
        emptyCommonView.setRefreshCallBack(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The empty view appears after a failed list request; its refresh button retries
                // the current tab with the current index and puts the list back in view.
                requsetMyOrderList(tab);
                lotteryPullToReListview.setVisibility(View.VISIBLE);
                emptyCommonView.setVisibility(View.GONE);
            }
        });

        lotteryPullToReListview
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The id, not the position, indexes lotteryMyOrderListBeans. Negative ids,
                        // which a ListView gives to header and footer rows, are ignored.
                        if (id < 0) {
                            return;
                        }
                        LotteryMyOrderListBean itemBean = lotteryMyOrderListBeans
                                .get((int) id);
                        // Status "1" opens the detail screen with the bean under the key
                        // ORDER_LIST_BEAN. Status "0" starts repayment with the order id. A null
                        // or any other status does nothing.
                        if (itemBean.getStatus() != null
                                && itemBean.getStatus().equals("1")) {
                            SwapParamBean spBean = new SwapParamBean(
                                    "ORDER_LIST_BEAN", itemBean);
                            SwapHandle
                                    .startActivity(
                                            LotteryMyOrderListActivity.this,
                                            LotteryMyOrderDetailActivity.class,
                                            spBean);
                        } else if (itemBean.getStatus() != null
                                && itemBean.getStatus().equals("0")) {
                            repay(itemBean.getId());
                        }
                    }
                });

        lotteryPullToReListview
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Restarts paging. isLoading is cleared first because requsetMyOrderList
                        // does nothing while it is true. index 0 makes the reply replace the list.
                        // Emptying netCache forces a network fetch instead of replaying a stored
                        // page.
                        isLoading = false;
                        index = 0;
                        netCache.clear();
                        requsetMyOrderList(tab);

                    }
                });
        lotteryPullToReListview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Asks for the next page only when the last row is visible, nothing is in flight,
                // and the last reply moved index up to nextIndex. Example: the reply for index 0
                // brings items and next_index 1, so index becomes 1 and equals nextIndex, and
                // scrolling to the end requests index 1.
                if ((firstVisibleItem + visibleItemCount == totalItemCount)
                        && !isLoading && nextIndex == index) {
                    requsetMyOrderList(tab);
                    // Set after the call, because the call checks isLoading itself and would do
                    // nothing if it were already true.
                    isLoading = true;
                }
            }
        });
        lotteryPullToReListview.setAutoLoadData(true);
        // Inflated once here and reused by every add and remove in addloadingfootview.
        load_footview = LayoutInflater.from(this).inflate(
                R.layout.loading_footview, null);
    }

    /**
     * 消息Handle
     */
    private Handler handler = new Handler() {
        // Worker threads only post messages; this method turns them into view and list changes on
        // the handler's thread.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_NOT_NET:
                    break;
                case MSG_NOT_NET_LIST:
                    // A list request failed, either with no network or by throwing. The list is
                    // swapped for the empty view with its refresh button, the footer is dropped,
                    // loading is unlocked and the pull animation ends. MSG_TIME_OUT_LIST does the
                    // same steps.
                    lotteryPullToReListview.setVisibility(View.GONE);
                    emptyCommonView.setVisibility(View.VISIBLE);
                    addloadingfootview(false);
                    isLoading = false;
                    lotteryPullToReListview.onRefreshComplete();
                    break;
                case MSG_TIME_OUT:
                    // A repay call threw somewhere along its requests; the user gets a short
                    // toast.
                    Toast.makeText(LotteryMyOrderListActivity.this,
                            "请求超时！请重新请求。", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_TIME_OUT_LIST:
                    lotteryPullToReListview.setVisibility(View.GONE);
                    emptyCommonView.setVisibility(View.VISIBLE);
                    addloadingfootview(false);
                    isLoading = false;
                    lotteryPullToReListview.onRefreshComplete();
                    break;
                case MSG_COMMUNITY_LIST_OK:
                    // msg.arg1 is the tab the request was made for and msg.obj its reply. The list
                    // is touched only when that tab still matches the current tab.
                    int tabTemp = msg.arg1;
                    String jsonString = (String) msg.obj;
                    if (tabTemp == tab) {
                        // Only text that starts like a JSON object or array is parsed. Any other
                        // reply leaves the list as it was, and only the loading state below is
                        // reset.
                        if (jsonString != null && !jsonString.equals("")
                                && (jsonString.startsWith("{") || jsonString.startsWith("["))) {
                            lotteryMyOrderListResult = JsonUtils.getGson().fromJson(jsonString, LotteryMyOrderListResult.class);

                            List<LotteryMyOrderListBean> resultList
                                    = lotteryMyOrderListResult.getITEMS();
                            // A reply without ITEMS counts as an empty page.
                            if (resultList == null) resultList = new ArrayList<LotteryMyOrderListBean>();
                            nextIndex = lotteryMyOrderListResult
                                    .getNext_index();

                            // A page is used only when next_index is exactly one past the index
                            // that was asked for, for example index 2 with next_index 3; any other
                            // reply changes nothing. For index 0 the old rows are cleared first,
                            // so a refresh replaces them.
                            if (nextIndex - index == 1) {
                                if (index == 0) {
                                    lotteryMyOrderListBeans.clear();
                                }
                                // index moves forward only when items arrived. After an empty page
                                // nextIndex stays one ahead of index, and the scroll trigger stays
                                // off.
                                if (resultList != null && resultList.size() > 0) {
                                    lotteryMyOrderListBeans.addAll(resultList);
                                    index = nextIndex;
                                }
                                adapter.refreshList(lotteryMyOrderListBeans, tab);
                            }
                        }

                        // Runs for every reply to the current tab, whether it was parsed or not,
                        // so the footer, the lock and the pull animation are always reset.
                        addloadingfootview(false);
                        isLoading = false;
                        lotteryPullToReListview.onRefreshComplete();
                    }

                    break;

                case MSG_REPAY_CONFIRM_FAIL:
                    // A JSON reply shows the server's msg; anything else the fixed failure string.
                    String confirmString = (String) msg.obj;
                    if (confirmString != null && !confirmString.equals("")
                            && (confirmString.startsWith("{") || confirmString.startsWith("["))) {
                        // The reply is read as a plain map, and only its "msg" entry is used;
                        // without one, the fixed failure string is shown.
                        Map confirmResult = JsonUtils.getGson().fromJson(confirmString, Map.class);
                        Object confirmMsg = confirmResult != null ? confirmResult.get("msg") : null;

                        Toast.makeText(getApplicationContext(),
                                confirmMsg != null ? confirmMsg.toString()
                                        : getResources().getString(R.string.lottery_cart_pay_confirm_fail_1),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(
                                        R.string.lottery_cart_pay_confirm_fail_1),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case MSG_BALANCE_PAY_OK:
                    // Balance payment reply. params_msg carries the server's msg, or the fail_2
                    // string if the reply has no msg. gold_params_msg gets backgold only when
                    // result is "1". Both beans go to the result screen. A reply that does not
                    // look like JSON opens nothing.
                    String balanceString = (String) msg.obj;
                    if (balanceString != null && !balanceString.equals("")
                            && (balanceString.startsWith("{") || balanceString.startsWith("["))) {
                        Map balanceResult = JsonUtils.getGson().fromJson(balanceString, Map.class);

                        SwapParamBean spBean = new SwapParamBean();
                        SwapParamBean spBean2 = new SwapParamBean();
                        spBean.setKey("params_msg");
                        spBean2.setKey("gold_params_msg");
                        if (balanceResult != null && balanceResult.get("msg") != null) {
                            spBean.setValue(balanceResult.get("msg").toString());
                            if (balanceResult.get("result").equals("1")) {
                                spBean2.setValue(backgold);
                            }
                        } else {
                            spBean.setValue(getResources().getString(
                                    R.string.lottery_cart_pay_confirm_fail_2));
                        }
                        SwapHandle
                                .startActivity(LotteryMyOrderListActivity.this,
                                        LotteryCartPayResultActivity.class,
                                        spBean, spBean2);
                    }
                    break;
                case MSG_ALIPAY_OK:
                    String alipayString = (String) msg.obj;
                    // The Alipay result string is checked against publicKey. Gold is passed
                    // only when Alipay answers paid.
                    if (alipayString != null) {
                        // publicKey was stored by repay before PayTask ran, so it belongs to the
                        // same order as this result string.
                        AlipayResult alipayResult = new AlipayResult(
                                alipayString, publicKey);
                        SwapParamBean spBean = new SwapParamBean();
                        SwapParamBean spBean2 = new SwapParamBean();
                        spBean.setKey("params_msg");
                        spBean.setValue(alipayResult.getResult());
                        spBean2.setKey("gold_params_msg");
                        if (alipayResult.isPaid()) {
                            spBean2.setValue(backgold);
                        }
                        SwapHandle
                                .startActivity(LotteryMyOrderListActivity.this,
                                        LotteryCartPayResultActivity.class,
                                        spBean, spBean2);

                    }
                    break;
                case MSG_GOLD_PAY_OK:
                    // The gold payment reply gets the same treatment as the balance reply: the
                    // server msg or the fail_2 string, and backgold only when result is "1".
                    String goldString = (String) msg.obj;
                    if (goldString != null && !goldString.equals("")
                            && (goldString.startsWith("{") || goldString.startsWith("["))) {
                        Map goldResult = JsonUtils.getGson().fromJson(goldString, Map.class);

                        SwapParamBean spBean = new SwapParamBean();
                        SwapParamBean spBean2 = new SwapParamBean();
                        spBean.setKey("params_msg");
                        spBean2.setKey("gold_params_msg");
                        if (goldResult != null && goldResult.get("msg") != null) {
                            spBean.setValue(goldResult.get("msg").toString());
                            if (goldResult.get("result").equals("1")) {
                                spBean2.setValue(backgold);
                            }
                        } else {
                            spBean.setValue(getResources().getString(
                                    R.string.lottery_cart_pay_confirm_fail_2));
                        }
                        SwapHandle
                                .startActivity(LotteryMyOrderListActivity.this,
                                        LotteryCartPayResultActivity.class,
                                        spBean, spBean2);
                    }
                    break;
            }
        }

        ;
    };

    /**
     * 抽奖任务请求
     */
    private void requsetMyOrderList(final Integer tabTemp) {
        // A call made while isLoading is true returns without doing anything.
        if (!isLoading) {
            // The footer is shown only for pages after the first.
            if (index > 0) {
                addloadingfootview(true);
            }
            // index is copied on the calling thread, so the request and its cache key use the
            // value at call time even if index changes before the worker runs.
            final int indexTemp = index;

            ThreadPoolUtils.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    UrlBuilder dataUrlBuilder = new UrlBuilder(
                            getApplicationContext());
                    dataUrlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
                    dataUrlBuilder.addParameter("Controller", "YOrder");
                    dataUrlBuilder.addParameter("action", "List");
                    // 抽奖status；
                    // 1.待揭晓0进行中1;2.已终结1已关闭0;3.已中奖1已揭晓1.没有就是待揭晓；
                    if (tabTemp == 1) {
                        dataUrlBuilder.addParameter("progress", "0");
                        dataUrlBuilder.addParameter("winner", null);
                    } else if (tabTemp == 2) {
                        dataUrlBuilder.addParameter("progress", "1");
                        dataUrlBuilder.addParameter("winner", null);
                    } else if (tabTemp == 3) {
                        dataUrlBuilder.addParameter("progress", "1");
                        dataUrlBuilder.addParameter("winner", "1");
                    }
                    dataUrlBuilder.addParameter("index", new StringBuilder()
                            .append(indexTemp).toString());
                    // The value returned by addEncryption becomes this request's netCache key;
                    // index is added before it, so the key is made after all parameters are in
                    // place.
                    String encryptionkey = dataUrlBuilder.addEncryption();
                    Message msg;
                    String reply = netCache.get(encryptionkey);
                    // On a cache hit the stored reply goes through the same handler path, with the
                    // tab in arg1, and no network check is made.
                    if (reply != null) {
                        msg = new Message();
                        msg.what = MSG_COMMUNITY_LIST_OK;
                        msg.arg1 = tabTemp;
                        msg.obj = reply;
                        handler.sendMessage(msg);
                    } else if (NetRequest
                            .isNetworkConnected(getApplicationContext())) {
                        try {
                            reply = NetRequest
                                    .postStringData(dataUrlBuilder);
                            // Only replies that look like JSON are cached. The rest are still
                            // posted so that the handler resets the loading state.
                            if (reply != null && !reply.equals("")
                                    && (reply.startsWith("{") || reply.startsWith("["))) {
                                netCache.put(encryptionkey, reply);
                            }
                            msg = new Message();
                            msg.what = MSG_COMMUNITY_LIST_OK;
                            msg.arg1 = tabTemp;
                            msg.obj = reply;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            msg = new Message();
                            msg.what = MSG_TIME_OUT_LIST;
                            handler.sendMessage(msg);
                        }
                    } else {
                        // Without a network the list is swapped for the empty view through
                        // MSG_NOT_NET_LIST.
                        msg = new Message();
                        msg.what = MSG_NOT_NET_LIST;
                        handler.sendMessage(msg);
                    }
                }
            });
        }
    }

    /**
     * 继续支付
     *
     * @param oid
     */
    private void repay(final String oid) {
        // Runs on a pool thread, so the Repay request, the follow-up payment request and
        // PayTask.pay, which waits for the Alipay flow, all run off the main thread.
        ThreadPoolUtils.getInstance().execute(new Runnable() {

            @Override
            public void run() {

                if (NetRequest
                        .isNetworkConnected(getApplicationContext())) {
                    try {
                        UrlBuilder urlBuilder = new UrlBuilder(
                                getApplicationContext());
                        urlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
                        urlBuilder.addParameter("Controller", "YOrder");
                        urlBuilder.addParameter("action", "Repay");
                        urlBuilder.addParameter("oid", oid);
                        urlBuilder.addEncryption();

                        String confirmString = NetRequest
                                .postStringData(urlBuilder);

                        Message msg;
                        if (confirmString != null && !confirmString.equals("")
                                && (confirmString.startsWith("{") || confirmString.startsWith("["))) {
                            Map confirmResult = JsonUtils.getGson().fromJson(confirmString, Map.class);

                            // Only result "1" with an info map goes on to payment. Every other
                            // reply falls through to MSG_REPAY_CONFIRM_FAIL with the raw text.
                            if (confirmResult.get("result") != null
                                    && confirmResult.get("result").equals("1")) {
                                Map<String, String> info = (Map<String, String>) confirmResult.get("info");
                                if (info != null) {
                                    // backgold is reset so the gold from an earlier order does not
                                    // carry over. gold is parsed as a float and cut to an int, so
                                    // "12.7" becomes 12.
                                    backgold = 0;
                                    if (info.get("gold") != null) {
                                        backgold = (int) Float.parseFloat(info.get("gold"));
                                    }
                                    // Payment 0 is a balance payment, sent as BalancePayment with
                                    // trade_no, money and token. The return skips the failure
                                    // message at the end.
                                    if (Integer.valueOf(info.get("payment")) == 0) {
                                        UrlBuilder urlBuilder1 = new UrlBuilder(
                                                getApplicationContext());
                                        urlBuilder1.setRequestUrl(AppUtils.getAppRequestUrl());
                                        urlBuilder1.addParameter("Controller",
                                                "YPayment");
                                        urlBuilder1.addParameter("action",
                                                "BalancePayment");
                                        urlBuilder1.addParameter("trade_no",
                                                info.get("trade_no"));
                                        urlBuilder1.addParameter("money",
                                                info.get("money"));
                                        urlBuilder1.addParameter("token",
                                                info.get("token"));
                                        urlBuilder1.addEncryption();
                                        String balancePayResult = NetRequest
                                                .postStringData(urlBuilder1);
                                        msg = new Message();
                                        msg.obj = balancePayResult;
                                        msg.what = MSG_BALANCE_PAY_OK;
                                        handler.sendMessage(msg);
                                        return;
                                    } else if (1 == Integer.valueOf(info
                                            .get("payment"))) {
                                        // The public key is kept for the handler's AlipayResult
                                        // check. pay holds this worker until Alipay hands back its
                                        // result string.
                                        publicKey = info.get("public_key");
                                        PayTask alipay = new PayTask(
                                                LotteryMyOrderListActivity.this);
                                        String alipayString = alipay.pay(AlipayUtils.getOrderInfo(info));
                                        msg = new Message();
                                        msg.obj = alipayString;
                                        msg.what = MSG_ALIPAY_OK;
                                        handler.sendMessage(msg);
                                        return;
                                    } else if (3 == Integer.valueOf(info
                                            .get("payment"))) {
                                        UrlBuilder urlBuilder1 = new UrlBuilder(
                                                getApplicationContext());
                                        urlBuilder1.setRequestUrl(AppUtils.getAppRequestUrl());
                                        urlBuilder1.addParameter("Controller",
                                                "YPayment");
                                        urlBuilder1.addParameter("action", "GoldPayment");
                                        urlBuilder1.addParameter("trade_no",
                                                info.get("trade_no"));
                                        urlBuilder1.addParameter("token",
                                                info.get("token"));
                                        urlBuilder1.addEncryption();
                                        String balancePayResult = NetRequest
                                                .postStringData(urlBuilder1);
                                        msg = new Message();
                                        msg.obj = balancePayResult;
                                        msg.what = MSG_GOLD_PAY_OK;
                                        handler.sendMessage(msg);
                                        return;
                                    }
                                }
                            }
                        }
                        // Reached when the reply is not JSON, result is not "1", info is missing,
                        // or payment is none of 0, 1 or 3.
                        msg = new Message();
                        msg.what = MSG_REPAY_CONFIRM_FAIL;
                        // the reply goes along, so that the server's reason is shown
                        msg.obj = confirmString;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        // An exception at any step, from the first request through the payment
                        // call, becomes MSG_TIME_OUT and its toast.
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
     * Records whether load_footview is attached, so it is added at most once and removed only when
     * present.
     */
    boolean hasFootView = false;

    /**
     * 显示或移除加载条
     *
     * @param bool
     */
    void addloadingfootview(boolean bool) {
        // true attaches the footer and false detaches it. A repeated call with the same value
        // changes nothing.
        if (bool) {
            if (!hasFootView) {
                lotteryPullToReListview.getRefreshableView().addFooterView(
                        load_footview);
                hasFootView = true;
            }
        } else {
            if (hasFootView) {
                lotteryPullToReListview.getRefreshableView().removeFooterView(
                        load_footview);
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
