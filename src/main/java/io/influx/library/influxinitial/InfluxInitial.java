/*
 * Holds the app-wide commonData map, built from a JSON response, that the update, tab and other
 * helpers read. initAsyncData fetches that JSON over the network when a connection exists, writes
 * the raw text to a private "commonData.param" file, parses it into commonData, and then refreshes
 * the online and push parameters. getParamByKey answers from memory, and falls back to reparsing
 * the cached file when the map is missing or lacks the key. initSyncData only records the context.
 */
package io.influx.library.influxinitial;

import android.content.Context;
import android.util.Log;

import io.influx.library.influxappinfo.AppInfo;
import io.influx.library.influxfile.FileUtils;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxonlineparameters.OnlineParameters;
import io.influx.library.xinge.XingeParameters;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;

public class InfluxInitial {
    /**
     * Parsed by Gson into a raw HashMap, so nested JSON objects become maps, arrays become lists
     * and numbers become Doubles. This is why readers cast entries to Map or List.
     */
    public static volatile HashMap commonData;
    private static Context mContext;

    public static void initSyncData(Context context) {
        mContext = context;
    }

    //联网获取公共数据并缓存到本地文件
    public static void initAsyncData(Context context) {
        mContext = context;
        // When offline nothing is fetched, and commonData and the cached file keep whatever they
        // held before.
        boolean networkConnected = NetRequest.isNetworkConnected(context);
        try {
            if (networkConnected) {
                String tabs = (String) AppInfo.getInstance(context).getProperties().get("tabs");
                UrlBuilder urlBuilder = new UrlBuilder(context);
                urlBuilder.setRequestUrl("http://api.app-service.example/index.php");
                urlBuilder.addParameter("Controller", "API");
                urlBuilder.addParameter("action", "Initial");
                // An empty or missing "tabs" property falls back to the fixed default tab list.
                if (tabs != null && tabs.length() > 0) {
                    urlBuilder.addParameter("tabs", tabs);
                } else {
                    urlBuilder.addParameter("tabs", "MarketActivity,SpecialActivity,LotteryActivity,UserCenterActivity");
                }
                String result = NetRequest.postStringData(urlBuilder);
                Log.i("hema", "commonData   == " + result);
                File file = FileUtils.getPrivateFile(context, null, "commonData.param", false, false);
                // The raw response is saved before parsing, so the file is rewritten even if the
                // JSON parse below then throws.
                FileUtils.writeToFile(file, new ByteArrayInputStream(result.getBytes()));
                commonData = JsonUtils.getGson().fromJson(result, HashMap.class);
                // Runs only after commonData has been replaced with the new response.
                OnlineParameters.updateParameters(mContext);
                XingeParameters.updateParameters(mContext);
            }
        } catch (Exception e) {
            // Any network, file or parse failure is swallowed; the method returns normally, and
            // commonData may be unchanged.
            e.printStackTrace();
        }
    }

    //内存中没有时从本地缓存文件读取
    public static Object getParamByKey(Context context, String key) {
        Object o = null;
        // A key that is absent, or present with a null value, causes the whole file to be reread
        // each call.
        if (commonData != null && commonData.get(key) != null) {
            o = commonData.get(key);
        } else {
            File file = FileUtils.getPrivateFile(context, null, "commonData.param", false, false);
            String str = FileUtils.readStringFromFile(file);
            // A missing, empty or whitespace-only file leaves commonData untouched and returns
            // null.
            if (str != null && !str.trim().equals("")) {
                try {
                    // Replaces the whole in-memory map with the file's contents. If parsing
                    // throws, the previous map stays and is still queried below.
                    commonData = JsonUtils.getGson().fromJson(str, HashMap.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (commonData != null) {
                    o = commonData.get(key);
                }
            }
        }
        return o;
    }
}
