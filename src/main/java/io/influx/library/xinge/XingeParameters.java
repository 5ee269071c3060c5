/*
 * Keeps the push settings found under the "Push" key of InfluxInitial.commonData in a private
 * file, push.param, and in the static cacheData map. updateParameters converts that map to JSON on
 * a pool thread, writes it to the file and refreshes the cache. getParameters returns the cache,
 * or rebuilds it from the file on first use. Both lock XingeParameters.class, so a file write and
 * a cache rebuild cannot interleave.
 */
package io.influx.library.xinge;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import io.influx.library.influxfile.FileUtils;
import io.influx.library.influxinitial.InfluxInitial;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Push parameters, persisted to the private file "push.param" and cached in memory.
 */

public class XingeParameters {

    public static void updateParameters(final Context context){
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Returns without touching the file or cache when no push data has arrived yet.
                if(InfluxInitial.commonData == null || InfluxInitial.commonData.get("Push") == null)
                    return;
                try {
                    Map<String, String> pushParameters = (Map<String, String>) InfluxInitial.commonData.get("Push");
                    // raw-map numbers are Doubles: a numeric push_accessid was written "2.100000001E9" and broke Long.parseLong
                    String pushParametersStr = JsonUtils.getRawMapGson().toJson(pushParameters);
                    File pushFile = FileUtils.getPrivateFile(context, null, "push.param", false, false);
                    synchronized (XingeParameters.class) {
                    FileUtils.writeToFile(pushFile, new ByteArrayInputStream(pushParametersStr.getBytes("UTF-8")));
                    // The cache is parsed from the same JSON string that was just written, so
                    // memory and file hold the same values, read back as strings.
                    cacheData = JsonUtils.getGson().fromJson(pushParametersStr, new TypeToken<HashMap<String, String>>() {
                    }.getType());
                    }
                    Log.i("hema", "Push :"+InfluxInitial.commonData.get("Push").toString());
                    Log.i("hema","Push.updateParameters end");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Null until a load or update succeeds. Both methods read and assign it only while holding the
     * class lock.
     */
    static Map<String,String> cacheData ;

    public static synchronized Map<String,String> getParameters(Context context){
        // A non-null cache wins, so later file changes are seen only through updateParameters.
        if(cacheData != null)
            return cacheData;
        File pushFile = FileUtils.getPrivateFile(context,null,"push.param",false,false);
        StringBuffer pushStr = new StringBuffer(512);
        if(pushFile != null && pushFile.exists()){
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(pushFile));
                String tmp = null;
                // Lines are joined without separators, which is enough for the single-line JSON
                // that updateParameters writes.
                while ((tmp = reader.readLine()) != null){
                    pushStr.append(tmp);
                }
            } catch (IOException e) {
                Log.i("hema","Push:getParameters:还没从网络上拿到内容或者读取错误");
                e.printStackTrace();
            } finally {
                if(reader != null){
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        try {
            // A missing file or bad JSON leaves cacheData null or unchanged, so the next call
            // tries the file again.
            cacheData = JsonUtils.getGson().fromJson(pushStr.toString(), new TypeToken<HashMap<String,String>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheData;
    }
}
