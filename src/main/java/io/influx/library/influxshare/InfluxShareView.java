/*
 * Activity that shows the share targets passed in the intent as a grid and starts a share when one
 * is tapped. onCreate first initializes ShareSDK with keys read from the application's properties
 * and registers settings for seven platforms. It then builds the grid from the SHARE_MODE_LIST
 * extra and reads the share params and the optional app key. A tap creates an InfluxShareMode for
 * the tapped code and finishes the activity right after starting the share, while a tap on the
 * background closes it without sharing. getDeclares lists the intent extras this screen works
 * with.
 */
package io.influx.library.influxshare;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import io.influx.library.influxappinfo.AppInfo;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.influxinitial.R;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分享显示界面
 */
public class InfluxShareView extends BaseActivity implements SwapDeclare{
    /**
     * Intent extra keys, read in onCreate and declared in getDeclares.
     */
    public static String SHARE_SDK_KEY = "share_sdk_key";//SSDK key
    public static String SHARE_MODE_LIST = "share_mode_list";
    public static String SHARE_PARAMS = "share_params";//分享参数
    public static String SHARE_APP_KEY = "share_app_key";
    /**
     * Stays empty unless the SHARE_APP_KEY extra is present and non-empty; it is passed on as
     * share_key in the service reports.
     */
    private String shareKey = "";
    private InfluxShareMode shareMode;
    private InfluxShareParams params;
    private Context context;
    private GridView mgridView;
    /**
     * Mode codes in grid order; the tapped position indexes this list.
     */
    private List<String> mlist;
    private ShareAdapter shareAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);
        // context has to be set before initShareSDK and setShareKeyList, because both use it.
        context = this;
        // The SDK key comes from the application's properties under share_sdk_key, not from the
        // intent extra that uses the same name.
        String appKey = AppInfo.getInstance(getApplicationContext()).getProperties().getProperty("share_sdk_key");
        initShareSDK(appKey);
        mgridView = (GridView) findViewById(R.id.gridview_share);
        mgridView.setSelector(android.R.color.transparent);
        mgridView.setOnItemClickListener(itemlistener);
        // setShareKeyList needs mgridView, so it runs after findViewById above.
        List<String> shareKeylist = getIntent().getStringArrayListExtra(SHARE_MODE_LIST);
        setShareKeyList(shareKeylist);

        // Must be present before any tap, since InfluxShareMode reads the share URL and texts from
        // it.
        params = (InfluxShareParams) getIntent().getSerializableExtra(SHARE_PARAMS);

        if ( getIntent().getStringExtra(SHARE_APP_KEY)!=null&&!("").equals(getIntent().getStringExtra(SHARE_APP_KEY))){
            shareKey = getIntent().getStringExtra(SHARE_APP_KEY);
        }

        // Tapping the background closes the screen without sharing or sending any report.
        View bgLayout = findViewById(R.id.share_activity_bg_layout);
        bgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Each tap builds a new InfluxShareMode from the code at position i, the intent's
            // params and shareKey. finish follows at once, and the share's callbacks are handled
            // by that InfluxShareMode rather than by this activity.
            shareMode = new InfluxShareMode(context,params,mlist.get(i),shareKey);
            shareMode.share();
            finish();
        }
    };

    /**
     * 设置ShareKeylist，用于显示
     */
    public void setShareKeyList(List<String> shareKeylist){
        // Replaces both the list used by clicks and the adapter, keeping grid positions and mlist
        // aligned.
        mlist = shareKeylist;
        shareAdapter = new ShareAdapter(context,mlist);
        mgridView.setAdapter(shareAdapter);
    }
    /**
     * 初始化ShareSDK,初始化一些相关的参数
     *
     *              SHARETOWX   //微信聊天界面（微信好友）
     *              SHARETOWXFRIENDS  //微信朋友圈
     *              SHARETOQQ         //QQ好友
     *              SHARETOQZONE      //QQ空间
     *              SHARETOSINAWEIBO  //新浪微博
     *              SHARETOMESSAGE    //短信
     *              SHARETOEMAIL      //邮件
     *
     */
    private void initShareSDK(String appKey){
        // Each platform gets Id and SortId 1 to 7 in the order registered here, WeChat first and
        // email last. QQ and QZone each take their own app id and key, Weibo also needs a redirect
        // URL, and SMS and email are only enabled. A key missing from the properties is passed on
        // as null, since Properties.getProperty returns null for absent keys.
        ShareSDK.initSDK(context, appKey);
        //设置微信
        HashMap<String,Object> hashMapWechat = new HashMap<String,Object>();
        hashMapWechat.put("Id", "1");
        hashMapWechat.put("SortId", "1");
        // These two values are read once and reused for WeChat Moments below.
        String wechatAppkey = AppInfo.getInstance(getApplicationContext()).getProperties().getProperty("wechat_appkey");
        String wechatAppSecret = AppInfo.getInstance(getApplicationContext()).getProperties().getProperty("wechat_appsecret");
        hashMapWechat.put("AppId", wechatAppkey);
        hashMapWechat.put("AppSecret", wechatAppSecret);
        hashMapWechat.put("BypassApproval", "false");
        hashMapWechat.put("Enable", "true");
        ShareSDK.setPlatformDevInfo(Wechat.NAME, hashMapWechat);
        //设置微信朋友圈
        HashMap<String,Object> hashMapWechatMoments = new HashMap<String,Object>();
        hashMapWechatMoments.put("Id", "2");
        hashMapWechatMoments.put("SortId", "2");
        hashMapWechatMoments.put("AppId", wechatAppkey);
        hashMapWechatMoments.put("AppSecret", wechatAppSecret);
        hashMapWechatMoments.put("BypassApproval", "false");
        hashMapWechatMoments.put("Enable", "true");
        ShareSDK.setPlatformDevInfo(WechatMoments.NAME, hashMapWechatMoments);
        //设置QQ
        HashMap<String,Object> hashMapQQ = new HashMap<String,Object>();
        hashMapQQ.put("Id", "3");
        hashMapQQ.put("SortId", "3");
        String qqAppkey = AppInfo.getInstance(getApplicationContext()).getProperties().getProperty("qq_appkey");
        String qqAppId = AppInfo.getInstance(getApplicationContext()).getProperties().getProperty("qq_appid");
        hashMapQQ.put("AppId", qqAppId);
        hashMapQQ.put("AppKey", qqAppkey);
        hashMapQQ.put("ShareByAppClient", "true");
        hashMapQQ.put("Enable", "true");
        ShareSDK.setPlatformDevInfo(QQ.NAME, hashMapQQ);
        //设置QQ空间
        HashMap<String,Object> hashMapQZone = new HashMap<String,Object>();
        hashMapQZone.put("Id", "4");
        hashMapQZone.put("SortId", "4");
        String qzoneAppkey = AppInfo.getInstance(getApplicationContext()).getProperties().getProperty("qzone_appkey");
        String qzoneAppId = AppInfo.getInstance(getApplicationContext()).getProperties().getProperty("qzone_appid");
        hashMapQZone.put("AppId", qzoneAppId);
        hashMapQZone.put("AppKey", qzoneAppkey);
        hashMapQZone.put("ShareByAppClient", "true");
        hashMapQZone.put("Enable", "true");
        ShareSDK.setPlatformDevInfo(QZone.NAME, hashMapQZone);
        //设置新浪微博
        HashMap<String,Object> hashMapSinaWeibo = new HashMap<String,Object>();
        hashMapSinaWeibo.put("Id", "5");
        hashMapSinaWeibo.put("SortId", "5");
        String sinaWeiboAppkey = AppInfo.getInstance(getApplicationContext()).getProperties().getProperty("sinaweibo_appkey");
        String sinaWeiboAppSecret = AppInfo.getInstance(getApplicationContext()).getProperties().getProperty("sinaweibo_appsecret");
        String sinaWeiboRedirectUrl = AppInfo.getInstance(getApplicationContext()).getProperties().getProperty("sinaweibo_redirect_url");
        hashMapSinaWeibo.put("AppKey", sinaWeiboAppkey);
        hashMapSinaWeibo.put("AppSecret", sinaWeiboAppSecret);
        hashMapSinaWeibo.put("RedirectUrl", sinaWeiboRedirectUrl);
        hashMapSinaWeibo.put("ShareByAppClient", "true");
        hashMapSinaWeibo.put("Enable", "true");
        ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, hashMapSinaWeibo);
        //设置短信
        HashMap<String,Object> hashMapMsg = new HashMap<String,Object>();
        hashMapMsg.put("Id", "6");
        hashMapMsg.put("SortId", "6");
        hashMapMsg.put("Enable", "true");
        ShareSDK.setPlatformDevInfo(ShortMessage.NAME, hashMapMsg);
        //设置邮件
        HashMap<String,Object> hashMapEmail = new HashMap<String,Object>();
        hashMapEmail.put("Id", "7");
        hashMapEmail.put("SortId", "7");
        hashMapEmail.put("Enable", "true");
        ShareSDK.setPlatformDevInfo(Email.NAME, hashMapEmail);
    }

    @Override
    public boolean needPreLogin() {
        return false;
    }

    @Override
    public List<SwapDeclareBean> getDeclares() {
        // Declares the four extras with their types. The flag is false only for SHARE_APP_KEY,
        // which onCreate treats as optional.
        List<SwapDeclareBean> list = new ArrayList<SwapDeclareBean>();
        SwapDeclareBean sdBean =  new SwapDeclareBean(InfluxShareView.SHARE_SDK_KEY,String.class,true);
        SwapDeclareBean sdBean2 =  new SwapDeclareBean(InfluxShareView.SHARE_MODE_LIST,ArrayList.class,true);
        SwapDeclareBean sdBean3 =  new SwapDeclareBean(InfluxShareView.SHARE_PARAMS, InfluxShareParams.class,true);
        SwapDeclareBean sdBean4 =  new SwapDeclareBean(InfluxShareView.SHARE_APP_KEY,String.class,false);
        list.add(sdBean);
        list.add(sdBean2);
        list.add(sdBean3);
        list.add(sdBean4);
        return list;
    }
}
