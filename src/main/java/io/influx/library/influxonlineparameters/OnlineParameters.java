/*
 * Keeps a string-to-string map of server-supplied parameters in the volatile cacheData field,
 * backed by a private file named online.param. updateParameters fills both on a pool thread,
 * either from the commonData entry under "OnlineParameters" or, when that entry is absent, from a
 * network request. getParameters returns the cached map and reads and parses the file only while
 * cacheData is null. Because the update is asynchronous, a getParameters call right after it may
 * still see the previous map or the file's older contents.
 */
package io.influx.library.influxonlineparameters;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import io.influx.library.influxfile.FileUtils;
import io.influx.library.influxinitial.InfluxInitial;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取或保存从服务器上来的参数,用于功能控制的
 */
public class OnlineParameters {

    /**
     * Written from pool threads and read by callers of getParameters, so volatile makes each newly
     * assigned map visible across threads. Nothing here sets it back to null, so once a parse
     * yields a map the file is no longer read.
     */
    static volatile Map<String,String> cacheData;

    /**
     * 立刻去服务器上更新参数，会自动使用自定义线程池
     */
    public static void updateParameters(final Context context){
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A commonData entry takes priority, so the network is contacted only when
                // commonData is null or holds nothing under that key.
                if (InfluxInitial.commonData==null||InfluxInitial.commonData.get("OnlineParameters")==null){
                    // Without a connection nothing is fetched, and both cacheData and the file
                    // keep their previous state.
                    if (NetRequest.isNetworkConnected(context)) {
                        UrlBuilder influxUrlBuilder = new UrlBuilder(context);
                        influxUrlBuilder.setRequestUrl("https://api.share-service.example/index.php");
                        influxUrlBuilder.addParameter("Controller", "API");
                        influxUrlBuilder.addParameter("action", "Parameters");
                        try {
                            String stringContent = NetRequest.getStringData(influxUrlBuilder);
                            // Only a non-blank response overwrites the file, so an empty reply
                            // leaves the last saved parameters on disk.
                            if (stringContent != null && !stringContent.trim().equals("")) {
                                File f = FileUtils.getPrivateFile(context, null, "online.param", false, false);
                                FileUtils.writeToFile(f, new ByteArrayInputStream(stringContent.getBytes("UTF-8")));
                            }
                            // This parse runs even when the response was blank. An exception here
                            // is caught below and leaves the previous map in place.
                            cacheData = JsonUtils.getGson().fromJson(stringContent, new TypeToken<HashMap<String, String>>() {
                            }.getType());
                        } catch (Exception e) {
                            Log.i("hema", "InfluxOnlineParameters:updateParameters:请求或保存失败");
                            e.printStackTrace();
                        }
                    }
                }else {
                    try {
                        // The cast is checked only against Map. An entry of any other type throws
                        // ClassCastException, which the catch below handles, so then nothing is
                        // written.
                        Map<String, String> OnlineParameters = (Map<String, String>) InfluxInitial.commonData.get("OnlineParameters");
                        // Round-trips through JSON so the same text goes to the file and the cache
                        // gets its own HashMap, e.g. {a=1} is saved as {"a":"1"} (not "1.0").
                        String stringContent = JsonUtils.getRawMapGson().toJson(OnlineParameters);
                        File f = FileUtils.getPrivateFile(context, null, "online.param", false, false);
                        FileUtils.writeToFile(f, new ByteArrayInputStream(stringContent.getBytes("UTF-8")));
                        cacheData = JsonUtils.getGson().fromJson(stringContent, new TypeToken<HashMap<String, String>>() {}.getType());
                        Log.i("hema", "OnlineParameters.updateParameters end");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public static Map<String,String> getParameters(Context context){
        if (cacheData!=null){
            return cacheData;
        }else {
            File f = FileUtils.getPrivateFile(context, null, "online.param", false, false);
            StringBuffer buffer = new StringBuffer(512);
            if (f != null && f.exists()) {
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new FileReader(f));
                    String s = null;
                    // readLine drops line breaks, so the lines are joined directly; for JSON this
                    // only removes whitespace between tokens.
                    while ((s = br.readLine()) != null)
                        buffer.append(s);
                } catch (IOException e) {

                    Log.i("hema", "InfluxOnlineParameters:getParameters:还没从网络上拿到内容或者读取错误");
                    e.printStackTrace();
                } finally {
                    if (br != null) {
                        try {

                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // With no file the buffer is empty and that empty text is parsed. A parse exception is
            // only printed, and the method returns whatever cacheData then holds.
            try {
                cacheData = JsonUtils.getGson().fromJson(buffer.toString(), new TypeToken<HashMap<String, String>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cacheData;
        }
    }
}
