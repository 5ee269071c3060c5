/*
 * Starts AppUpdateActivity when the shared commonData map holds a non-empty "CheckUpdate" entry.
 * It passes that entry's "release_note" and "url" values on as intent extras. It returns whether
 * the activity was started.
 */
package io.influx.library.influxcheckupdate;

import android.content.Context;
import android.content.Intent;

import io.influx.library.influxinitial.InfluxInitial;

import java.util.Map;

public class CheckUpdateController {
    /**
     * Extra keys read back by AppUpdateActivity, which spells them out as literals.
     */
    public static final String PARAMS_RELEASE_NOTE = "params_release_note";
    public static final String PARAMS_RELEASE_URL = "params_release_url";

    //有更新信息时弹出更新提示, 返回是否已弹出
    public static boolean check(Context context) {
        boolean started = false;
        if (InfluxInitial.commonData != null && InfluxInitial.commonData.get("CheckUpdate") != null) {
            Map<String, String> checkUpdate = (Map) InfluxInitial.commonData.get("CheckUpdate");
            // Any non-empty map triggers the popup, even one lacking "release_note" or "url";
            // those extras are then null.
            if (checkUpdate.size() >= 1) {
                Intent intent = new Intent(context, AppUpdateActivity.class);
                intent.putExtra(PARAMS_RELEASE_NOTE, checkUpdate.get("release_note"));
                intent.putExtra(PARAMS_RELEASE_URL, checkUpdate.get("url"));
                // Needed because the context may not be an Activity, and starting an activity from
                // a non-Activity context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                started = true;
            }
        }
        return started;
    }
}
