/*
 * Initializes ShareSDK with the given context and key on construction, and keeps only the context.
 */
package io.influx.library.influxshare;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

public class InfluxFastShare {
    private Context mContext;
    public InfluxFastShare(Context context , String share_key){
        this.mContext = context;
        ShareSDK.initSDK(mContext, share_key);
    }
}
