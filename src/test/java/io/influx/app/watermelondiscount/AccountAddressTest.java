/*
 * Runs the address flow as user 1. It opens the address screen from the profile screen and waits
 * for the saved address to load. It then picks a region through GetCityActivity's three wheels and
 * hands the picker's result back by hand. After that it checks the picker's defaults with no
 * region given, and saves. The final assertion compares the whole stored address map against the
 * server's record.
 */
package io.influx.app.watermelondiscount;

import static io.influx.library.influxinitial.R.id.library_get_city_city;
import static io.influx.library.influxinitial.R.id.library_get_city_district;
import static io.influx.library.influxinitial.R.id.library_get_city_ok;
import static io.influx.library.influxinitial.R.id.library_get_city_province;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import io.influx.library.city.GetCityActivity;
import io.influx.library.influxwheel.WheelVerticalView;

public class AccountAddressTest extends AccountBaseTest {
    @Test
    public void theAddressLoadsTakesARegionFromThePickerAndIsSaved() throws Exception {
        logIn("1");
        UserInfoChangeActivity info = open(UserInfoChangeActivity.class);
        click(info, R.id.change_change_address);
        // Clicking only records the intent; show builds the real screen from it.
        UserAddressActivity address = show(UserAddressActivity.class, shadowOf(info).getNextStartedActivity());
        // The address arrives from the server after the screen is created, so the test polls for
        // it.
        waitFor(() -> text(address, R.id.user_address_activity_name).equals("王小西"));
        assertEquals("浙江省 杭州市 西湖区", text(address, R.id.user_address_activity_city));

        click(address, R.id.user_address_activity_address_city_layout);
        // The picker is started for a result, and its intent carries the city currently shown.
        IntentForResult pick = shadowOf(address).getNextStartedActivityForResult();
        assertEquals("杭州市", pick.intent.getStringExtra(GetCityActivity.TAG_CITY));
        // Built from that same intent, so the wheels start at the current region.
        GetCityActivity city = show(GetCityActivity.class, pick.intent);
        ((WheelVerticalView) city.findViewById(library_get_city_province)).setCurrentItem(2);
        ((WheelVerticalView) city.findViewById(library_get_city_city)).setCurrentItem(1);
        ((WheelVerticalView) city.findViewById(library_get_city_district)).setCurrentItem(2);
        // The expected names follow from these positions in the picker's own region lists.
        city.findViewById(library_get_city_ok).performClick();
        // Robolectric does not pass results between activities, so the picker's code and intent
        // are handed over here.
        shadowOf(address).receiveResult(pick.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertEquals("广东省 深圳市 南山区", text(address, R.id.user_address_activity_city));
        // with no region given, the wheels' first entries are picked as shown
        GetCityActivity blank = show(GetCityActivity.class, new Intent(address, GetCityActivity.class));
        blank.findViewById(library_get_city_ok).performClick();
        Intent picked = shadowOf(blank).getResultIntent();
        assertEquals("北京市 北京市 东城区", picked.getStringExtra(GetCityActivity.TAG_PROVINCE) + " "
                + picked.getStringExtra(GetCityActivity.TAG_CITY) + " " + picked.getStringExtra(GetCityActivity.TAG_DISTRICT));

        type(address, R.id.user_address_activity_address_detail, "科技园1号");
        click(address, R.id.user_address_activity_bt_save);
        // Saving goes to the server, so the screen finishes some time later.
        waitFor(address::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(address).getResultCode());
        assertEquals("收货地址已保存", toast());
        // Map equality fails on any extra, missing or changed field in the stored address.
        assertEquals(Map.of("name", "王小西", "cellphone", "13800000001", "zipcode", "310000", "province", "广东省",
                "city", "深圳市", "district", "南山区", "detail", "科技园1号"), user("1").get("address"));
    }
}
