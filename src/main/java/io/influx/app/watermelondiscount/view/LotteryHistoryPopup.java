/*
 * Slides up a popup that lists the past periods of one product id in a grid. Picking a period
 * broadcasts its pid and period and then closes the popup. The constructor builds the views,
 * starts the slide-in animation and calls requsetHisListData. That method posts to a pool thread,
 * which stores the reply in listJson and reports back through handler messages. The handler parses
 * the reply, fills the adapter, and switches between the grid, the loading view and the retry
 * view. Every close path plays the slide-out animation and then waits 350 ms for the MSG_DISMISS
 * message.
 */
package io.influx.app.watermelondiscount.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import io.influx.app.watermelondiscount.LotteryActivity;
import io.influx.app.watermelondiscount.LotteryMarketDetailActivity;
import io.influx.app.watermelondiscount.R;
import io.influx.app.watermelondiscount.adapter.LotteryHisPerAdapter;
import io.influx.app.watermelondiscount.model.LotteryHisPeriodBean;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LotteryHistoryPopup extends PopupWindow {
    public static String HIS_PERIODBEAN = "his_LotteryHisPeriodBean";

    private View rootLayoutView;
    private View rootView;
    private View popupView;

    private EmptyCommonView emptyCommonView;
    private GridView gridView;

    private Animation anim_in_translate;
    private Animation anim_out_translate;

    private Context rootContext;
    private List<LotteryHisPeriodBean> listPeriod;
    private LotteryHisPerAdapter adapter;
    private Intent inToDetailAct;


    /**
     * Message codes for the handler. MSG_NOT_NET and MSG_TIME_OUT lead to the same retry screen.
     */
    private static final int MSG_NOT_NET = 1;
    private static final int MSG_TIME_OUT = 2;
    private static final int MSG_HISLIST_OK = 3;

    private static final int MSG_DISMISS = 4;
    private String pid = "";
    /**
     * Written by the worker thread before it posts MSG_HISLIST_OK, and read only by the handler
     * after that message arrives.
     */
    private String listJson;

    /**
     * A no-argument Handler binds to the looper of the thread that creates this popup. That thread
     * must be the main thread, because the messages change views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NOT_NET:
                case MSG_TIME_OUT:
                    emptyCommonView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    break;
                case MSG_HISLIST_OK: {
                    // Only text that starts like JSON is parsed. The expected shape is an object
                    // whose "ITEMS" key holds the list. An empty list leaves the grid as it was,
                    // and the retry view is shown whenever nothing is listed.
                    if (listJson != null && !listJson.equals("") && (listJson.startsWith("{") || listJson.startsWith("["))) {
                        try {
                            Gson gson = JsonUtils.getGson();
                            // A TypeToken keeps the generic map and list types at runtime, so Gson
                            // builds LotteryHisPeriodBean items instead of plain maps.
                            Type type = new TypeToken<HashMap<String, List<LotteryHisPeriodBean>>>() {
                            }.getType();
                            HashMap<String, List<LotteryHisPeriodBean>> map = gson.fromJson(listJson, type);
                            // listPeriod is replaced by the parsed list. Item clicks look up rows
                            // in it by grid position, so it has to match what the adapter shows.
                            listPeriod = map.get("ITEMS");
                            if (listPeriod != null && listPeriod.size() > 0) {
                                adapter.refreshList(listPeriod);
                            }
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                    }
                    if (adapter.isEmpty()) {
                        emptyCommonView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                    } else {
                        // When rows exist, the loading view is left to the grid, which shows its
                        // empty view only while the adapter is empty.
                        emptyCommonView.setVisibility(View.GONE);
                    }
                }
                break;
                case MSG_DISMISS:
                    dismiss();
                    break;
            }
        }
    };
    private View loadingView;

    /**
     * The constructor must run on a thread with a looper, because the handler field is created as
     * part of construction.
     */
    public LotteryHistoryPopup(Context context, String pid) {
        super(context);
        rootContext = context;
        this.pid = pid;
        rootView = LayoutInflater.from(context).inflate(R.layout.lottery_history_popup, null);
        popupView = rootView.findViewById(R.id.lottery_history_popup_view);
        rootLayoutView = rootView.findViewById(R.id.lottery_history_popup_id);

        gridView = (GridView) rootView.findViewById(R.id.lottery_history_popup_gridview);
        emptyCommonView = (EmptyCommonView) rootView.findViewById(R.id.lottery_history_popup_emptycommonview);

        // The retry button asks for the list again and hides itself. The loading view comes back
        // only when nothing is listed yet.
        emptyCommonView.setRefreshCallBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requsetHisListData();
                emptyCommonView.setVisibility(View.GONE);
                if (adapter == null || adapter.isEmpty()) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        });
        loadingView = rootView.findViewById(R.id.lottery_history_popup_loadingview);
        // The adapter starts empty, so the check below always shows the loading view on open.
        listPeriod = new ArrayList<>();
        adapter = new LotteryHisPerAdapter(context, listPeriod);
        gridView.setAdapter(adapter);
        if (adapter == null || adapter.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // From here on, the grid itself shows the loading view whenever the adapter has no rows.
        gridView.setEmptyView(loadingView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The extras carry the pid and period of the tapped row. They go out as a
                // broadcast under the detail screen's action and are not returned to the caller.
                inToDetailAct = new Intent();
                inToDetailAct.putExtra(LotteryActivity.LOTTERY_KEY_PID, listPeriod.get(position).getPid());
                inToDetailAct.putExtra(LotteryActivity.LOTTERY_KEY_PERIOD, listPeriod.get(position).getPeriod());
                inToDetailAct.setAction(LotteryMarketDetailActivity.BUYHISTORYKEY);
                rootContext.sendBroadcast(inToDetailAct);
                popupView.setAnimation(anim_out_translate);
                popupView.startAnimation(anim_out_translate);
                // The delayed message can be posted from a pool thread because the handler queues
                // it on its own looper. The 350 ms delay lets the slide-out play before dismiss.
                ThreadPoolUtils.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = MSG_DISMISS;
                        handler.sendMessageDelayed(msg, 350);
                    }
                });
            }
        });

        // Tapping the backdrop closes the popup the same way as picking an item.
        rootLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupView.setAnimation(anim_out_translate);
                popupView.startAnimation(anim_out_translate);
                ThreadPoolUtils.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = MSG_DISMISS;
                        handler.sendMessageDelayed(msg, 350);
                    }
                });
            }
        });

        // The animations are loaded after the click listeners are set. That order is fine because
        // the listeners read these fields only when a click happens.
        anim_in_translate = AnimationUtils.loadAnimation(context, R.anim.translate_buttom_to_top);
        anim_out_translate = AnimationUtils.loadAnimation(context, R.anim.translate_top_to_buttom);
        popupView.setAnimation(anim_in_translate);
        popupView.startAnimation(anim_in_translate);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        update();
        ColorDrawable dw = new ColorDrawable(0x99000000);
        this.setBackgroundDrawable(dw);
        setOutsideTouchable(true);
        // The request starts last, so every view the handler touches already exists when its reply
        // arrives.
        requsetHisListData();
    }


    private void requsetHisListData() {
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Without a connection, no request is made and the retry view appears at once.
                if (NetRequest.isNetworkConnected(rootContext)) {
                    try {
                        UrlBuilder dataUrlBuilder = new UrlBuilder(rootContext);
                        dataUrlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
                        dataUrlBuilder.addParameter("Controller", "YProducts");
                        dataUrlBuilder.addParameter("action", "Period");
                        dataUrlBuilder.addParameter("pid", pid);
                        listJson = NetRequest.postStringData(dataUrlBuilder);
                        Message msg = new Message();
                        msg.what = MSG_HISLIST_OK;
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

}
