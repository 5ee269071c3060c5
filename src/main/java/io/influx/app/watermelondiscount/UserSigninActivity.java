/*
 * Shows the daily sign-in screen. It loads a sign-date list and a reward task list from the
 * server, lets a logged-in user sign in, and counts the gold figure upward after a successful
 * sign-in. Every request goes through requsetSignState, which posts its reply as a Message to the
 * handler, so parsing and view updates happen on the UI thread where the activity and its handler
 * are created. onCreate sends the two list requests together, and the shared tag counter hides the
 * loading state once both have replied; a failed list request shows the empty view instead, whose
 * refresh repeats both requests. onResume refreshes the button and the cached gold, then requests
 * the profile that replaces userInfo. Tapping a task sends a gold reward request and opens a web
 * page, a share screen or a named activity, depending on the task type.
 */
package io.influx.app.watermelondiscount;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.animation.IntEvaluator;
import com.nineoldandroids.animation.ValueAnimator;

import io.influx.app.watermelondiscount.adapter.UserSignSignListAdapter;
import io.influx.app.watermelondiscount.adapter.UserSignTaskListAdapter;
import io.influx.app.watermelondiscount.model.User;
import io.influx.app.watermelondiscount.model.UserInfo;
import io.influx.app.watermelondiscount.model.UserSign;
import io.influx.app.watermelondiscount.model.UserTask;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.app.watermelondiscount.view.EmptyCommonView;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.influxbase.BaseApplication;
import io.influx.library.influxbase.BaseUser;
import io.influx.library.influxbase.BaseWarnLogInDialog;
import io.influx.library.influxextension.ExtensionUtils;
import io.influx.library.influxfile.FileUtils;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxshare.InfluxShareParams;
import io.influx.library.influxshare.InfluxShareView;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.influxweb.WebParams;
import io.influx.library.process.InfluxProcessBar;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;
import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * 文件名称：UserSigninActivity.java
 * </p>
 *
 */

