/*
 * Holds one process-wide WeChat API handle, created from the "wechat_appkey" property. init must
 * run before getManager, which returns null until then. Later init calls keep the first instance.
 */
package io.influx.library.influxshare;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.influx.library.influxappinfo.AppInfo;

public class WeiXinApiManager {
    
    private static WeiXinApiManager weiXinApiManager;
    
    private IWXAPI api;
    
    private WeiXinApiManager(Context mContext) {
        String wechatAppKey = AppInfo.getInstance(mContext).getProperties().getProperty("wechat_appkey");
        api = WXAPIFactory.createWXAPI(mContext, wechatAppKey, false);
        // Registers the app under the same key used to create the handle.
        api.registerApp(wechatAppKey);
    }
    
    public static WeiXinApiManager getManager() {
		return weiXinApiManager;
	}
    
    public static void init(Context mContext) {
		if (weiXinApiManager == null) {
			weiXinApiManager = new WeiXinApiManager(mContext);
		}
	}
    
    public boolean openWXApp() {
    	return api.openWXApp();
    }
    
    private String buildTransaction(final String type) {
		// Appends the current milliseconds to type, or uses the milliseconds alone when type is
		// null.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
