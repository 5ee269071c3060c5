/*
 * Shows three linked wheels for picking a province, city and district from the bundled cities.json
 * asset, and returns the three names to the caller. onCreate parses the file into nested maps.
 * citylist holds the provinces, each with its name under p and its cities under c; each city has
 * its name under n and its districts under a, and each district has its name under s. Names passed
 * in through the intent preselect matching entries. After that, each wheel's change listener
 * reloads the wheels below it at their first entry and updates provinceStr, cityStr and
 * districtStr, which the OK button returns.
 */
package io.influx.library.city;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import io.influx.library.influxfile.FileUtils;
import io.influx.library.influxinitial.R;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxwheel.AbstractWheel;
import io.influx.library.influxwheel.OnWheelChangedListener;
import io.influx.library.influxwheel.WheelVerticalView;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetCityActivity extends Activity implements SwapDeclare {

    /**
     * These extra keys serve both for the incoming preselection and for the returned result.
     */
    public static final String TAG_PROVINCE  = "tag_province";
    public static final String TAG_CITY      = "tag_city";
    public static final String TAG_DISTRICT  = "tag_district";

    private WheelVerticalView provinceView;
    private WheelVerticalView cityView;
    private WheelVerticalView districtView;
    private TextView cancelButton;
    private TextView okButton;
    private View blankView;

    /**
     * Root of the parsed JSON; only its citylist entry is read.
     */
    private Map cities;

    /**
     * Backing lists for the wheels; cityList and districtList are replaced whenever a wheel above
     * them changes.
     */
    private List<Map> provinceList;
    private List<Map> cityList;
    private List<Map> districtList;

    /**
     * The city and district adapters start null, are created the first time their level gets data,
     * and are then reused through refreshAdapter.
     */
    private GetCityWheelAdapter provinceAdapter;
    private GetCityWheelAdapter cityAdapter;
    private GetCityWheelAdapter districtAdapter;

    /**
     * Current selection returned by OK; the listeners reset these to empty text, so a level with
     * no entries returns an empty string.
     */
    private String provinceStr;
    private String cityStr;
    private String districtStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_get_city);

        provinceView = (WheelVerticalView) findViewById(R.id.library_get_city_province);
        cityView = (WheelVerticalView) findViewById(R.id.library_get_city_city);
        districtView = (WheelVerticalView) findViewById(R.id.library_get_city_district);
        cancelButton = (TextView) findViewById(R.id.library_get_city_cancel);
        okButton = (TextView) findViewById(R.id.library_get_city_ok);
        blankView = findViewById(R.id.library_get_city_blank);

        //获得城市的JSON文件
        InputStream is = FileUtils.loadFileFromAsset(getApplicationContext(), "cities.json");

        //装载文件内容的StringBuffer
        StringBuffer sb = new StringBuffer();

        // The reader is declared outside the try so that the finally block can close it.
        BufferedReader reader = null;

        try {

            reader = new BufferedReader(new InputStreamReader(is));

            String tmp = null;

            // Lines are joined without separators; in JSON, line breaks between tokens are only
            // whitespace, so the parse is unaffected.
            while((tmp = reader.readLine()) != null)
            {
                sb.append(tmp);
            }

            // Gson with Map.class turns JSON objects into maps and arrays into lists, which is
            // what the List<Map> casts rely on. An empty file leaves provinceList and
            // provinceAdapter null.
            if(sb != null && sb.length() > 0)
            {
                //生成城市Map
                cities = JsonUtils.getGson().fromJson(sb.toString(), Map.class);
                //生成省份列表
                provinceList = (List<Map>)cities.get("citylist");
                //生成省份Adapter
                provinceAdapter = new GetCityWheelAdapter(getApplicationContext(), provinceList);
                //设置省份Adapter
                provinceView.setViewAdapter(provinceAdapter);
            }
        }catch(Exception e){
            // A read or parse failure ends onCreate with an unchecked exception carrying only the
            // message; the finally block still runs and closes both streams.
            throw new RuntimeException(e.getMessage());
        }
        finally {

            try {
                if(is != null)
                {
                    is.close();
                }

                if(reader != null)
                {
                    reader.close();
                }
            }catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Preselection walks the provinces, then the matched province's cities, then the matched
        // city's districts, comparing stored names with the trimmed incoming ones. Each loop stops
        // at its first match.
        if(getIntent() != null && getIntent().getExtras() != null)
        {
            //获得上级界面传进来的省份，城市和地区
            provinceStr  = getIntent().getExtras().getString(TAG_PROVINCE);
            cityStr      = getIntent().getExtras().getString(TAG_CITY);
            districtStr  = getIntent().getExtras().getString(TAG_DISTRICT);

            //如果有省份
            if (provinceStr != null
                    && provinceList != null
                    && provinceList.size() > 0)
            {

                for(int i = 0; i < provinceList.size(); i++)
                {
                    Map tmpMap = provinceList.get(i);

                    if(tmpMap.get("p").toString().equals(provinceStr.trim()))
                    {
                        provinceView.setCurrentItem(i);

                        if(tmpMap != null && tmpMap.get("c") != null)
                        {
                            cityList = (List<Map>) tmpMap.get("c");
                        }
                        else
                        {
                            cityList = new ArrayList<Map>();
                        }

                        // Creates the city wheel's adapter from the matched province's list; a
                        // province without a c list gets an empty list, so its wheel has no rows.
                        if(cityAdapter == null)
                        {
                            cityAdapter = new GetCityWheelAdapter(getApplicationContext(), cityList);
                            cityView.setViewAdapter(cityAdapter);
                        }
                        else
                        {
                            cityView.setCurrentItem(0);
                            cityAdapter.refreshAdapter(cityList);
                        }

                        //如果有城市
                        if(cityStr != null && cityList != null && cityList.size() > 0)
                        {
                            // Example: an incoming city that equals the third entry sets the city
                            // wheel to 2 and loads that city's a list into the district wheel.
                            for(int j = 0; j < cityList.size(); j++ )
                            {

                                Map cityMap = cityList.get(j);

                                if(cityMap.get("n").toString().equals(cityStr.trim()))
                                {
                                    cityView.setCurrentItem(j);

                                    if(cityMap != null && cityMap.get("a") != null)
                                    {
                                        districtList = (List<Map>) cityMap.get("a");
                                    }
                                    else
                                    {
                                        districtList = new ArrayList<Map>();
                                    }

                                    if(districtAdapter == null)
                                    {
                                        districtAdapter = new GetCityWheelAdapter(getApplicationContext(), districtList);
                                        districtView.setViewAdapter(districtAdapter);
                                    }
                                    else
                                    {
                                        districtView.setCurrentItem(0);
                                        districtAdapter.refreshAdapter(districtList);
                                    }

                                    if(districtStr != null && districtList != null && districtList.size() > 0)
                                    {
                                        for(int k = 0; k < districtList.size(); k++ )
                                        {

                                            Map districtMap = districtList.get(k);

                                            if(districtMap.get("s").toString().equals(districtStr.trim()))
                                            {
                                                districtView.setCurrentItem(k);
                                                break;
                                            }
                                        }
                                    }

                                    // The search stops at the first matching city even when no
                                    // district matched.
                                    break;
                                }
                            }
                        }

                        break;
                    }
                }
            }
        }

        // Attaches whatever adapters exist after parsing and preselection; the city and district
        // adapters can still be null here when no province was matched.
        provinceView.setViewAdapter(provinceAdapter);
        cityView.setViewAdapter(cityAdapter);
        districtView.setViewAdapter(districtAdapter);

        // Runs on every province change and is also called once by hand below. It clears all three
        // names, then takes the new province's name. It loads that province's cities into the city
        // wheel at index 0 and the first city's districts into the district wheel at index 0.
        // Afterwards the strings hold the chosen province with its first city and district, or
        // empty text where a level has none.
        OnWheelChangedListener provinceListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {

                //清空所有数据
                districtStr = cityStr = provinceStr = "";

                //获得选中的省份的Map
                Map provinceMap = (Map)provinceAdapter.getItem(newValue);

                if(provinceMap.get("p") != null)
                {
                    provinceStr = provinceMap.get("p").toString();
                }

                if(provinceMap != null && provinceMap.get("c") != null)
                {
                    cityList = (List<Map>) provinceMap.get("c");
                }
                else
                {
                    cityList = new ArrayList<Map>();
                }

                if(cityAdapter == null)
                {
                    cityAdapter = new GetCityWheelAdapter(getApplicationContext(), cityList);
                    cityView.setViewAdapter(cityAdapter);
                }
                else
                {
                    // Resetting to 0 keeps the wheel in step with cityStr, which is read from
                    // entry 0 just below.
                    cityAdapter.refreshAdapter(cityList);
                    //重置城市选中值
                    cityView.setCurrentItem(0);
                }

                // The district level is reloaded only when the province has cities; otherwise
                // districtStr stays empty.
                if(cityList != null && cityList.size() > 0)
                {

                    Map cityMap = cityList.get(0);

                    if(cityMap.get("n") != null)
                    {
                        cityStr = cityMap.get("n").toString();
                    }

                    if(cityMap != null && cityMap.get("a") != null)
                    {
                        districtList = (List<Map>) cityMap.get("a");
                    }
                    else
                    {
                        districtList = new ArrayList<Map>();
                    }

                    if(districtAdapter == null)
                    {
                        districtAdapter = new GetCityWheelAdapter(getApplicationContext(), districtList);
                        districtView.setViewAdapter(districtAdapter);
                    }
                    else
                    {
                        //重置地区选中值
                        districtView.setCurrentItem(0);
                        //刷新数据
                        districtAdapter.refreshAdapter(districtList);
                    }

                    if(districtList != null && districtList.size() > 0)
                    {

                        Map districtMap = districtList.get(0);

                        if(districtMap.get("s") != null)
                        {
                            districtStr = districtMap.get("s").toString();
                        }

                    }

                }

            }
        };
        provinceView.addChangingListener(provinceListener);

        //没有选中的城市时，按当前省份填充城市和地区
        if(cityAdapter == null && provinceList != null && provinceList.size() > 0)
        {
            // Runs only when no city adapter was built, that is, when no incoming province
            // matched. It fills the wheels and names as if province 0 had been chosen. The city
            // listener is not registered yet, so the city wheel's reset to 0 inside this call
            // cannot trigger it.
            provinceListener.onChanged(provinceView, 0, 0);
        }

        // On a city change this clears the city and district names, takes the new city's name and
        // reloads that city's districts. The district wheel goes back to index 0 and districtStr
        // is taken from that first entry.
        cityView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {

                //清空城市和地区
                districtStr = cityStr = "";

                //获得选中的城市Map
                Map cityMap = (Map)cityAdapter.getItem(newValue);

                if(cityMap.get("n") != null)
                {
                    cityStr = cityMap.get("n").toString();
                }

                if(cityMap != null && cityMap.get("a") != null)
                {
                    districtList = (List<Map>) cityMap.get("a");
                }
                else
                {
                    districtList = new ArrayList<Map>();
                }

                if(districtAdapter == null)
                {
                    districtAdapter = new GetCityWheelAdapter(getApplicationContext(), districtList);
                    districtView.setViewAdapter(districtAdapter);
                }
                else
                {
                    //重置地区选中值
                    districtView.setCurrentItem(0);
                    //刷新数据
                    districtAdapter.refreshAdapter(districtList);
                }

                if(districtList != null && districtList.size() > 0)
                {

                    Map districtMap = districtList.get(0);

                    if(districtMap.get("s") != null)
                    {
                        districtStr = districtMap.get("s").toString();
                    }

                }

            }
        });

        // A district change replaces only districtStr, since no other wheel depends on it.
        districtView.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {

                //清空地区
                districtStr = "";

                //获得选中的地区Map
                Map districtMap = (Map)districtAdapter.getItem(newValue);

                if(districtMap.get("s") != null)
                {
                    districtStr = districtMap.get("s").toString();
                }

            }
        });

        // Finishing without setResult gives the caller RESULT_CANCELED and no names.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Returns the current three names. If the incoming province was matched and no wheel has
        // moved since, these are the strings received through the intent, untrimmed.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();

                intent.putExtra(TAG_PROVINCE, provinceStr);
                intent.putExtra(TAG_CITY, cityStr);
                intent.putExtra(TAG_DISTRICT, districtStr);

                setResult(RESULT_OK, intent);

                finish();

            }
        });

        // Tapping the blank view closes the picker the same way as cancel.
        blankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

    }

    @Override
    public boolean needPreLogin() {
        return false;
    }

    /**
     * Declares the three String extras this screen accepts, using the same keys as the result.
     */
    @Override
    public List<SwapDeclareBean> getDeclares() {

        List<SwapDeclareBean> list = new ArrayList<SwapDeclareBean>();

        SwapDeclareBean province = new SwapDeclareBean(TAG_PROVINCE, String.class, false);
        list.add(province);

        SwapDeclareBean city = new SwapDeclareBean(TAG_CITY, String.class, false);
        list.add(city);

        SwapDeclareBean district = new SwapDeclareBean(TAG_DISTRICT, String.class, false);
        list.add(district);

        return list;

    }
}
