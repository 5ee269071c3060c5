/*
 * Turns a share mode code such as SHARETOQQ into a ShareSDK platform name, fills that platform's
 * share parameters from an InfluxShareParams and starts the share. Each share sends a "Click"
 * report through shareBuilder. The constructor creates that builder, getShareParams adds
 * share_mode to it, and share adds share_key and share_url. When the platform reports completion,
 * the listener sends a separate "Callback" report and, if the params carry a feedback builder,
 * posts it too. Every network request runs on the shared thread pool, and its result is only
 * logged or ignored.
 */
package io.influx.library.influxshare;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;

import java.util.HashMap;

/**
 * 各个平台的分享实现
 */
public class InfluxShareMode {
    /**
     * ShareSDK platform names. The constructor stores one of them in shareMode, and both
     * ShareSDK.getPlatform and getShareParams match on that value.
     */
    public final static String wechat_name = Wechat.NAME;//微信好友
    public final static String wechatmoments_name = WechatMoments.NAME;//微信朋友圈
    public final static String email_name = Email.NAME;//邮件
    public final static String message_name = ShortMessage.NAME;//短信
    public final static String qq_name = QQ.NAME;//QQ
    public final static String qzone_name = QZone.NAME;//QQ空间
    public final static String sinaweibo_name = SinaWeibo.NAME;//新浪微博

