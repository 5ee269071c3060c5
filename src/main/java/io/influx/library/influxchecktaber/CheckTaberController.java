/*
 * Exposes the "Taber" entry of the shared InfluxInitial.commonData map as a string list for
 * callers that read it directly.
 */
package io.influx.library.influxchecktaber;

import io.influx.library.influxinitial.InfluxInitial;

import java.util.List;

public class CheckTaberController {
    //从公共数据中读取Taber列表, 没有时返回null
    public static List<String> getTabers() {
        // The raw cast is unchecked, so a non-list value under "Taber" only fails later, when
        // elements are used as strings.
        return InfluxInitial.commonData != null && InfluxInitial.commonData.get("Taber") != null
                ? (List) InfluxInitial.commonData.get("Taber") : null;
    }
}
