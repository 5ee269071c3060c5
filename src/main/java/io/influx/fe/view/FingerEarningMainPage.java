/*
 * Fragment that shows the user's points, wallet value and a list of earning tasks, all loaded from
 * a points server on background threads. onCreateView wires up the views and calls active(). Each
 * network call runs on ThreadPoolUtils, stores its parsed result in a field or in Message.obj, and
 * posts a MSG_ code to mHandler, which updates the UI. A successful activation goes on to call
 * updateUserInfo and updateTaskList. A task click reports the click, may initialize the
 * offers-wall SDK once, and then asks the handler to open the wall. Daily sign-in state is kept in
 * the "finger_earning" preferences under "last_sign_time".
 */
package io.influx.fe.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.hui.flow.AdManager;
import com.hui.flow.os.EarnPointsOrderList;
import com.hui.flow.os.OffersManager;
import com.hui.flow.os.PointsChangeNotify;
import com.hui.flow.os.PointsEarnNotify;
import com.hui.flow.os.PointsManager;

import io.influx.fe.BindingAlipayActivity;
import io.influx.fe.FeExchangeCreditsActivity;
import io.influx.fe.FeHistoryActivity;
import io.influx.fe.HelpActivity;
import io.influx.fe.R;
import io.influx.fe.bean.FEUserBean;
import io.influx.fe.view.adapter.FETaskListListAdapter;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FingerEarningMainPage extends Fragment implements PointsChangeNotify, PointsEarnNotify {

    /**
     * Codes for mHandler's switch. The worker runnables in this class post only these codes, and
     * the handler ignores any other value.
     */
    private static final int  MSG_NOT_NET = 0;  //没有网络
    private static final int    MSG_TIME_OUT = 1;  // 网络超时
    private static final int    MSG_ACTIVE_SUCCESS = 2;  // 激活成功
    private static final int    MSG_ACTIVE_FAILURE = 3;  // 激活失败
    private static final int    MSG_USER_INFO_SUCCESS = 4;  // 用户信息
    private static final int    MSG_USER_INFO_FAILURE = 5;  // 用户信息
    private static final int    MSG_TASK_LIST_SUCCESS = 6;  // 任务列表
    private static final int    MSG_TASK_LIST_FAILURE = 7;  // 任务列表
    private static final int    MSG_SIGN_SUCCESS = 8;  // 签到成功
    private static final int    MSG_TASK_CLICK_YM_RESULT = 10;  // 有米任务点击结果

    // 返回码
    private static final int REQUEST_BINDING_CODE = 0; // 绑定支付宝

    private ImageButton refreshButton;
    private TextView userIdText;
    private Button bindingButton;
    private Button signButton;
    /**
     * Written by the sign-in worker thread and read by the MSG_SIGN_SUCCESS branch; its "total"
     * entry is the point balance after signing.
     */
    private Map<String, String> signResult;

    private TextView myPointsText;
    private ImageButton myPointsButton;

    private TextView myWalletTitleText;
    private TextView myWalletText;
    private TextView withdrawalText;

    private ListView taskListView;

    private View mainView;

    /**
     * One spinner dialog shared by the sign-in and task-click paths; the handler cancels it when
     * their results arrive.
     */
    private ProgressDialog mypDialog = null;

    /**
     * Set from the UserInfo response on a worker thread and null until then. The binding and
     * sign-in paths refuse to continue (toast) while it or its id is null.
     */
    private FEUserBean userBean;
    private FETaskListListAdapter fETaskListListAdapter;

    /**
     * Last group response whose "list" was non-empty. Row positions in taskListView index into its
     * "list", so it is only replaced together with the adapter.
     */
    private Map taskResult = new HashMap();

    /**
     * True until a task click has initialized the offers-wall SDK. It is set to false once, after
     * which the handler opens the wall instead of showing the failure toast.
     */
    private boolean initYM = true;

    /**
     * Assigned in canSignIn, which onCreateView calls before any click can happen, so the
     * MSG_SIGN_SUCCESS branch can write to it.
     */
    private SharedPreferences spf;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout, builds the non-cancelable dialog, marks the sign button as done if
        // today's sign-in is recorded, and attaches listeners. It then starts activation, whose
        // success triggers the first user-info and task-list loads.
        mainView = inflater.inflate(R.layout.fe_main_page, container, false);

        refreshButton = (ImageButton) mainView.findViewById(R.id.fe_main_page_button_refresh);
        userIdText = (TextView) mainView.findViewById(R.id.fe_main_page_user_name);
        bindingButton = (Button) mainView.findViewById(R.id.fe_main_page_button_binding);
        signButton = (Button) mainView.findViewById(R.id.fe_main_page_button_sign);

        myPointsText = (TextView) mainView.findViewById(R.id.fe_main_page_my_points_value);
        myPointsButton = (ImageButton) mainView.findViewById(R.id.fe_main_page_my_points_button);
        myWalletTitleText = (TextView) mainView.findViewById(R.id.fe_main_page_my_wallet_title);
        myWalletText = (TextView) mainView.findViewById(R.id.fe_main_page_my_wallet_value);
        withdrawalText = (TextView) mainView.findViewById(R.id.fe_main_page_withdrawal);

        taskListView = (ListView) mainView.findViewById(R.id.fe_main_page_task_list);

        // 创建ProgressDialog对象
        mypDialog = new ProgressDialog(getActivity());
        // 设置进度条风格，风格为圆形，旋转的
        mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 设置ProgressDialog 的进度条是否不明确
        mypDialog.setIndeterminate(false);
        // 设置ProgressDialog 是否可以按退回按键取消
        mypDialog.setCancelable(false);

        // 初始化签到
        if( !canSignIn() ) {
            // Same look the MSG_SIGN_SUCCESS branch applies, so the button stays consistent when
            // the page is recreated on the same day.
            signButton.setBackgroundResource(R.drawable.fe_main_page_button_sign_ok);
            signButton.setText("已签到");
        }

        // 绑定点击事件
        refreshButton.setOnClickListener(new ListButtonOnClickListener());
        bindingButton.setOnClickListener(new ListButtonOnClickListener());
        signButton.setOnClickListener(new ListButtonOnClickListener());
        myPointsButton.setOnClickListener(new ListButtonOnClickListener());
        myWalletTitleText.setOnClickListener(new ListButtonOnClickListener());
        myWalletText.setOnClickListener(new ListButtonOnClickListener());
        withdrawalText.setOnClickListener(new ListButtonOnClickListener());
        taskListView.setOnItemClickListener(new ListViewOnItemClickListener());

        // 先激活数据
        active();
        return mainView;
    }

    /**
     * Button点击事件
     */
    private class ListButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Dispatches on view id; the wallet title and the wallet value share one branch that
            // opens the history screen.
            Intent intent;
            switch(v.getId()) {
                case R.id.fe_main_page_button_refresh:
                    // 动画效果，转5圈
                    refreshButtonAnim();
                    // Both loads run in parallel on the pool and report independently; the spin
                    // animation is only visual and does not wait for them.
                    updateUserInfo();
                    updateTaskList();
                    break;
                case R.id.fe_main_page_button_binding:
                    // Binding needs the loaded user. The bean goes in the "fe_user_bean" extra,
                    // and the result comes back to onActivityResult under REQUEST_BINDING_CODE.
                    if (userBean != null && userBean.getId() != null) {
                        intent = new Intent(getActivity(), BindingAlipayActivity.class);
                        intent.putExtra("fe_user_bean", userBean);
                        startActivityForResult(intent, REQUEST_BINDING_CODE);
                    } else {
                        Toast.makeText(getActivity(), "正在加载用户信息，请稍后再试",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.fe_main_page_button_sign:
                    // 签到
                    if( canSignIn() ) {
                        mypDialog.show();
                        ThreadPoolUtils.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (NetRequest.isNetworkConnected(getActivity())) {
                                    UrlBuilder urlBuilder = new UrlBuilder(getActivity().getApplicationContext());
                                    urlBuilder.setRequestUrl("https://points.example/index.php");
                                    urlBuilder.addParameter("Controller", "Advt");
                                    urlBuilder.addParameter("action", "Signin");
                                    // withtotal=1 asks for the new balance, which the handler
                                    // reads from the "total" key.
                                    urlBuilder.addParameter("withtotal", "1");

                                    try {
                                        // The result is stored in the field before the message is
                                        // posted, so the handler sees this call's map. Any
                                        // exception, including a parse error, is reported as a
                                        // timeout.
                                        signResult = NetRequest.postMapData(urlBuilder);
                                        Message msg = new Message();
                                        msg.what = MSG_SIGN_SUCCESS;
                                        mHandler.sendMessage(msg);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Message msg = new Message();
                                        msg.what = MSG_TIME_OUT;
                                        mHandler.sendMessage(msg);
                                    }
                                } else {
                                    Message msg = new Message();
                                    msg.what = MSG_NOT_NET;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        });
                    }
                    break;
                case R.id.fe_main_page_my_points_button:
                    intent = new Intent(getActivity(), HelpActivity.class);
                    startActivity(intent);
                    break;
                case R.id.fe_main_page_my_wallet_title:
                case R.id.fe_main_page_my_wallet_value:
                    intent = new Intent(getActivity(), FeHistoryActivity.class);
                    startActivity(intent);
                    break;
                case R.id.fe_main_page_withdrawal:
                    intent = new Intent(getActivity(), FeExchangeCreditsActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    private class ListViewOnItemClickListener  implements ListView.OnItemClickListener {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 每一项任务的点击事件
                mypDialog.show();
                // The dialog is shown before the background work, so another row can't be tapped
                // until the handler cancels it on MSG_TASK_CLICK_YM_RESULT or MSG_NOT_NET.
                taskListClick(position);
            }
    }

    /**
     * 处理后台线程的请求结果
     */
    private Handler mHandler = new Handler() {
        // Runs on the looper of the thread that created the fragment. The getActivity null checks
        // guard toasts for messages that arrive after the fragment is detached.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NOT_NET:  //提示没有网络
                    if (mypDialog != null) {
                        mypDialog.cancel();
                    }
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "没有网络", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_TIME_OUT:  //网络超时
                    if (mypDialog != null) {
                        mypDialog.cancel();
                    }
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "网络繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_ACTIVE_SUCCESS:  //激活成功 更新用户信息，更新任务列表
                    updateUserInfo();
                    updateTaskList();
                    break;
                // Activation failure leaves the page empty: no user info or task list is
                // requested, and only the refresh button loads them later.
                case MSG_ACTIVE_FAILURE:  //激活失败

                    break;
                case MSG_USER_INFO_SUCCESS:  //用户信息
                    if(userBean != null) {
                        if (userBean.getId() != null) {
                            userIdText.setText("用户ID" + userBean.getId());
                        }
                        if (userBean.getPoints() != null) {
                            myPointsText.setText(userBean.getPoints());
                            // Wallet value is points divided by 100 as a float, e.g. "250" shows
                            // 2.5 and "7" shows 0.07.
                            myWalletText.setText(String.valueOf(Float.valueOf(userBean.getPoints()) / 100));
                        }
                    }
                    break;
                case MSG_USER_INFO_FAILURE:  //用户信息

                    break;
                case MSG_TASK_LIST_SUCCESS:  //任务列表

                    Map newResult = (Map) msg.obj;
                    // A null map, a missing list or an empty list keeps the old taskResult and
                    // adapter, so row positions still match the list on screen.
                    if(newResult != null && newResult.get("list") != null) {
                        List<Map<String, String>> taskListResult = (List) newResult.get("list");
                        if (taskListResult != null && taskListResult.size() > 0) {
                            taskResult = newResult;
                            fETaskListListAdapter = new FETaskListListAdapter(
                                    getActivity(), taskListResult);
                            taskListView.setAdapter(fETaskListListAdapter);
                        }
                    }
                    break;
                case MSG_SIGN_SUCCESS:  //签到信息
                    if (mypDialog != null) {
                        mypDialog.cancel();
                    }
                    // If the user has not loaded yet, the sign response is dropped and no time is
                    // saved, so signing stays possible later the same day.
                    if(userBean != null && userBean.getId() != null) {
                        if(signResult != null && signResult.get("total") != null) {
                            userBean.setPoints( signResult.get("total") );
                            myPointsText.setText( signResult.get("total") );
                            myWalletText.setText(String.valueOf(Float.valueOf(signResult.get("total")) / 100));
                            signButton.setBackgroundResource(R.drawable.fe_main_page_button_sign_ok);
                            signButton.setText("已签到");
                            // 保存当前签到时间
                            SharedPreferences.Editor editor = spf.edit();
                            editor.putLong("last_sign_time", System.currentTimeMillis());
                            editor.commit();
                        }
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), "正在加载用户信息，请稍后再试",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case MSG_TASK_CLICK_YM_RESULT:
                    if (mypDialog != null) {
                        mypDialog.cancel();
                    }
                    if (getActivity() == null) {
                        break;
                    }
                    // initYM is false only after taskListClick has initialized the SDK, on this
                    // click or an earlier one. Otherwise, including for tasks without SDK data,
                    // the failure toast is shown.
                    if (!initYM) {
                        OffersManager.getInstance(getActivity()).showOffersWall();
                    } else {
                        Toast.makeText(getActivity(), "初始化有米组件失败，请稍后再试", Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void refreshButtonAnim() {
        // Spins the refresh icon around its centre: 1800 degrees is five full turns over 3000 ms.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 1800f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(3000);
        refreshButton.startAnimation(rotateAnimation);
    }

    /**
     * Also (re)loads spf, which the sign-success branch later needs for saving.
     */
    private boolean canSignIn() {
        boolean canSign = true;
        // 当前时间
        long currentTime = System.currentTimeMillis();
        spf = getActivity().getSharedPreferences("finger_earning", Context.MODE_PRIVATE);
        // 默认值为 -1，表示没有保存该key
        long lastSignTime = spf.getLong("last_sign_time", -1);
        // A stored value of -1 means the user has never signed, so signing is allowed.
        if (lastSignTime >= 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Date currentDate = new Date(currentTime);
            Date lastSignDate = new Date(lastSignTime);
            // Each time becomes a yyyyMMdd integer in the default time zone, so two times on the
            // same day differ by 0. A month change gives a large positive difference but is still
            // allowed. A stored time in the future gives a negative difference, which also blocks
            // signing.
            int currentDay = Integer.valueOf(sdf.format(currentDate));
            int lastSignDay = Integer.valueOf(sdf.format(lastSignDate));

            if ( currentDay - lastSignDay <= 0 ) {
                // 如果差值小于等于0，则表示今天已经签到
                canSign = false;
            }
        }

        return canSign;
    }

    /**
     * Runs first from onCreateView; only its success message triggers the initial user-info and
     * task-list loads.
     */
    private void active() {
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (NetRequest.isNetworkConnected(getActivity())) {
                    UrlBuilder urlBuilder = new UrlBuilder(getActivity().getApplicationContext());
                    urlBuilder.setRequestUrl("https://points.example/index.php");
                    urlBuilder.addParameter("Controller", "Users");
                    urlBuilder.addParameter("action", "Active");
                    urlBuilder.addParameter("withmsg", "1");

                    try {
                        String response = NetRequest.postStringData(urlBuilder);
                        // Only the exact body "1" counts as activated; any other text, including
                        // null, goes to MSG_ACTIVE_FAILURE.
                        if(response != null && response.equals("1")) {
                            Message msg = new Message();
                            msg.what = MSG_ACTIVE_SUCCESS;
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = MSG_ACTIVE_FAILURE;
                            mHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = MSG_TIME_OUT;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = MSG_NOT_NET;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    private void updateUserInfo() {
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                // The fragment may be detached by the time the pool runs this; then no request is
                // made and no message is sent.
                if (activity == null) {
                    return;
                }
                if (NetRequest.isNetworkConnected(activity)) {
                    UrlBuilder urlBuilder = new UrlBuilder(activity);
                    urlBuilder.setRequestUrl("https://points.example/index.php");
                    urlBuilder.addParameter("Controller", "Users");
                    urlBuilder.addParameter("action", "UserInfo");

                    try {
                        String jsonResult = NetRequest.postStringData(urlBuilder);
                        // The field is overwritten before the check, so a response without an id
                        // replaces an already loaded user with one that the binding and sign paths
                        // reject.
                        userBean = JsonUtils.getGson().fromJson(jsonResult, FEUserBean.class);

                        if(userBean != null && userBean.getId() != null) {
                            Message msg = new Message();
                            msg.what = MSG_USER_INFO_SUCCESS;
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = MSG_USER_INFO_FAILURE;
                            mHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = MSG_TIME_OUT;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = MSG_NOT_NET;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    private void updateTaskList() {
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                if (NetRequest.isNetworkConnected(activity)) {
                    UrlBuilder urlBuilder = new UrlBuilder(activity);
                    urlBuilder.setRequestUrl("https://points.example/index.php");
                    urlBuilder.addParameter("Controller", "Advt");
                    urlBuilder.addParameter("action", "Group");

                    try {
                        String groupResult = NetRequest.postStringData(urlBuilder);
                        // Gson parses the response into an untyped Map, and the handler pulls a
                        // "list" of task maps from it. Success is posted even when the map is
                        // null, and the handler does the check.
                        Map groupMap = JsonUtils.getGson().fromJson(groupResult, Map.class);

                        Message msg = new Message();
                        msg.what = MSG_TASK_LIST_SUCCESS;
                        msg.obj = groupMap;
                        mHandler.sendMessage(msg);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = MSG_TIME_OUT;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = MSG_NOT_NET;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    private void taskListClick(final int position) {
        // Snapshot taken on the main thread, so the worker uses the list that matched the tapped
        // row even if a refresh replaces taskResult in the meantime.
        final Map clickResult = taskResult;
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (NetRequest.isNetworkConnected(getActivity())) {
                    if (clickResult != null && clickResult.get("list") != null) {
                        List<Map<String, String>> taskListResult = (List) clickResult.get("list");
                        if (taskListResult != null && taskListResult.size() > 0) {

                            Map<String, String> task = taskListResult.get(position);

                            if (task.get("sdk") != null) {
                                UrlBuilder urlBuilder = new UrlBuilder(getActivity());
                                urlBuilder.setRequestUrl("https://points.example/index.php");
                                urlBuilder.addParameter("Controller", "Advt");
                                urlBuilder.addParameter("action", "GroupClick");
                                urlBuilder.addParameter("id", task.get("id"));

                                try {
                                    // The click report's response and errors are ignored; SDK
                                    // setup continues either way.
                                    NetRequest.postStringData(urlBuilder);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // SDK setup happens only for the sdk value checked here with a
                                // non-null sdk_param, which is itself a JSON string holding keys
                                // such as appid and secret.
                                if (task.get("sdk").equals("youmi") && task.get("sdk_param") != null) {
                                    Map<String, String> sdkParam = JsonUtils.getGson().fromJson(task.get("sdk_param"), new TypeToken<Map<String, String>>() {
                                    }.getType());

                                    if (initYM) {
                                        // Both credentials must be non-blank; otherwise initYM
                                        // stays true and the handler shows the failure toast.
                                        if (sdkParam.get("appid") != null && !sdkParam.get("appid").trim().equals("")
                                                && sdkParam.get("secret") != null && !sdkParam.get("secret").trim().equals("")) {
                                            // Init, the launch call, listener registration and
                                            // data collection run at most once per fragment
                                            // instance, guarded by initYM.
                                            AdManager.getInstance(getActivity()).init(sdkParam.get("appid"), sdkParam.get("secret"), false);
                                            OffersManager.getInstance(getActivity()).onAppLaunch();
                                            PointsManager.getInstance(getActivity()).registerNotify(
                                                    FingerEarningMainPage.this);
                                            AdManager.getInstance(getActivity()).setUserDataCollect(true);
                                            PointsManager.getInstance(getActivity()).registerPointsEarnNotify(FingerEarningMainPage.this);
                                            initYM = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Sent whenever the network was up, whatever the task held, so the dialog is
                    // dismissed on this path.
                    Message msg = new Message();
                    msg.what = MSG_TASK_CLICK_YM_RESULT;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = MSG_NOT_NET;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_BINDING_CODE:
                    // 绑定成功返回之后，更新用户信息
                    updateUserInfo();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPointEarn(Context arg0, EarnPointsOrderList arg1) {
    }

    @Override
    public void onPointBalanceChange(int pointsBalance) {
    }

    @Override
    public void onDestroy() {
        // Tells the offers manager the page is exiting, paired with onAppLaunch in taskListClick.
        // It is called even when the SDK was never initialized.
        super.onDestroy();
        OffersManager.getInstance(getActivity()).onAppExit();
    }
}
