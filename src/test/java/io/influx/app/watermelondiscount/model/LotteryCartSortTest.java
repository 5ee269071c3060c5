/*
 * Parses three lottery items from JSON and builds three cart rows with the same ids in another
 * order. Both lists are then sorted by their natural ordering, and every index must hold the same
 * id in both. This passes only if both types order by id in the same way, so rows can be paired
 * with items by position.
 */
package io.influx.app.watermelondiscount.model;

import static org.junit.Assert.assertEquals;

import io.influx.library.influxjson.JsonUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LotteryCartSortTest {

    @Test
    public void cartRowsAndServerItemsInOtherOrdersPairByIndexOnceSorted() {
        List<LotteryBean> items = JsonUtils.getGson().fromJson("{\"ITEMS\":[{\"id\":\"12\",\"curr_period\":\"4\"},"
                + "{\"id\":\"7\",\"curr_period\":\"2\"},{\"id\":\"40\",\"curr_period\":\"9\"}]}",
                LotteryListResult.class).getITEMS();
        List<LotteryCartBean> carts = new ArrayList<LotteryCartBean>();
        for (String id : new String[] {"40", "12", "7"}) {
            LotteryCartBean cart = new LotteryCartBean();
            cart.setId(id);
            carts.add(cart);
        }

        Collections.sort(carts);
        Collections.sort(items);

        // For example, carts 40, 12, 7 and items 12, 7, 40 must end in one shared order, whatever
        // that order is.
        for (int i = 0; i < carts.size(); i++) {
            assertEquals(carts.get(i).getId(), items.get(i).getId());
        }
    }
}