    /**
     * Email is the fallback: a code that matches none of the seven checks leaves this value in
     * place.
     */
    private String shareMode = email_name;
    /**
     * Sent as share_key in both the click and the callback report.
     */
    private String shareModeKey;
    /**
     * Code sent as share_mode in the completion report; it differs from the constructor argument
     * only in the email fallback case.
     */
    private String shareModeCode;
    private InfluxShareParams params;
    Context context;
    /**
     * Click report, created in the constructor and filled in by getShareParams and share before it
     * is posted.
     */
    UrlBuilder shareBuilder;
    //分享回调
    PlatformActionListener callbacklistener = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            //分享失败的回调
            Log.i("share","error");
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
            //分享成功后的回调
            UrlBuilder callbackBuilder = newShareBuilder("Callback");
            callbackBuilder.addParameter("share_mode",shareModeCode);
            callbackBuilder.addParameter("share_key",shareModeKey);
            callbackBuilder.addParameter("share_url",params.getShareUrl());
            Log.i("share","callback");
            postShareParamsToServicer(callbackBuilder);
            // The feedback request is optional and goes out only while a network connection is
            // present, see requsetSignState.
            if (params.getFeetbackUrl()!=null){
                requsetSignState(params.getFeetbackUrl());
            }
        }

        @Override
        public void onCancel(Platform platform, int i) {
            //取消分享的回调
            Log.i("share","cancel");
        }
    };
    public InfluxShareMode( Context context, InfluxShareParams params,String share_mode,String share_key) {
        this.context = context;
        this.params = params;
        this.shareModeKey = share_key;

        // The codes are distinct and each check is independent, so at most one of them changes
        // shareMode.
        if (share_mode.equals("SHARETOEMAIL")){
            shareMode = email_name;
        }
        if (share_mode.equals("SHARETOMESSAGE")){
            shareMode = message_name;
        }
        if (share_mode.equals("SHARETOWX")){
            shareMode = wechat_name;
        }
        if (share_mode.equals("SHARETOWXFRIENDS")){
            shareMode = wechatmoments_name;
        }
        if (share_mode.equals("SHARETOQQ")){
            shareMode = qq_name;
        }
        if (share_mode.equals("SHARETOQZONE")){
            shareMode = qzone_name;
        }
        if (share_mode.equals("SHARETOSINAWEIBO")){
            shareMode = sinaweibo_name;
        }
        // Example: SHARETOQQ gives shareMode QQ.NAME and shareModeCode SHARETOQQ. An unknown code
        // such as SHARETOFOO gives Email.NAME and SHARETOEMAIL, so the reported code matches the
        // platform actually used.
        shareModeCode = shareMode.equals(email_name) ? "SHARETOEMAIL" : share_mode;

        shareBuilder = newShareBuilder("Click");

    }

    /** A report to the share service's Share controller with the given action. */
    private UrlBuilder newShareBuilder(String action) {
        // Each call builds a new request with Controller=Share, so the click and callback reports
        // never share a parameter list.
        UrlBuilder builder = new UrlBuilder(context);
        builder.setRequestUrl("https://api.share-service.example/index.php");
        builder.addParameter("Controller", "Share");
        builder.addParameter("action", action);
        return builder;
    }
    public void share(){
        // The listener has to be set before plat.share so that completion, error and cancel reach
        // callbacklistener.
        Platform plat = ShareSDK.getPlatform(shareMode);
        plat.setPlatformActionListener(callbacklistener);
        // getShareParams also adds share_mode to shareBuilder, so it has to run before the click
        // report is posted below.
        Platform.ShareParams sp = getShareParams();
        shareBuilder.addParameter("share_key",shareModeKey);
        shareBuilder.addParameter("share_url",params.getShareUrl());
        Log.i("share","click");
        // The click report is queued on the pool and not awaited; the share starts whatever the
        // report's outcome.
        postShareParamsToServicer(shareBuilder);
        plat.share(sp);
    }

    /**
     * 发送数据到服务器
     */
    private void postShareParamsToServicer(final UrlBuilder urlBuilder){
        // Unlike requsetSignState, this does not check connectivity first, and a failed post only
        // prints its stack trace.
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String data = NetRequest.postStringData(urlBuilder);
                    Log.i("share","requset,data="+data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the platform-specific parameter object that matches shareMode and records the mode
     * code on shareBuilder. The constructor always sets shareMode to one of the seven names, so
     * one branch always applies and the result is not null. WeChat targets get url and shareType,
     * while QQ and QZone carry the link in titleUrl.
     */
    private Platform.ShareParams getShareParams(){
        Platform.ShareParams tempParams = null;
        if (shareMode.equals(wechat_name)){
            Wechat.ShareParams wechatTemp = new Wechat.ShareParams();
            wechatTemp.title  = params.getShareTitle();
            wechatTemp.text   = params.getShareText();
            wechatTemp.shareType =params.getShareType();
            wechatTemp.url = params.getShareUrl();
            wechatTemp.imageUrl = params.getShareImageUrl();
            wechatTemp.imagePath = params.getShareImagePath();
            shareBuilder.addParameter("share_mode","SHARETOWX");
            tempParams = wechatTemp;
        }else if (shareMode.equals(wechatmoments_name)){
            WechatMoments.ShareParams wechatMomentTemp = new WechatMoments.ShareParams();
            wechatMomentTemp.title  = params.getShareTitle();
            wechatMomentTemp.text   = params.getShareText();
            wechatMomentTemp.shareType =params.getShareType();
            wechatMomentTemp.url = params.getShareUrl();
            wechatMomentTemp.imageUrl = params.getShareImageUrl();
            wechatMomentTemp.imagePath = params.getShareImagePath();
            shareBuilder.addParameter("share_mode","SHARETOWXFRIENDS");
            tempParams = wechatMomentTemp;
        }else if (shareMode.equals(qq_name)){
            QQ.ShareParams qqTemp = new QQ.ShareParams();
            qqTemp.title  = params.getShareTitle();
            qqTemp.text   = params.getShareText();
            qqTemp.titleUrl = params.getShareUrl();
            qqTemp.imageUrl = params.getShareImageUrl();
            qqTemp.imagePath = params.getShareImagePath();
            shareBuilder.addParameter("share_mode","SHARETOQQ");
            tempParams = qqTemp;
        }else if (shareMode.equals(qzone_name)){
            QZone.ShareParams qzoneTemp = new QZone.ShareParams();
            qzoneTemp.title  = params.getShareTitle();
            qzoneTemp.text   = params.getShareText();
            qzoneTemp.titleUrl = params.getShareUrl();
            qzoneTemp.imageUrl = params.getShareImageUrl();
            qzoneTemp.imagePath = params.getShareImagePath();
            shareBuilder.addParameter("share_mode","SHARETOQZONE");
            tempParams = qzoneTemp;
        }else if (shareMode.equals(sinaweibo_name)){
            SinaWeibo.ShareParams sinaWeiBoTemp = new SinaWeibo.ShareParams();
            // Weibo's params get no title here, so title, text and link go into one string: title
            // A, text B and url u give "A--B\tu".
            sinaWeiBoTemp.text = params.getShareTitle()+"--"+
                    params.getShareText()+"\t"+params.getShareUrl();
            sinaWeiBoTemp.imageUrl = params.getShareImageUrl();
            sinaWeiBoTemp.imagePath = params.getShareImagePath();
            shareBuilder.addParameter("share_mode","SHARETOSINAWEIBO");
            tempParams = sinaWeiBoTemp;
        }else if (shareMode.equals(email_name)){
            Email.ShareParams emailTemp = new Email.ShareParams();
            emailTemp.title = params.getShareTitle();
            // Email and SMS get no image; the link is appended to the body after a tab.
            emailTemp.text = params.getShareText()+"\t"+params.getShareUrl();
            shareBuilder.addParameter("share_mode","SHARETOEMAIL");
            tempParams = emailTemp;
        }else if (shareMode.equals(message_name)){
            ShortMessage.ShareParams messageTemp = new ShortMessage.ShareParams();
            messageTemp.title = params.getShareTitle();
            messageTemp.text = params.getShareText()+"\t"+params.getShareUrl();
            shareBuilder.addParameter("share_mode","SHARETOMESSAGE");
            tempParams = messageTemp;
        }
        return tempParams;
    }

    /**
     * Posts the given builder on a pool thread only while a network connection is present; the
     * response is discarded and failures are only printed.
     */
    private void requsetSignState(final UrlBuilder builder) {
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (NetRequest.isNetworkConnected(context)) {
                    try {
                        NetRequest.postStringData(builder);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
