/*
 * Drives the gold store's exchange flow end to end against the stub server: open() logs a user in,
 * marks the day's gold lottery as done and starts the store through SwapHandle, and each test then
 * clicks an exchange button. Each test answers the warning dialog with done() and checks three
 * things: the started screen, the server's users and gold_orders rows, and the success screen's
 * share intent. The base class supplies login, dialog waiting and data access, and a fresh profile
 * before each test.
 */
package io.influx.app.watermelondiscount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.app.watermelondiscount.model.GoldGoods;
import io.influx.app.watermelondiscount.model.User;
import io.influx.library.influxbase.BaseWarnLogInDialog;
import io.influx.library.influxshare.InfluxShareParams;
import io.influx.library.influxshare.InfluxShareView;
import io.influx.library.influxweb.WebParams;
import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class GoldExchangeTest extends GoldTest {

    /** The store, opened by a user whose gold lottery is done for the day. */
    private GoldStoreActivity open(String uid) throws Exception {
        login(uid);
        // Recording today's lottery keeps the store from starting its lottery popup, which would
        // otherwise be the first started activity and satisfy the waits on peekNextStartedActivity
        // before the exchange does.
        User.updateGoldLotteryTime(RuntimeEnvironment.getApplication());
        Activity market = caller();
        SwapHandle.startActivity(market, GoldStoreActivity.class);
        GoldStoreActivity store = next(market);
        // An empty hot title means the goods request has not answered yet, and clicking exchange
        // before then would act on no goods.
        waitFor(() -> !text(store, R.id.gold_store_hot_title).isEmpty());
        return store;
    }

    @Test
    public void anExchangeTakesTheGoodsGoldAndOpensTheSuccessScreenToShareIt() throws Exception {
        GoldStoreActivity store = open("1");
        store.findViewById(R.id.gold_store_hot_exchange).performClick();
        BaseWarnLogInDialog confirm = dialog();
        // User 1 holds 120 gold and the hot goods cost 100, so the dialog states 100 needed and
        // 120 - 100 = 20 left.
        assertEquals("兑换需要100金币，兑换后剩余20金币，确定兑换吗？", content(confirm));
        done(confirm);
        waitFor(() -> shadowOf(store).peekNextStartedActivity() != null);
        assertGold("1", 20);
        // The order table starts with one row, so the new order is index 1, and it carries the
        // user's address map as well as the goods id.
        assertEquals(2, data().list("gold_orders").size());
        assertEquals("1", data().list("gold_orders").get(1).get("goods_id"));
        assertEquals("文三路100号", ((Map<?, ?>) data().list("gold_orders").get(1).get("address")).get("detail"));

        GoldStoreExchangeSuccessActivity success = next(store);
        assertEquals("20", text(success, R.id.gold_store_exchange_success_activity_goldsum));
        assertEquals("分享再得10金币", text(success, R.id.gold_store_exchange_success_activity_share_bt));
        success.findViewById(R.id.gold_store_exchange_success_activity_share_bt).performClick();
        Intent share = shadowOf(success).getNextStartedActivity();
        assertEquals(InfluxShareView.class.getName(), share.getComponent().getClassName());
        InfluxShareParams params = (InfluxShareParams) share.getSerializableExtra(InfluxShareView.SHARE_PARAMS);
        assertEquals("304不锈钢保温杯", params.getShareText());
        assertTrue(params.getShareUrl().contains("action=GoldMallShare&id=1"));
    }

    @Test
    public void tooLittleGoldIsRefusedWithWhatIsMissing() throws Exception {
        GoldStoreActivity store = open("1");
        PullToRefreshListView list = store.findViewById(R.id.gold_store_activity_lv);
        // Index 1 is the first goods row, since index 0 of the wrapped adapter is the entry ahead
        // of the goods rows.
        View row = list.getRefreshableView().getAdapter().getView(1, null, list.getRefreshableView());
        row.findViewById(R.id.gold_store_activity_listview_item_main_1).findViewById(R.id.gold_store_gridview_item_exchange)
                .performClick();
        BaseWarnLogInDialog refusal = dialog();
        // The missing amount is the price less the balance, so this goods costs 120 + 380 = 500.
        assertEquals("金币不足，还差380金币，去赚金币吧", content(refusal));
        done(refusal);
        Intent help = shadowOf(store).getNextStartedActivity();
        assertTrue(((WebParams) help.getSerializableExtra("params_tag")).getUrl().contains("action=GoldHelp"));
        // Neither the balance nor the order count moves after a refusal.
        assertGold("1", 120);
        assertEquals(1, data().list("gold_orders").size());
    }

    @Test
    public void aMissingProfileOrAddressOpensTheScreenThatCompletesIt() throws Exception {
        // Giving user 2 enough gold rules out the gold check, so only the profile and address
        // checks can refuse.
        data().find("users", "id", "2").put("gold", "500");
        GoldStoreActivity store = open("2");
        store.findViewById(R.id.gold_store_hot_exchange).performClick();
        BaseWarnLogInDialog refusal = dialog();
        assertEquals("兑换礼品前请先完善个人资料", content(refusal));
        done(refusal);
        assertEquals(".UserInfoChangeActivity", started(store));

        // The profile is completed on the server, not in the cached UserInfo, so the second click
        // sees the server's copy and moves on to the address check.
        Map<String, Object> user = data().find("users", "id", "2");
        user.put("nickname", "西瓜二号");
        user.put("gender", "0");
        user.put("birthday", "1995-1-1");
        store.findViewById(R.id.gold_store_hot_exchange).performClick();
        refusal = dialog();
        assertEquals("兑换礼品前请先填写收货地址", content(refusal));
        done(refusal);
        assertEquals(".UserAddressActivity", started(store));
        assertGold("2", 500);
    }

    @Test
    public void theSuccessScreenNeedsTheGoldItPromisesAndTheGoodsToShare() throws Exception {
        login("1");
        Activity store = caller();
        // Goods with only an id are enough to test the required-parameter check, which needs the
        // round gold value as well.
        GoldGoods goods = io.influx.library.influxjson.JsonUtils.getGson().fromJson("{\"id\":\"1\"}", GoldGoods.class);
        try {
            SwapHandle.startActivity(store, GoldStoreExchangeSuccessActivity.class, new SwapParamBean("GOLD_PARAMS", goods));
            fail();
        } catch (RuntimeException e) {
            assertEquals("缺少必要参数", e.getMessage());
        }
        // With only the gold value the screen opens, but sharing then has no goods and ends in a
        // toast instead of a share screen.
        SwapHandle.startActivity(store, GoldStoreExchangeSuccessActivity.class, new SwapParamBean("ROUND_GOLD_PARAMS", "10"));
        GoldStoreExchangeSuccessActivity success = next(store);
        success.findViewById(R.id.gold_store_exchange_success_activity_share_bt).performClick();
        assertEquals("缺少参数，请联系技术人员", ShadowToast.getTextOfLatestToast());
    }
}
