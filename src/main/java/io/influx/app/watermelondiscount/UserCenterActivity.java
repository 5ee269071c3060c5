/*
 * Shows a user-center screen inside a fragment: a profile header with counters, shortcuts to
 * favorites, history and messages, and a menu list whose entries come from the server. Each
 * request runs on a thread pool and posts its result as a Message code to a Handler, which parses
 * the JSON with Gson and switches views between loading, content and retry states. onResume picks
 * the login or no-login layout, fills the header from cached user info, fetches the profile when a
 * user id is stored but nothing is cached, and fetches the menu only while the shared menu list is
 * empty. Filling the header always issues a message-id request, whose reply drives the unread
 * count, the red dot and a broadcast.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import io.influx.app.watermelondiscount.adapter.MyUserAdapter;
import io.influx.app.watermelondiscount.db.service.UserReadMsgHistoryService;
import io.influx.app.watermelondiscount.model.User;
import io.influx.app.watermelondiscount.model.UserInfo;
import io.influx.app.watermelondiscount.model.UserMenu;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.app.watermelondiscount.view.EmptyCommonView;
import io.influx.library.influxbase.BaseUser;
import io.influx.library.influxextension.ExtensionUtils;
import io.influx.library.influximageutil.ImageLoaderUtil;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.process.InfluxProcessBar;
import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import java.util.ArrayList;
import java.util.List;

public class UserCenterActivity extends Fragment
{
    private TextView user_act_username;
    private View userinfo_view;
    private ImageView user_act_head;
    /**
     * Inflated once and kept, so later onCreateView calls return the same view tree instead of
     * inflating a new one.
     */
    private View userCenter_view;
    /**
     * Small spinner for the profile header area, shown by loadingUserInfo(true); processBar below
     * covers the menu list instead.
     */
    private ProgressBar progressBar;
    private InfluxProcessBar processBar;
    /**
     * Shown after a failed menu request; its refresh callback, set in onCreateView, reissues the
     * menu request.
     */
    private EmptyCommonView emptyCommonView;
    /**
     * Supplies the ids of messages the current user has already read, which are subtracted from
     * the server's id list to get the unread count.
     */
    private UserReadMsgHistoryService userReadMsgHistoryService;
    /**
     * Login and no-login containers; onResume and a successful profile response keep exactly one
     * of them visible.
     */
    private View user_activity_login;
    private View user_activity_nologin;

    private RelativeLayout user_act_userInfo;
    private LinearLayout user_act_userLinearLayout;
    private ImageView user_act_point_img;
    ImageView user_nologin_img;
    /**
     * Retry control for the profile request: shown after any profile or message-id failure, hidden
     * again when a new profile request starts or one succeeds.
     */
    private TextView refreshButton;

    private TextView user_act_level_tv;
    private TextView user_act_gold_tv;
    private TextView user_act_favor_tv;
    private TextView user_act_history_tv;
    private TextView user_act_message_tv;

    /**
     * Red dot beside the message counter, shown when the stored message tip is "1" and hidden when
     * the user opens the message list.
     */
    private TextView redPoint;

    private Button user_act_favor_bt;
    private Button user_act_history_bt;
    private Button user_act_message_bt;

    private LinearLayout user_act_favor_layout;
    private LinearLayout user_act_history_layout;
    private LinearLayout user_act_message_layout;

    //网络请求码  状态标识码
    private static final int MSG_OK_INFO  = 2;
    /**
     * Success codes are passed to requsetService and come back unchanged on success; failures of
     * the profile and message-id requests map to the *_INFO codes (10, 11), while menu failures
     * map to the *_MENU codes (20, 21).
     */
    private static final int MSG_OK_MENU  = 3;
    private static final int MSG_OK_MESSAGE_IDS = 4;
    private static final int MSG_NOT_NET_INFO = 10;
    private static final int MSG_NOT_NET_MENU = 20;
    private static final int MSG_TIME_OUT_INFO = 11;
    private static final int MSG_TIME_OUT_MENU = 21;

    //界面数据
    private  MyUserAdapter userlistaAdapter;
    /**
     * Last known profile, seeded from User.getUserInfos() in onCreateView and replaced by each
     * successfully parsed profile response.
     */
    private UserInfo userinfo;
    private ListView userlistview;
    /**
     * Static, so loaded entries outlive this fragment instance; onResume skips the menu request
     * while it holds any entries. After each server group a null entry is appended, so the list
     * can contain nulls.
     */
    private static List<UserMenu> usermenu_list=new ArrayList<UserMenu>();

    /**
     * Key under which one of the three TITLE_* values is passed to the screen opened from the
     * favorites, history or message shortcut.
     */
    static String TITLE="TITLE";
    static String TITLE_FAVOR="TITLE_FAVOR";
    static String TITLE_HISTORY = "TITLE_HISTORY";
    static String TITLE_MESSAGE = "TITLE_MESSAGE";
    /**
     * Key under which a type "1" menu item's name is passed to the class it opens.
     */
    public static String INTENT_INFO="INTENT_INFO";

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState)
    {
        if (userCenter_view == null) 
        {
            userCenter_view=inflater.inflate(R.layout.user_activity, null);
        }
        // A reused view may still be attached to the container from an earlier call; Android
        // throws if a view that already has a parent is added again, so it is detached first.
        ViewGroup parent=(ViewGroup) userCenter_view.getParent();
        if(parent!=null)
        {
            parent.removeView(userCenter_view);
        }
        userReadMsgHistoryService = new UserReadMsgHistoryService();
        user_activity_login = userCenter_view.findViewById(R.id.user_activity_login);
        user_activity_nologin = userCenter_view.findViewById(R.id.user_activity_nologin);
        // Only reads the cached profile here; if none is cached, onResume requests it when a user
        // id is stored.
        if (User.getUserInfos() != null) {
            userinfo = User.getUserInfos();
        }
        processBar = (InfluxProcessBar)userCenter_view.findViewById(R.id.user_activity_processbar);
        emptyCommonView = (EmptyCommonView) userCenter_view.findViewById(R.id.user_activity_emptycommonview);
        // Retry after a menu failure: reissues the menu request and puts the list area back into
        // its loading state.
        emptyCommonView.setRefreshCallBack(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                UrlBuilder builder2 = new UrlBuilder(getActivity());
                builder2.setRequestUrl(AppUtils.getAppRequestUrl());
                builder2.addParameter("Controller", "PUsers");
                builder2.addParameter("action", "Menu");

                requsetService(builder2, MSG_OK_MENU);
                loadingState(true);

                emptyCommonView.setVisibility(View.GONE);
            }
        });

        refreshButton = (TextView)userCenter_view.findViewById(R.id.user_act_refreshbt);
        // Retry after a profile failure: reissues the profile request, shows the header spinner
        // and hides itself until the next failure.
        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UrlBuilder builder = new UrlBuilder(getActivity());
                builder.setRequestUrl(AppUtils.getAppRequestUrl());
                builder.addParameter("Controller", "PUsers");
                builder.addParameter("action", "Profile");
                requsetService(builder, MSG_OK_INFO);
                loadingUserInfo(true);
                refreshButton.setVisibility(View.GONE);
            }
        });
        // Widgets must be looked up here before onResume, the loading helpers or the handler touch
        // them.
        intiView();
        intiNoLoginView();
        userlistview = (ListView) userCenter_view.findViewById(R.id.user_listview);
        // The adapter is given the shared static list, and the handler clears and refills that
        // same list before calling refresh.
        userlistaAdapter = new MyUserAdapter(getActivity(), usermenu_list);
        userlistview.setAdapter(userlistaAdapter);
        userlistview.setOnItemClickListener(this.itemclicklistener);
        
        return userCenter_view;
    }

    private void intiNoLoginView() {

        // Tapping anywhere on the no-login panel opens login with request code 11; an OK result
        // reloads the profile in onActivityResult.
        user_activity_nologin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SwapHandle.startActivityForResult(UserCenterActivity.this, UserLoginActivity.class, 11);
            }
        });
    }

    //绑定控件
    private void intiView() {

        // The header and both the button and the layout of each shortcut share clickListener, so
        // tapping either part of a shortcut opens the same screen.
        userinfo_view=userCenter_view.findViewById(R.id.userinfo_view);
        user_act_head=(ImageView) userCenter_view.findViewById(R.id.user_act_head);
        user_act_username=(TextView) userCenter_view.findViewById(R.id.user_act_username);
        user_act_level_tv = (TextView) userCenter_view.findViewById(R.id.user_act_level_tv);
        user_act_gold_tv = (TextView) userCenter_view.findViewById(R.id.user_act_gold_tv);

        user_act_userInfo = (RelativeLayout) userCenter_view.findViewById(R.id.user_act_userInfo);
        user_act_userLinearLayout = (LinearLayout) userCenter_view.findViewById(R.id.user_act_userLinearLayout);
        user_act_point_img = (ImageView) userCenter_view.findViewById(R.id.user_act_point_img);

        userinfo_view.setOnClickListener(clickListener);

        progressBar = (ProgressBar) userCenter_view.findViewById(R.id.user_act_progressbar);

        user_act_favor_layout = (LinearLayout) userCenter_view.findViewById(R.id.user_act_favor_layout);
        user_act_history_layout = (LinearLayout) userCenter_view.findViewById(R.id.user_act_history_layout);
        user_act_message_layout = (LinearLayout) userCenter_view.findViewById(R.id.user_act_message_layout);

        user_act_favor_tv = (TextView) userCenter_view.findViewById(R.id.user_act_favor_tv);
        user_act_history_tv = (TextView) userCenter_view.findViewById(R.id.user_act_history_tv);
        user_act_message_tv = (TextView) userCenter_view.findViewById(R.id.user_act_message_tv);

        redPoint = (TextView) userCenter_view.findViewById(R.id.user_act_message_tv_point);
        user_act_favor_bt = (Button) userCenter_view.findViewById(R.id.user_act_favor_bt);
        user_act_history_bt = (Button) userCenter_view.findViewById(R.id.user_act_history_bt);
        user_act_message_bt = (Button) userCenter_view.findViewById(R.id.user_act_message_bt);

        user_act_favor_bt.setOnClickListener(clickListener);
        user_act_history_bt.setOnClickListener(clickListener);
        user_act_message_bt.setOnClickListener(clickListener);

        user_act_message_layout.setOnClickListener(clickListener);
        user_act_favor_layout.setOnClickListener(clickListener);
        user_act_history_layout.setOnClickListener(clickListener);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 11 comes from the no-login panel and 12 from the profile-edit screen; on RESULT_OK
        // both reload the profile, which then refreshes the header, replays its animation and
        // switches to the login layout.
        if (requestCode == 11 || requestCode == 12) {
            if (resultCode == getActivity().RESULT_OK) {
                UrlBuilder builder = new UrlBuilder(getActivity());
                builder.setRequestUrl(AppUtils.getAppRequestUrl());
                builder.addParameter("Controller", "PUsers");
                builder.addParameter("action", "Profile");
                requsetService(builder, MSG_OK_INFO);
                loadingUserInfo(true);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Login state is re-checked on every resume, so logging in or out elsewhere changes which
        // container is visible here.
        if (BaseUser.isLogin(getActivity())) {
            user_activity_nologin.setVisibility(View.GONE);
            user_activity_login.setVisibility(View.VISIBLE);
        }
        else {
            user_activity_nologin.setVisibility(View.VISIBLE);
            user_activity_login.setVisibility(View.GONE);
        }
        // The header is filled from cached info only while logged in; this also fires a message-id
        // request, so each such resume refreshes the unread count.
        if(userinfo!=null && BaseUser.isLogin(getActivity()))
        {
            initUserInfo(userinfo);
        }
        // Fetches the profile only when a non-empty user id is stored but no profile is cached in
        // User; otherwise the cached copy is used as is.
        if(BaseUser.getUserId(getActivity()) != null && BaseUser.getUserId(getActivity()).length() > 0 && User.getUserInfos() == null) {
            UrlBuilder builder = new UrlBuilder(getActivity());
            builder.setRequestUrl(AppUtils.getAppRequestUrl());
            builder.addParameter("Controller", "PUsers");
            builder.addParameter("action", "Profile");
            requsetService(builder, MSG_OK_INFO);
            loadingUserInfo(true);
        }


        UrlBuilder builder2 = new UrlBuilder(getActivity());
        builder2.setRequestUrl(AppUtils.getAppRequestUrl());
        builder2.addParameter("Controller", "PUsers");
        builder2.addParameter("action", "Menu");
        
        // Once the shared list holds entries, later resumes just show it without asking the server
        // again; an empty list shows the spinner and requests the menu.
        if(this.usermenu_list !=null && this.usermenu_list.size()!=0)
        {
            loadingState(false);;
        }else
        {
            loadingState(true);
            requsetService(builder2, MSG_OK_MENU);
        }
        
    }

    private boolean playAnim = true;
    //初始化用户信息
    private void initUserInfo(UserInfo userinfo) {
        user_act_username.setText(userinfo.getNickname());
        user_act_level_tv.setText(userinfo.getLevel());
        user_act_favor_tv.setText(userinfo.getFavor_count());
        user_act_history_tv.setText(userinfo.getHistory_count());
        user_act_gold_tv.setText(userinfo.getGold());

        // Every header fill requests the message ids; the MSG_OK_MESSAGE_IDS branch of the handler
        // turns the reply into the unread count and new-message tips.
        UrlBuilder builder = new UrlBuilder(getActivity());
        builder.setRequestUrl(AppUtils.getAppRequestUrl());
        builder.addParameter("Controller", "PNotify");
        builder.addParameter("action", "Ids");
        requsetService(builder, MSG_OK_MESSAGE_IDS);
        
        setAvatorImage(userinfo.getAvator());

    }

    //设置头像图片
    private void setAvatorImage(String url)
    {

        // Size hint for the avatar image options is half the usercenter_avator_width dimension in
        // pixels, for example a 160 px dimension gives 80.
        int avatorWidth = getResources().getDimensionPixelSize(R.dimen.usercenter_avator_width) / 2;
        ImageLoaderUtil.getInstance().getImageLoader().displayImage(url, user_act_head, ImageLoaderUtil.getInstance().getOptioin(R.drawable.usericon_2x, avatorWidth,0));
    }

    //联网
    private void requsetService(final UrlBuilder urlBuilder, final int msg_what)
    {
        // Exactly one Message reaches the handler per call: the raw response with the caller's
        // code, or a failure code. Profile and message-id requests fail with *_INFO codes, menu
        // requests with *_MENU; for example, a menu request without network posts MSG_NOT_NET_MENU
        // (20).
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                if (!NetRequest.isNetworkConnected(getActivity())) {
                    Message msg = new Message();
                    if(msg_what == MSG_OK_INFO || msg_what == MSG_OK_MESSAGE_IDS)
                        msg.what=MSG_NOT_NET_INFO;
                    else
                        msg.what=MSG_NOT_NET_MENU;
                    handler.sendMessage(msg);
                } else {
                    try {
                        // Any exception from the post, not only a timeout, is reported as the
                        // matching time-out code.
                        String data = NetRequest.postStringData(urlBuilder);
                        Message msg = new Message();
                        msg.what = msg_what;
                        msg.obj = data;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        if(msg_what == MSG_OK_INFO || msg_what == MSG_OK_MESSAGE_IDS)
                            msg.what=MSG_TIME_OUT_INFO;
                        else
                            msg.what=MSG_TIME_OUT_MENU;
                        handler.sendMessage(msg);
                    }
                }
            }
        });

    }

    //加载中
    private void loadingState(boolean shouldload)
    {
        // Toggles the menu area between its spinner and the list; the empty view is hidden in both
        // branches, and failure handlers show it afterwards themselves.
        if(shouldload)
        {
            processBar.setVisibility(View.VISIBLE);
            userlistview.setVisibility(View.GONE);
            emptyCommonView.setVisibility(View.GONE);
        }else
        {
            processBar.setVisibility(View.GONE);
            userlistview.setVisibility(View.VISIBLE);
            emptyCommonView.setVisibility(View.GONE);
        }
    }

    /**
     * Passing true hides the header contents and shows its spinner; failure handlers call this
     * with true and then hide the spinner, leaving only the refresh control visible.
     */
    private void loadingUserInfo(boolean isLoad) {
        if (isLoad) {
            progressBar.setVisibility(View.VISIBLE);
            user_act_userInfo.setVisibility(View.GONE);
            user_act_userLinearLayout.setVisibility(View.GONE);
            user_act_point_img.setVisibility(View.GONE);
            user_act_head.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            user_act_userInfo.setVisibility(View.VISIBLE);
            user_act_userLinearLayout.setVisibility(View.VISIBLE);
            user_act_point_img.setVisibility(View.VISIBLE);
            user_act_head.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Played after a successful profile response; the usercenter_* animation resources are loaded
     * with their durations overridden to 500 ms for the avatar and info block and 300 ms for the
     * counter row.
     */
    private void doAnimation() {

        Animation anim1 = AnimationUtils.loadAnimation(getActivity(), R.anim.usercenter_right_to_left);
        anim1.setDuration(500);
        user_act_head.startAnimation(anim1);

        Animation anim2 = AnimationUtils.loadAnimation(getActivity(), R.anim.usercenter_left_to_right);
        anim2.setDuration(500);
        user_act_userInfo.startAnimation(anim2);

        Animation anim3 = AnimationUtils.loadAnimation(getActivity(), R.anim.usercenter_down_to_up);
        anim3.setDuration(300);
        user_act_userLinearLayout.startAnimation(anim3);
    }

    //点击事件
    View.OnClickListener clickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v) 
        {
            
            switch (v.getId()) {
                case R.id.userinfo_view:
                    // Opens the profile-edit screen with request code 12 so an OK result reloads
                    // the profile.
                    SwapHandle.startActivityForResult(UserCenterActivity.this, UserInfoChangeActivity.class, 12);
                    break;
                case R.id.user_act_favor_layout:
                case R.id.user_act_favor_bt:
                    SwapParamBean adb = new SwapParamBean(TITLE, TITLE_FAVOR);
                    SwapHandle.startActivity(UserCenterActivity.this, FavorAndHistoryActivity.class, adb);
                    break;
                case R.id.user_act_history_layout:
                case R.id.user_act_history_bt:
                    SwapParamBean adb2 = new SwapParamBean(TITLE, TITLE_HISTORY);
                    SwapHandle.startActivity(UserCenterActivity.this, FavorAndHistoryActivity.class, adb2);
                    break;
                case R.id.user_act_message_layout:
                case R.id.user_act_message_bt:
                    // Opening messages clears the red dot, resets both stored tips to "0" and
                    // broadcasts "userMessage" with hasNewMsg "false" before the list screen
                    // starts.
                    redPoint.setVisibility(View.GONE);
                    User.updateMsgNewTip(getActivity(), "0");
                    User.updateTabNewTip(getActivity(), "0");
                    Intent intent = new Intent();
                    intent.setAction("userMessage");
                    intent.putExtra("hasNewMsg", "false");
                    getActivity().sendBroadcast(intent);
                    SwapParamBean adb3 = new SwapParamBean(TITLE, TITLE_MESSAGE);
                    SwapHandle.startActivity(UserCenterActivity.this, UserMessageListActivity.class, adb3);
                    break;
                case R.id.user_nologin_bt:
                    SwapHandle.startActivityForResult(UserCenterActivity.this, UserLoginActivity.class, 10);
                    break;
                default:
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener itemclicklistener = new AdapterView.OnItemClickListener() 
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListView listview=(ListView) parent;
            UserMenu usermenu=(UserMenu) listview.getItemAtPosition(position);
            // Type "0" opens the item's value as a URL in TitleAndWebview, titled with its name;
            // type "1" resolves the value as a class name through ExtensionUtils and opens it;
            // other types do nothing.
            if(usermenu.getType().equals("0"))
            {
                String url=usermenu.getValue();
                SwapParamBean adb1 = new SwapParamBean(TitleAndWebview.URL, url);
                SwapParamBean adb2 = new SwapParamBean(TitleAndWebview.TITLE, usermenu.getName());
                SwapHandle.startActivity(UserCenterActivity.this, TitleAndWebview.class, adb1,adb2);
            }
            if(usermenu.getType().equals("1"))
            {
                String className=usermenu.getValue();
                SwapParamBean adb = new SwapParamBean(INTENT_INFO, usermenu.getName());
                SwapHandle.startActivity(UserCenterActivity.this, ExtensionUtils.getClassByName(getActivity(), className), adb);
            }
        }
    };

    //处理接口返回数据并设置界面
    private Handler handler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what) {
                // Header contents are restored first; the error branch below hides them again if
                // the body is unusable.
                case MSG_OK_INFO:
                    //加载框效果
                    loadingUserInfo(false);
                    refreshButton.setVisibility(View.GONE);

                    String result_info=(String)msg.obj;
                    // A body counts as JSON only if it starts with "{" or "["; an empty or HTML
                    // reply such as "<html>..." ends in the retry state with header hidden,
                    // spinner hidden and refresh shown.
                    if(result_info==null || result_info.equals("") || !(result_info.startsWith("{") || result_info.startsWith("[")))
                    {
                        loadingUserInfo(true);
                        progressBar.setVisibility(View.GONE);
                        refreshButton.setVisibility(View.VISIBLE);
                        break;
                    }
                    userinfo=JsonUtils.getGson().fromJson(result_info, UserInfo.class);
                    if (userinfo != null) {
                        // The parsed profile is cached in User before the getActivity check, so it
                        // is kept even when the fragment is no longer attached and the screen is
                        // not updated.
                        User.setUserInfos(userinfo);
                        if (getActivity() == null) {
                            break;
                        }
                        initUserInfo(User.getUserInfos());
                        doAnimation();
                        user_activity_nologin.setVisibility(View.GONE);
                        user_activity_login.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_OK_MENU:
                    String result_menu=(String)msg.obj;
                    if(result_menu!=null && !result_menu.equals("") && (result_menu.startsWith("{") || result_menu.startsWith("[")))
                    {
                        // The reply is a list of groups; each group's items are appended followed
                        // by one null. For example, [[a,b],[c]] becomes a, b, null, c, null. An
                        // empty or unparsable reply leaves the previous entries untouched.
                        List<List<UserMenu>> rlist= JsonUtils.getGson().fromJson(result_menu, new TypeToken<List<List<UserMenu>>>(){}.getType());
                        if(rlist !=null && rlist.size()>0)
                        {
                            usermenu_list.clear();
                            for (List<UserMenu> menus : rlist) 
                            {
                                usermenu_list.addAll(menus);
                                usermenu_list.add(null);
                            }
                            userlistaAdapter.refresh(usermenu_list);
                        }
                    }

                    //加载框效果
                    loadingState(false);
                    // Whatever the reply held, the menu area leaves its loading state and shows
                    // the list.
                    emptyCommonView.setVisibility(View.GONE);
                    break;
                case MSG_OK_MESSAGE_IDS:
                    String idsJson = (String) msg.obj;
                    if (getActivity() == null) {
                        break;
                    }
                    if(idsJson==null || idsJson.equals("") || !(idsJson.startsWith("{") || idsJson.startsWith("[")))
                    {

                    } else {
                        List<String> idsData = JsonUtils.getGson().fromJson(idsJson, new TypeToken<List<String>>(){}.getType());
                        if (idsData != null) {
                            // Unread count equals the server ids minus each locally read id found
                            // among them. Example: server ["1","2","3"] and read ["2","9"] give 3
                            // - 1 = 2.
                            int unReadMsgCount = idsData.size();
                            String uid = BaseUser.getUserId(getActivity()); //当前用户id
                            List<String> msgIdList = userReadMsgHistoryService.hasReadMsgId(uid); //当前用户已读过的消息
                            for (String msgId : msgIdList) {
                                if (idsData.contains(msgId)) {
                                    unReadMsgCount--;
                                }
                            }
                            user_act_message_tv.setText(String.valueOf(unReadMsgCount));
                        }
                    }
                    // The raw reply is passed on even when it failed the JSON check; the tips read
                    // afterwards decide whether "userMessage" is broadcast with hasNewMsg "true"
                    // and whether the red dot is shown.
                    User.handleNesMsg(getActivity(), idsJson);
                    if (User.getTabNewTip(getActivity()).equals("1")) {
                        Intent intent = new Intent();
                        intent.setAction("userMessage");
                        intent.putExtra("hasNewMsg", "true");
                        getActivity().sendBroadcast(intent);
                    }
                    if (User.getMsgNewTip(getActivity()).equals("1")) {
                        redPoint.setVisibility(View.VISIBLE);
                    }
                    System.out.println("usercenteridsjson : " + idsJson);
                    // Recorded after the tips are read, so this reply's tip values are the ones
                    // already acted on above.
                    User.updateHasClickMsg(getActivity(), idsJson);
                    break;
                // Menu failure without network: spinner and list are hidden and the empty view
                // with its retry callback is shown.
                case MSG_NOT_NET_MENU:
                    loadingState(false);
                    userlistview.setVisibility(View.GONE);
                    emptyCommonView.setVisibility(View.VISIBLE);
                    break;
                // Reached for profile and for message-id requests alike, so a failed message-id
                // request also hides the header and shows the refresh control.
                case MSG_NOT_NET_INFO:
                    loadingUserInfo(true);
                    progressBar.setVisibility(View.GONE);
                    refreshButton.setVisibility(View.VISIBLE);
                    break;
                case MSG_TIME_OUT_INFO:
                    loadingUserInfo(true);
                    progressBar.setVisibility(View.GONE);
                    refreshButton.setVisibility(View.VISIBLE);
                    break;
                // Any exception during the menu request ends in the same empty-view retry state as
                // having no network.
                case MSG_TIME_OUT_MENU:
                    loadingState(false);
                    userlistview.setVisibility(View.GONE);
                    emptyCommonView.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        }
    };
}
