/*
 * Fetches popup ad data on a pool thread and, when it names an image, makes sure the image is
 * cached on disk before asking the main handler to open AdPushPopupActivity. The worker builds a
 * string map from the server's JSON, adds the cached file's path as "localFilePath", and hands it
 * over in a Message; the handler stores it in the shared static map and starts the activity. The
 * context passed to popupAdController is kept statically and reused by the handler, so each call
 * replaces the one the next popup will use.
 */
package io.influx.library.influxadpush;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import io.influx.library.influxMD5.MD5Utils;
import io.influx.library.influxfile.FileUtils;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxnetrequest.callback.impl.FileDownLoadCallBack;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;

import java.io.File;
import java.util.HashMap;

/**
 * 广告推送弹出窗口控制器
 * <p>
 * 使用popupAdController(context)弹窗口
 */
public class AdPushPopupController {
    /**
     * 传递数据时的key
     */
    public static final String DATA_MAP_TAG = "data_map_tag";
    private static final String fileCacheDir = "adpush";
    private static final int TO_SHOW_POPUP = 0;
    private static Context mContext;
    static HashMap<String, String> dataMap = new HashMap<String, String>();
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that first
     * loads this class, and startActivity is called from there.
     */
    static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TO_SHOW_POPUP:
                    dataMap = (HashMap<String, String>) msg.obj;
                    Intent intent = new Intent(mContext, AdPushPopupActivity.class);
                    intent.putExtra(DATA_MAP_TAG, dataMap);
                    // NEW_TASK is needed because the stored context may be an application context
                    // rather than an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    break;
            }
        }
    };

    /**
     * 弹出广告控制器
     *
     * @param context 上下文
     */
    public static void popupAdController(final Context context) {
        mContext = context;
        //开启子线程请求数据
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // This local map shadows the static field; the static one is only replaced when
                // the handler receives the message.
                HashMap<String, String> dataMap = new HashMap<String, String>();
                if (NetRequest.isNetworkConnected(context)) {
                    // 请求广告弹窗数据
                    UrlBuilder dataUrlBuilder = new UrlBuilder(context);
                    dataUrlBuilder.setRequestUrl("http://api.adserver.example/index.php");
                    dataUrlBuilder.addParameter("Controller", "AdPush");
                    dataUrlBuilder.addParameter("action", "Popup");
                    try {
                        String data = NetRequest.getStringData(dataUrlBuilder);
                        if (data != null && !data.trim().equals("")) {
                            dataMap = JsonUtils.getGson().fromJson(data, new TypeToken<HashMap<String, String>>() {
                            }.getType());
                            // No popup is shown for an empty response, an empty map, or a missing
                            // or blank img_url.
                            if (dataMap.size() > 0) {
                                // 获取到图片路径
                                if (dataMap.get("img_url") != null && !dataMap.get("img_url").trim().equals("")) {
                                    // 检查本地是否已有图片
                                    File file = FileUtils.getPrivateFile(context, fileCacheDir, MD5Utils.enCode(dataMap.get("img_url")), true, false);
                                    // A missing or zero-length file triggers a download into that
                                    // file; an existing non-empty one is reused as is.
                                    if (file == null || !file.exists() || file.length() < 1) {
                                        // 没有则请求图片
                                        UrlBuilder ImageUrlBuilder = new UrlBuilder(context);
                                        ImageUrlBuilder.setRequestUrl(dataMap.get("img_url"));
                                        NetRequest.commonGet(ImageUrlBuilder, new FileDownLoadCallBack(file));
                                    }
                                    dataMap.put("localFilePath", file.getAbsolutePath());
                                    // 通知UI弹窗
                                    Message msg = new Message();
                                    msg.what = TO_SHOW_POPUP;
                                    msg.obj = dataMap;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Network and parse failures end here, so the caller gets no popup and no
                        // error.
                        Log.i("devtag", "AdPushPopupController:popupAdController:请求失败");
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