public class UserSigninActivity extends BaseActivity  implements
        SwapDeclare {
    // 返回
    private ImageButton usersignin_back;
    //title
    private TextView usersignin_title;

    //立即签到
    private Button userSigninBt;
    //金豆
    private TextView userSignGlod;
    //页面视图
    private View view;
    //签到动画图片资源
    private GridView userSignSignGridview;
    /**
     * Given to the sign adapter once in onCreate; the sign-list reply refreshes the adapter with
     * its own parsed list and leaves this field unchanged.
     */
    private List<UserSign> signList;
    //签到图片适配器
    private UserSignSignListAdapter userSignSignListAdapter;
    //签到任务列表
    private ListView userSignTaskListview;
    /**
     * Replaced by each parsed task-list reply and indexed by position in
     * signTaskItemClickListener, so it must hold the rows the adapter shows for a tap to pick the
     * right task.
     */
    private List<UserTask> taskList;
    //签到任务列表适配器
    private UserSignTaskListAdapter userSignTaskListAdapter;

    //金豆定义
    private TextView glodDefined;
    //我的金豆区域
    private LinearLayout linearLayout_myGold;
    //加载框
    private InfluxProcessBar processBar;
    //框架布局
    private FrameLayout frameLayout_signIn;
    //空视图框架
    private EmptyCommonView emptyCommonView;

    //用户基本信息
    private UserInfo userInfo;

    /**
     * Set by a type "2" task tap just before initInfluxShare reads it into the share parameters.
     */
    private String shareUrl;

    private static final int MSG_NOT_NET = 0;//没有网络
    private static final int MSG_TIME_OUT = 1;//请求超时
    private static final int MSG_TASK_LIST_OK = 2;//获取任务列表完成
    private static final int MSG_SIGNIN_OK = 3;//签到完成
    private static final int MSG_SIGN_LIST_OK = 4;//获取签到列表完成
    private static final int MSG_OK_INFO = 5;// 获取个人信息完成
    private static final int MSG_OK_NOT_RESULT = 6;// 不需要请求结果


    //状态记录
    private Integer tag = 0;

    /**
     * 请求状态控制
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Each reply arrives as the msg.obj string posted by requsetSignState; the failure
            // codes carry no object.
            switch (msg.what) {
                case MSG_NOT_NET:
                    loadFailState(MSG_NOT_NET);
                    break;
                case MSG_TIME_OUT:
                    loadFailState(MSG_TIME_OUT);
                    break;
                // Reward requests, the profile request when it fails, and a failed sign-in all end
                // here and are ignored.
                case MSG_OK_NOT_RESULT:
                    break;
                case MSG_TASK_LIST_OK:
                    String taskListJson = (String) msg.obj;
                    // Only text starting with a brace or bracket is parsed; anything else leaves
                    // the list as it was but still counts toward tag below.
                    if (taskListJson != null && !taskListJson.equals("") && (taskListJson.startsWith("{") || taskListJson.startsWith("["))) {
                        HashMap<String, List<UserTask>> taskListMap = JsonUtils.getGson().fromJson(taskListJson, new com.google.gson.reflect.TypeToken<HashMap<String, List<UserTask>>>() {
                        }.getType());
                        // The rows sit under the ITEMS key; the field is replaced so taps index
                        // the new rows.
                        taskList = taskListMap.get("ITEMS");

                        // An empty or missing list keeps the adapter's earlier rows.
                        if (taskList != null && taskList.size() > 0) {
                            userSignTaskListAdapter.refreshAdapter(taskList);
                        }

                    }
                    // tag counts list replies. The sign list and the task list are requested
                    // together, so whichever reply arrives second raises tag to 2, ends the
                    // loading state and resets the count to 0.
                    synchronized (tag) {
                        tag++;
                    }
                    if (tag > 1) {
                        loadingState(false);
                        synchronized (tag) {
                            tag = 0;
                        }
                    }
                    break;
                case MSG_SIGNIN_OK:
                    String signInJson = (String) msg.obj;
                    if (signInJson != null && !signInJson.equals("") && (signInJson.startsWith("{") || signInJson.startsWith("["))) {
                        HashMap<String, String> signInMap = JsonUtils.getGson().fromJson(signInJson, new com.google.gson.reflect.TypeToken<HashMap<String, String>>() {
                        }.getType());
                        // Each value is read as a string; a missing key gives null.
                        String signInMsg = signInMap.get("msg");
                        String signInGold = signInMap.get("gold");
                        String popupGold = signInMap.get("popup_gold");
                        String popupButton = signInMap.get("popup_button");
                        // Integer.parseInt throws NumberFormatException for null as well as for
                        // non-numeric text, so either case falls back to 0. For example, profile
                        // gold "120" and reply gold "abc" give myGold 120 and signGold 0.
                        int myGold = 0;
                        try {
                            myGold = Integer.parseInt(userInfo.getGold());
                        } catch (NumberFormatException e) {
                        }
                        int signGold = 0;
                        try {
                            signGold = Integer.parseInt(signInGold);
                        } catch (NumberFormatException e) {
                        }

                        //签到成功
                        if (signInMap.get("result").equals("1")) {
                            //记录签到时间
                            User.updateSignTime(getApplicationContext());
                            //豆子动画
                            //金豆更新

                            startTextAnim(myGold, signGold);
                            //重新请求签到列表
                            requsetSignState(signlistBuilder, MSG_SIGN_LIST_OK);
                        } else if (signInMap.get("result").equals("0")) {
                            // This branch runs for result "0". Result "1" records the sign time,
                            // animates the gold and re-requests the sign list; here the time is
                            // recorded only when the reply also carries signed "1".
                            if (signInMap.get("signed") != null && signInMap.get("signed").equals("1")) {
                                //记录签到时间
                                User.updateSignTime(getApplicationContext());
                            }
                        }

                        // Whatever the result, the button is shown as signed and made unclickable.
                        // checkSignState sets it again on the next onResume from the stored sign
                        // state.
                        userSigninBt.setText(R.string.user_signin_sign_state_yes);
                        userSigninBt.setClickable(false);
                        userSigninBt.setBackgroundResource(R.drawable.sign_bt_bg_clicked);


                        // The cached gold becomes myGold plus signGold in every case. For example,
                        // 120 and 10 give "130", the same end value the animation reaches.
                        userInfo.setGold((myGold + signGold) + "");
                        User.setUserInfos(userInfo);
                        // A non-blank popup_gold opens GoldAddSuccessActivity with the prompt and
                        // button text; otherwise the server's msg is shown as a toast.
                        if (popupGold != null && !popupGold.trim().equals("")) {
                            SwapParamBean spb1 = new SwapParamBean("gold_prompt", popupGold);
                            SwapParamBean spb2 = new SwapParamBean("gold_button", popupButton);
                            SwapHandle.startActivity(UserSigninActivity.this, GoldAddSuccessActivity.class, spb1, spb2);
                        } else {
                            Toast.makeText(UserSigninActivity.this, signInMsg, Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;
                case MSG_SIGN_LIST_OK:
                    String signListJson = (String) msg.obj;
                    if (signListJson != null && !signListJson.equals("") && (signListJson.startsWith("{") || signListJson.startsWith("["))) {
                        HashMap<String, List<UserSign>> signListMap = JsonUtils.getGson().fromJson(signListJson, new com.google.gson.reflect.TypeToken<HashMap<String, List<UserSign>>>() {
                        }.getType());
                        // This local list shadows the signList field, so the field keeps the empty
                        // list given to the adapter in onCreate.
                        List<UserSign> signList = signListMap.get("ITEMS");

                        if (signList != null && signList.size() > 0) {
                            userSignSignListAdapter.refreshAdapter(signList);
                        }
                    }
                    synchronized (tag) {
                        tag++;
                    }
                    // After the first load has reset tag to 0, the single sign-list refresh that
                    // follows a sign-in only raises it to 1, so the loading state is not touched.
                    if (tag > 1) {
                        loadingState(false);
                        synchronized (tag) {
                            tag = 0;
                        }
                    }


                    break;
                case MSG_OK_INFO:
                    //更新个人登录信息
                    String result_info = (String) msg.obj;
                    if (result_info != null && !result_info.equals("") && (result_info.startsWith("{") || result_info.startsWith("["))) {
                        // Gson maps the whole reply onto UserInfo. A parsed profile replaces the
                        // cached one and the gold text, even when onResume had shown "-" for a
                        // logged-out user.
                        UserInfo userinfos = JsonUtils.getGson().fromJson(result_info, UserInfo.class);
                        if (userinfos != null) {
                            // also the profile that signing in counts up from
                            userInfo = userinfos;
                            User.setUserInfos(userinfos);
                            userSignGlod.setText(userinfos.getGold());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    String weixin_url;

    /**
     * 签到请求完成链接
     */
    private UrlBuilder signlistBuilder;
    /**
     * 签到任务列表请求完成
     */
    private UrlBuilder tasklistBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The inflated root is kept in view; the findViewById calls below resolve against it once
        // it is the content view.
        view = LayoutInflater.from(this).inflate(R.layout.user_signin_activity, null);
        setContentView(view);

        // Binds the title bar's back button to clicklistener, which finishes the activity.
        intiTitleBar();

        userSigninBt = (Button) findViewById(R.id.user_signin_signin_bt);
        userSigninBt.setOnClickListener(clicklistener);
        userSignGlod = (TextView) findViewById(R.id.user_signin_mygold_num);

        // The title bar's right text is reused as a link to the gold help page.
        glodDefined = (TextView) findViewById(R.id.basetitlebar_right_text);
        glodDefined.setText("金币说明");
        glodDefined.setVisibility(View.VISIBLE);
        glodDefined.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds the GoldHelp page address with iswap=1 and passes it as WebParams under
                // params_tag, the same key the type "0" task tap uses.
                UrlBuilder u = new UrlBuilder(UserSigninActivity.this);
                u.setRequestUrl(AppUtils.getAppRequestUrl());
                u.addParameter("Controller", "PMobile");
                u.addParameter("action", "GoldHelp");
                u.addParameter("iswap", "1");

                WebParams params = new WebParams(u.getFullUrl());
                params.setTitle(getResources().getString(R.string.user_signin_gold_detail));

                SwapParamBean adb = new SwapParamBean("params_tag", params);
                SwapHandle.startActivity(UserSigninActivity.this, SwapHandle.class, adb);
            }
        });

        //签到控件
        linearLayout_myGold = (LinearLayout) findViewById(R.id.layout_mygold);
        //加载控制
        processBar = (InfluxProcessBar) findViewById(R.id.user_signin_processbar);
        //framelayoutsignIn模块
        frameLayout_signIn = (FrameLayout) findViewById(R.id.user_signin_framelayout);
        //空视图
        emptyCommonView = (EmptyCommonView) findViewById(R.id.user_signin_emptycommonview);

        //动画
        userSignSignGridview = (GridView) findViewById(R.id.user_signin_anim_img);
        // The sign grid only displays the sign dates and takes no input.
        userSignSignGridview.setEnabled(false);
        signList = new ArrayList<UserSign>();
        userSignSignListAdapter = new UserSignSignListAdapter(this, signList);
        userSignSignGridview.setAdapter(userSignSignListAdapter);

        //签到任务
        userSignTaskListview = (ListView) findViewById(R.id.user_signin_task_lv);
        taskList = new ArrayList<UserTask>();
        userSignTaskListAdapter = new UserSignTaskListAdapter(this, taskList);
        userSignTaskListview.setAdapter(userSignTaskListAdapter);
        // Taps go to signTaskItemClickListener, which reads the taskList field rather than the
        // adapter.
        userSignTaskListview.setOnItemClickListener(signTaskItemClickListener);

        // Loading stays shown until both requests below have replied, or until one fails and
        // loadFailState shows the empty view.
        loadingState(true);
        //签到列表请求
        signlistBuilder = new UrlBuilder(this);
        signlistBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
        signlistBuilder.addParameter("Controller", "PGold");
        signlistBuilder.addParameter("action", "SignDate");
        requsetSignState(signlistBuilder, MSG_SIGN_LIST_OK);

        tasklistBuilder = new UrlBuilder(this);
        tasklistBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
        tasklistBuilder.addParameter("Controller", "PGold");
        tasklistBuilder.addParameter("action", "Menu");
        requsetSignState(tasklistBuilder,
                MSG_TASK_LIST_OK);
    }

    private void checkSignState() {
        // Chooses between a signed, disabled button and a ready, enabled one from User.isSign; the
        // sign-in handler changes only clickability, and this resets enabled state on each resume.
        if (User.isSign(getApplicationContext())) {
            //已经签到
            userSigninBt.setText(R.string.user_signin_sign_state_yes);
            userSigninBt.setBackgroundResource(R.drawable.sign_bt_bg_clicked);
            userSigninBt.setEnabled(false);
        } else {
            userSigninBt.setText(R.string.user_signin_sign_state_no);
            userSigninBt.setBackgroundResource(R.drawable.sign_bt_bg_click);
            userSigninBt.setEnabled(true);
        }
    }

    /**
     * @title标题栏
     */
    private void intiTitleBar() {
        usersignin_back = (ImageButton) findViewById(R.id.basetitlebar_left_bt);
        usersignin_title = (TextView) findViewById(R.id.basetitlebar_centre_title);

        usersignin_back.setImageResource(R.drawable.btnback_ipad_2x);
        usersignin_title.setText(R.string.user_signin_activity_title);

        usersignin_back.setOnClickListener(clicklistener);
    }


    /**
     * Shared by the back button and the sign-in button, which it tells apart by view id.
     */
    View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.basetitlebar_left_bt:
                    finish();
                    break;
                case R.id.user_signin_signin_bt:
                    //立即签到
                    if (BaseUser.isLogin(getApplicationContext())) {
                        // A logged-in user sends the Sign request, whose reply is handled as
                        // MSG_SIGNIN_OK. Otherwise a dialog offers to open UserLoginActivity.
                        UrlBuilder builder = new UrlBuilder(UserSigninActivity.this);
                        builder.setRequestUrl(AppUtils.getAppRequestUrl());
                        builder.addParameter("Controller", "PGold");
                        builder.addParameter("action", "Sign");
                        requsetSignState(builder, MSG_SIGNIN_OK);
                    } else {
                        final BaseWarnLogInDialog dialog = new BaseWarnLogInDialog(UserSigninActivity.this);
                        dialog.show();
                        dialog.setTitle("温馨提示");
                        dialog.setContentText("您还没有登录，请先登录。");
                        dialog.setCancelText("取消");
                        dialog.setDoneText("登录");
                        dialog.setDoneOnclick(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // The dialog is cancelled after the login screen starts. Returning
                                // from that screen runs onResume, which refreshes the button, the
                                // task list visibility and the gold.
                                SwapHandle.startActivity(UserSigninActivity.this, UserLoginActivity.class);
                                dialog.cancel();

                            }
                        });
                    }
                    break;
                default:

                    break;
            }
        }
    };

    /**
     * Every tap builds one ShareGold reward URL carrying the task's gold and share id, encrypted
     * by addEncryption. The task type then decides what is done with it.
     */
    AdapterView.OnItemClickListener signTaskItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row is found from the tapped view rather than from the position argument.
            int point = parent.getPositionForView(view);
            UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
            urlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
            urlBuilder.addParameter("Controller", "PGold");
            urlBuilder.addParameter("action", "ShareGold");
            urlBuilder.addParameter("gold_num", taskList.get(point).getGold());
            urlBuilder.addParameter("share_id", taskList.get(point).getShare_id() + "");
            urlBuilder.addEncryption();


            // Type "0" sends the reward request and ignores the reply, then opens the task value
            // as a web page titled with the task name. The three checks compare against different
            // strings, so at most one branch runs, and any other type does nothing.
            if (taskList.get(point).getType().equals("0")) {
                requsetSignState(urlBuilder, MSG_OK_NOT_RESULT);

                UrlBuilder urlBuilder2 = new UrlBuilder(getApplicationContext());
                urlBuilder2.setRequestUrl(taskList.get(point).getValue());
                WebParams webParams = new WebParams(urlBuilder2.getFullUrl());
                webParams.setTitle(taskList.get(point).getName());
                SwapParamBean adb = new SwapParamBean("params_tag", webParams);
                SwapHandle.startActivity(UserSigninActivity.this, SwapHandle.class, adb);
            }

            // Type "2" does not send the reward URL here. It passes it to the share screen as the
            // feedback URL and uses the task value, through shareUrl, as the shared link.
            if (taskList.get(point).getType().equals("2")) {
                UrlBuilder builder = new UrlBuilder(UserSigninActivity.this);
                builder.setRequestUrl(taskList.get(point).getValue());
                shareUrl = builder.getFullUrl();
                String sharekey = taskList.get(point).getShare_key();
                String[] sharemodes = taskList.get(point).getShare_mode().split(",");
                initInfluxShare(sharekey, sharemodes, urlBuilder);
            }

            // Type "1" sends the reward request, then looks up the task value as a class name
            // through ExtensionUtils and starts it for result with request code 1. A blank or
            // unresolved name starts nothing.
            if (taskList.get(point).getType().equals("1")) {
                requsetSignState(urlBuilder, MSG_OK_NOT_RESULT);
                String className = taskList.get(point).getValue();
                Class toActivity = null;
                if (className != null && !"".equals(className)) {
                    toActivity = ExtensionUtils.getClassByName(getApplicationContext(), className);
                }
                if (toActivity != null) {
                    SwapHandle.startActivityForResult(UserSigninActivity.this, toActivity, 1);
                }
            }

        }
    };

    /**
     * Results from a type "1" task are not read; returning still runs onResume, which reloads the
     * profile.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Writes the app icon as a PNG into a private file so the share screen has an image path. It
     * then starts InfluxShareView with the share SDK key, six fixed share targets, the share
     * parameters and the task's share key.
     */
    private void initInfluxShare(String shareKey, String[] shareMode, UrlBuilder feetbackUrl) {
        File file = FileUtils.getPrivateDir(BaseApplication.getInstance(), "onedisc_icon",
                false,
                true);
        FileOutputStream fOut = null;
        try {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_72);
            // The file is created if absent and overwritten otherwise. Any error is printed, and
            // the share still starts with the same path.
            if (!file.exists()) {
                file.createNewFile();
            }
            fOut = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            bm.recycle();
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This close covers a write that failed before the close inside the try; a second
            // close of an already closed FileOutputStream has no effect.
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (Exception e) {
                }
            }
        }
        InfluxShareParams params = new InfluxShareParams();
        params.setNotiIconId(R.drawable.icon_72);
        params.setNotiText(getString(R.string.app_name));
        params.setShareTitle(getString(R.string.app_name));
        params.setShareText(getString(R.string.share_invite_text));
        params.setShareImagePath(file.getAbsolutePath());
        params.setShareType(4);
        // shareUrl was set by the type "2" tap just before this call.
        params.setShareUrl(shareUrl);
        // This is the encrypted ShareGold URL built by the tap, not yet sent.
        params.setFeetbackUrl(feetbackUrl);
        List<String> shareKeylist = new ArrayList<String>();
        shareKeylist.add("SHARETOWX");
        shareKeylist.add("SHARETOWXFRIENDS");
        shareKeylist.add("SHARETOQQ");
        shareKeylist.add("SHARETOQZONE");
        shareKeylist.add("SHARETOMESSAGE");
        shareKeylist.add("SHARETOEMAIL");
        Class c = InfluxShareView.class;

        SwapParamBean adb = new SwapParamBean(InfluxShareView.SHARE_SDK_KEY, getString(R.string.share_appkey));
        SwapParamBean adb2 = new SwapParamBean(InfluxShareView.SHARE_MODE_LIST, shareKeylist);
        SwapParamBean adb3 = new SwapParamBean(InfluxShareView.SHARE_PARAMS, params);
        SwapParamBean adb4 = new SwapParamBean(InfluxShareView.SHARE_APP_KEY, shareKey);
        SwapHandle.startActivity(UserSigninActivity.this, c, adb, adb2, adb3, adb4);

    }

    @Override
    public boolean needPreLogin() {
        return false;
    }

    @Override
    public List<SwapDeclareBean> getDeclares() {
        return null;
    }

    /**
     * Counts the gold text from startValue up to startValue plus addValue over 500 ms. The
     * animator runs the integers 1 to 10, which are divided by 10 to give fractions 0.1 to 1.0.
     * With 120 and 10, the value 1 gives 120 + 0.1 × 10 = 121, and the value 10 gives 130.
     */
    private void startTextAnim(final int startValue, int addValue) {
        final int endValue = startValue + addValue;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(1, 10);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private IntEvaluator intEvaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (int) animation.getAnimatedValue();
                float fraction = currentValue / 10f;
                int goldValue = intEvaluator.evaluate(fraction, startValue, endValue);
                userSignGlod.setText(String.valueOf(goldValue));
                userSignGlod.requestLayout();
            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    /**
     * Runs the request on a pool thread and reports back through the handler with msg_name. For
     * the two list requests, no network posts MSG_NOT_NET, and any exception, not only a timeout,
     * posts MSG_TIME_OUT; other requests post MSG_OK_NOT_RESULT on failure.
     */
    private void requsetSignState(final UrlBuilder builder,
                                  final int msg_name) {
        // Each call runs as its own pool task, so several requests can be in flight at once and
        // their replies reach the handler in any order.
        ThreadPoolUtils.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // Connectivity is checked first, so the no-network message is posted without
                // attempting the request.
                if (NetRequest.isNetworkConnected(UserSigninActivity.this)) {
                    try {

                        // The body is posted as returned, including null or non-JSON text; each
                        // handler case checks it before parsing.
                        String data = NetRequest.postStringData(builder);
                        Message msg = new Message();
                        msg.what = msg_name;
                        msg.obj = data;
                        handler.sendMessage(msg);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = (msg_name == MSG_SIGN_LIST_OK || msg_name == MSG_TASK_LIST_OK) ? MSG_TIME_OUT : MSG_OK_NOT_RESULT;
                        handler.sendMessage(msg);
                    }

                } else {
                    Message msg = new Message();
                    msg.what = (msg_name == MSG_SIGN_LIST_OK || msg_name == MSG_TASK_LIST_OK) ? MSG_NOT_NET : MSG_OK_NOT_RESULT;
                    handler.sendMessage(msg);

                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on each return to the page. The button, task list visibility and
        // cached gold are set first, then a fresh profile request updates them through
        // MSG_OK_INFO.
        checkSignState();
        shouldShowSignTaskListview(true);

        //金豆更新状态
        if (BaseUser.isLogin(getApplicationContext()) && User.getUserInfos() != null) {
            userInfo = User.getUserInfos();
            if (userInfo.getGold() != null) {
                userSignGlod.setText(userInfo.getGold());
            }
        } else {
            userSignGlod.setText("-");
        }

        UrlBuilder builder = new UrlBuilder(getApplicationContext());
        builder.setRequestUrl(AppUtils.getAppRequestUrl());
        builder.addParameter("Controller", "PUsers");
        builder.addParameter("action", "Profile");

        requsetSignState(builder, MSG_OK_INFO);
    }

    private void shouldShowSignTaskListview(boolean visible) {

        // The list is hidden whenever the user is logged out, whatever visible says.
        if (!BaseUser.isLogin(getApplicationContext()) || !visible) {
            //未登录，不显示签到任务列表
            userSignTaskListview.setVisibility(View.GONE);
        } else {
            userSignTaskListview.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 加载状态切换
     *
     * @param shouldload
     */
    private void loadingState(boolean shouldload) {
        // true swaps the gold area, sign frame, button and task list for the progress bar. false
        // restores them, and the task list returns only for a logged-in user.
        if (shouldload) {
            processBar.setVisibility(View.VISIBLE);
            linearLayout_myGold.setVisibility(View.GONE);
            frameLayout_signIn.setVisibility(View.GONE);
            userSigninBt.setVisibility(View.GONE);
            shouldShowSignTaskListview(false);
        } else {
            processBar.setVisibility(View.GONE);
            linearLayout_myGold.setVisibility(View.VISIBLE);
            frameLayout_signIn.setVisibility(View.VISIBLE);
            userSigninBt.setVisibility(View.VISIBLE);
            shouldShowSignTaskListview(true);
        }
    }


    /**
     * 加载失败
     *
     * @param requestKey
     */
    private void loadFailState(int requestKey) {
        // A new retry callback is set on each failure. It resets tag because a failed reply never
        // raises it; without the reset, a count left by the other list's reply would end the next
        // loading state after only one retried reply.
        emptyCommonView.setRefreshCallBack(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                synchronized (tag) {
                    tag = 0;
                }
                requsetSignState(signlistBuilder, MSG_SIGN_LIST_OK);
                requsetSignState(tasklistBuilder,
                        MSG_TASK_LIST_OK);
                emptyCommonView.setVisibility(View.GONE);
                loadingState(true);
            }
        });

        // Both failure kinds show the same screen: loadingState(true) hides the content, then the
        // progress bar is hidden again so only the empty view shows.
        switch (requestKey) {
            case MSG_NOT_NET:
                loadingState(true);
                processBar.setVisibility(View.GONE);
                emptyCommonView.setVisibility(View.VISIBLE);
                break;
            case MSG_TIME_OUT:
                loadingState(true);
                processBar.setVisibility(View.GONE);
                emptyCommonView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
