package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Lottery: items sold in periods of a fixed number of shares, one yuan a share. An order (section
 * lottery_orders, status "0" unpaid, "1" paid, "2" paid by Alipay after its period filled, so
 * refunded to the balance) takes its shares only once paid; a period whose paid shares reach the
 * total is drawn (lottery_draws) and the item's next period opens. The shares of a period are
 * numbered from BASE_CODE in the order they were paid; the winning code is the sum of the last
 * CALC_COUNT paid orders' times (HHmmssSSS, all items) up to the period's last order, mod the
 * total, plus BASE_CODE.
 */
final class LotteryApi {
    static final int PAGE_SIZE = 10;
    static final int CALC_COUNT = 5;
    static final long BASE_CODE = 10000001;
    /** Gold coins that pay one yuan. */
    static final int GOLD_PER_YUAN = 10;
    static final String BALANCE = "0", ALIPAY = "1", GOLD = "3";
    private static final Gson GSON = new Gson();
    private static final Comparator<Map<String, Object>> PAID_ORDER = Comparator
            .comparing((Map<String, Object> o) -> (String) o.get("paymented"))
            .thenComparing(o -> Long.parseLong((String) o.get("id")));
    private static KeyPair alipayKeys;
    private static long lastTime;

    static void register(StubServer server) {
        server.on("YMobile", "Banner", LotteryApi::banner);
        server.on("YMobile", "Helper", LotteryApi::helper);
        server.on("YProducts", "OnSale", LotteryApi::onSale);
        server.on("YProducts", "MoreDetail", LotteryApi::moreDetail);
        server.on("YProducts", "Detail", LotteryApi::detail);
        server.on("YProducts", "Period", LotteryApi::periods);
        server.on("YProducts", "Orders", LotteryApi::orders);
        server.on("YProducts", "CalcResult", LotteryApi::calcResult);
        server.on("YProducts", "Infos", LotteryApi::infos);
        server.on("YOrder", "CheckCart", LotteryApi::checkCart);
        server.on("YOrder", "Confirm", LotteryApi::confirm);
        server.on("YOrder", "FinishGuide", (r, s) -> Map.of("ITEMS", s.list("lottery_tasks")));
        server.on("YPayment", "Modes", LotteryApi::modes);
        server.on("YPayment", "BalancePayment", (r, s) -> pay(r, s, BALANCE));
        server.on("YPayment", "GoldPayment", (r, s) -> pay(r, s, GOLD));
        server.on("YPayment", "Notify", LotteryApi::alipayNotify);
        server.on("YOrder", "List", (r, s) -> orderList(r, s, r.param("uid"), true));
        server.on("YOrder", "ProtalOrders", (r, s) -> orderList(r, s, r.param("usid"), false));
        server.on("YOrder", "Detail", LotteryApi::orderDetail);
        server.on("YOrder", "Repay", LotteryApi::repay);
        server.on("YProducts", "Winners", LotteryApi::winners);
        server.on("PUsers", "Protal", (r, s) -> s.find("users", "id", r.param("usid")) == null
                ? StubServer.error("用户不存在") : users(s, r.param("usid")));
        server.on("PUsers", "Bill", LotteryApi::bills);
        server.on("YPayment", "TopupModes", LotteryApi::topupModes);
        server.on("YTopup", "TopupPrice", (r, s) -> Map.of("ITEMS", s.list("lottery_topup_prices")));
        server.on("YTopup", "TopupConfirm", LotteryApi::topup);
        server.on("YTocash", "Submit", LotteryApi::withdraw);
    }

    static Object banner(Request r, Store s) {
        Map<String, Object> pages = s.map("lottery_pages");
        return "<html><body style=\"margin:0\"><a href=\"" + pages.get("banner_link") + "\"><img src=\""
                + pages.get("banner_pic") + "\" style=\"width:100%\"></a></body></html>";
    }

    static Object helper(Request r, Store s) {
        StringBuilder page = new StringBuilder("<html><body><h1>帮助</h1>");
        for (Object line : (List<?>) s.map("lottery_pages").get("help"))
            page.append("<p>").append(line).append("</p>");
        return page.append("</body></html>").toString();
    }

    static Object moreDetail(Request r, Store s) {
        Map<String, Object> item = item(s, r.param("pid"));
        if (item == null)
            return StubServer.error("商品不存在");
        return "<html><body><h1>" + item.get("title") + "</h1><img src=\"" + item.get("pic")
                + "\" style=\"width:100%\"><p>" + item.get("intro") + "</p></body></html>";
    }

    /** The items on sale in their current periods, a page at a time. */
    static Object onSale(Request r, Store s) {
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> item : s.list("lottery_items"))
            items.add(product(s, item(s, (String) item.get("id")), null));
        return page(items, Integer.parseInt(r.param("index")));
    }

    /** One period of an item, with its winner once drawn and the winner of the period before. */
    static Object detail(Request r, Store s) {
        Map<String, Object> item = item(s, r.param("pid"));
        if (item == null)
            return StubServer.error("商品不存在");
        int period = Integer.parseInt(r.param("period"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("products", product(s, item, period));
        answer.put("winner", winner(s, draw(s, item, period)));
        answer.put("last_winner", period > 1 ? winner(s, draw(s, item, period - 1)) : null);
        return answer;
    }

    /** The item's periods, the newest first. */
    static Object periods(Request r, Store s) {
        Map<String, Object> item = item(s, r.param("pid"));
        List<Map<String, String>> periods = new ArrayList<>();
        for (int period = item == null ? 0 : currentPeriod(item); period > 0; period--)
            periods.add(Map.of("pid", (String) item.get("id"), "period", String.valueOf(period)));
        return Map.of("ITEMS", periods);
    }

    /** The paid orders of one period, the newest first. */
    static Object orders(Request r, Store s) {
        List<Map<String, Object>> paid = paid(s, r.param("pid"), Integer.parseInt(r.param("period")));
        paid.sort(PAID_ORDER.reversed());
        List<Object> records = new ArrayList<>();
        for (Map<String, Object> order : paid)
            records.add(record(s, order));
        return page(records, Integer.parseInt(r.param("index")));
    }

    /** The orders around those whose times made a drawn period's winning code, and the sum. */
    static Object calcResult(Request r, Store s) {
        Map<String, Object> item = item(s, r.param("pid"));
        if (item == null)
            return StubServer.error("商品不存在");
        Map<String, Object> draw = draw(s, item, Integer.parseInt(r.param("period")));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ITEMS", new ArrayList<>());
        if (draw == null)
            return answer;
        List<Map<String, Object>> all = paid(s, null, 0);
        all.sort(PAID_ORDER.reversed());
        int first = all.indexOf(s.find("lottery_orders", "id", (String) draw.get("last_oid")));
        int end = Math.min(all.size(), first + CALC_COUNT + 3);
        List<Object> items = new ArrayList<>();
        for (int i = Math.max(0, first - 3); i < end; i++) {
            Map<String, Object> order = all.get(i);
            String time = (String) order.get("paymented");
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("is_forcalc", i >= first && i < first + CALC_COUNT ? "1" : "0");
            row.put("display_date", time.substring(0, 10));
            row.put("display_time", time.substring(11));
            row.put("calc_code", String.valueOf(calcCode(order)));
            row.put("users", users(s, (String) order.get("uid")));
            items.add(row);
        }
        answer.put("ITEMS", items);
        answer.put("CALC", Map.of(
                "des", "取该期最后购买时间前全站最后" + CALC_COUNT + "条购买记录的时间，按时、分、秒、毫秒排成数值后求和，"
                        + "除以该商品总需人次取余数，再加上" + BASE_CODE + "，即为幸运号码。",
                "des_calc", "求和(" + draw.get("sum") + ") % 总需人次(" + item.get("quantity") + ") + " + BASE_CODE
                        + " = 幸运号码(" + draw.get("code") + ")"));
        return answer;
    }

    /** The cart's items as they are on sale now; param is [{"<pid>":"<period>"},...]. */
    static Object infos(Request r, Store s) {
        List<Map<String, String>> cart = GSON.fromJson(r.param("param"), new TypeToken<List<Map<String, String>>>() {
        }.getType());
        List<Object> items = new ArrayList<>();
        for (Map<String, String> line : cart)
            for (String pid : line.keySet())
                if (item(s, pid) != null)
                    items.add(product(s, item(s, pid), null));
        return Map.of("ITEMS", items);
    }

    /**
     * Puts each cart line in its item's current period with at most the shares left there and
     * answers result "0" with the lines and what was changed.
     */
    static Object checkCart(Request r, Store s) {
        List<Map<String, String>> checked = new ArrayList<>();
        StringBuilder changes = new StringBuilder();
        for (Map<String, String> line : cart(r)) {
            Map<String, Object> item = item(s, line.get("pid"));
            if (item == null)
                continue;
            String period = String.valueOf(currentPeriod(item));
            int amount = Math.max(1, Integer.parseInt(line.get("amount")));
            if (!period.equals(line.get("period")))
                changes.append(item.get("title")).append("第").append(line.get("period")).append("期已满员，已换到第")
                        .append(period).append("期；");
            if (amount > remain(s, item)) {
                amount = remain(s, item);
                changes.append(item.get("title")).append("本期仅剩").append(amount).append("人次；");
            }
            checked.add(Map.of("pid", line.get("pid"), "period", period, "amount", String.valueOf(amount)));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", "0");
        answer.put("msg", changes.length() == 0 ? "商品信息已确认" : changes.substring(0, changes.length() - 1));
        answer.put("cart", checked);
        return answer;
    }

    /** The payment modes, each enabled when it is on and the user has enough to pay price_total. */
    static Object modes(Request r, Store s) {
        Map<String, Object> user = s.find("users", "id", r.param("uid"));
        BigDecimal price = new BigDecimal(r.param("price_total"));
        BigDecimal balance = new BigDecimal(user == null ? "0" : (String) user.get("balance"));
        int gold = user == null ? 0 : Integer.parseInt((String) user.get("gold"));
        List<Map<String, String>> modes = new ArrayList<>();
        for (Map<String, Object> mode : s.list("lottery_payments")) {
            Map<String, String> row = mode(mode);
            boolean enough = true;
            if (BALANCE.equals(mode.get("id"))) {
                row.put("tips", "账户余额：" + balance + "元");
                enough = balance.compareTo(price) >= 0;
            } else if (GOLD.equals(mode.get("id"))) {
                row.put("tips", "金币：" + gold + "（" + GOLD_PER_YUAN + "金币抵1元）");
                enough = gold >= price.intValue() * GOLD_PER_YUAN;
            }
            row.put("enable", "1".equals(mode.get("on")) && enough ? "1" : "0");
            modes.add(row);
        }
        return Map.of("ITEMS", modes);
    }

    /** The modes a top-up can be paid with: all but the balance and gold, enabled when on. */
    static Object topupModes(Request r, Store s) {
        List<Map<String, String>> modes = new ArrayList<>();
        for (Map<String, Object> mode : s.list("lottery_payments"))
            if (!BALANCE.equals(mode.get("id")) && !GOLD.equals(mode.get("id"))) {
                Map<String, String> row = mode(mode);
                row.put("enable", (String) mode.get("on"));
                modes.add(row);
            }
        return Map.of("ITEMS", modes);
    }

    private static Map<String, String> mode(Map<String, Object> mode) {
        Map<String, String> row = new LinkedHashMap<>();
        for (String key : new String[]{"id", "name", "icon", "tips", "msg"})
            row.put(key, (String) mode.get(key));
        return row;
    }

    /**
     * Makes the cart's unpaid orders, one per line under one trade_no, and answers what the chosen
     * mode pays with: the trade, its money and token, the gold given when it is paid and, for
     * Alipay, the merchant's keys.
     */
    static Object confirm(Request r, Store s) throws Exception {
        if (!r.signed())
            return AccountApi.unsigned();
        Map<String, Object> user = s.find("users", "id", r.param("uid"));
        Map<String, Object> mode = s.find("lottery_payments", "id", r.param("payment"));
        if (user == null)
            return StubServer.error("请先登录");
        if (mode == null || !"1".equals(mode.get("on")))
            return StubServer.error("该支付方式暂不可用");
        int money = 0;
        for (Map<String, String> line : cart(r)) {
            Map<String, Object> item = item(s, line.get("pid"));
            if (item == null)
                return StubServer.error("商品不存在");
            String refused = refusal(s, item, line.get("period"), Integer.parseInt(line.get("amount")));
            if (refused != null)
                return StubServer.error(refused);
            money += Integer.parseInt(line.get("amount"));
        }
        if (money == 0 || money != Integer.parseInt(r.param("price")))
            return StubServer.error("订单金额有误");
        String tradeNo = tradeNo("Y");
        String token = token();
        String payment = (String) mode.get("id");
        for (Map<String, String> line : cart(r)) {
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("uid", user.get("id"));
            order.put("pid", line.get("pid"));
            order.put("period", line.get("period"));
            order.put("amount", line.get("amount"));
            order.put("status", "0");
            order.put("payment", payment);
            order.put("trade_no", tradeNo);
            order.put("token", token);
            order.put("gold", GOLD.equals(payment) ? "0" : line.get("amount"));
            order.put("created", now());
            s.add("lottery_orders", order);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", "1");
        answer.put("msg", "订单已生成");
        answer.put("info", tradeInfo(s, tradeNo));
        return answer;
    }

    /**
     * What the client needs to pay an unpaid trade: payment, trade_no, money, token, gold, and for
     * Alipay the merchant ids and keys.
     */
    static Map<String, String> tradeInfo(Store s, String tradeNo) {
        List<Map<String, Object>> orders = trade(s, tradeNo);
        Map<String, Object> first = orders.get(0);
        int money = 0, gold = 0;
        for (Map<String, Object> order : orders) {
            money += Integer.parseInt((String) order.get("amount"));
            gold += Integer.parseInt((String) order.get("gold"));
        }
        Map<String, String> info = new LinkedHashMap<>();
        info.put("payment", (String) first.get("payment"));
        info.put("trade_no", tradeNo);
        info.put("money", money + ".00");
        info.put("token", (String) first.get("token"));
        info.put("gold", String.valueOf(gold));
        if (ALIPAY.equals(first.get("payment")))
            alipay(s, info, "一元夺宝订单" + tradeNo);
        return info;
    }

    /** Adds what the client's Alipay order string needs: the merchant's ids, notify_url and keys. */
    private static void alipay(Store s, Map<String, String> info, String name) {
        for (Map.Entry<String, Object> merchant : s.map("alipay").entrySet())
            info.put(merchant.getKey(), (String) merchant.getValue());
        info.put("name", name);
        info.put("private_key", Base64.getEncoder().encodeToString(keys().getPrivate().getEncoded()));
        info.put("public_key", Base64.getEncoder().encodeToString(keys().getPublic().getEncoded()));
    }

    /**
     * Pays a trade from the user's balance or gold: every order must still fit its period, then
     * the money or gold is taken, the orders take their shares, the gold they give is added and
     * full periods are drawn.
     */
    static Object pay(Request r, Store s, String payment) {
        List<Map<String, Object>> orders = trade(s, r.param("trade_no"));
        Map<String, Object> user = s.find("users", "id", r.param("uid"));
        if (orders.isEmpty() || user == null || !user.get("id").equals(orders.get(0).get("uid"))
                || !orders.get(0).get("token").equals(r.param("token")) || !payment.equals(orders.get(0).get("payment")))
            return StubServer.error("订单不存在");
        int money = 0;
        for (Map<String, Object> order : orders) {
            if ("1".equals(order.get("status")))
                return StubServer.error("订单已支付");
            String refused = refusal(s, item(s, (String) order.get("pid")), (String) order.get("period"),
                    Integer.parseInt((String) order.get("amount")));
            if (refused != null)
                return StubServer.error(refused + "，订单未支付");
            money += Integer.parseInt((String) order.get("amount"));
        }
        if (BALANCE.equals(payment)) {
            BigDecimal balance = new BigDecimal((String) user.get("balance"));
            if (r.param("money") == null || new BigDecimal(r.param("money")).intValue() != money)
                return StubServer.error("支付金额有误");
            if (balance.compareTo(BigDecimal.valueOf(money)) < 0)
                return StubServer.error("余额不足，请先充值");
            balance(s, user, BigDecimal.valueOf(-money), "1", "夺宝订单" + r.param("trade_no"));
        } else {
            if (Integer.parseInt((String) user.get("gold")) < money * GOLD_PER_YUAN)
                return StubServer.error("金币不足");
            GoldApi.credit(s, (String) user.get("id"), -money * GOLD_PER_YUAN, "lottery", r.param("trade_no"),
                    "金币夺宝");
        }
        take(s, orders);
        return Map.of("result", "1", "msg", "支付成功");
    }

    /** Marks a trade's orders paid, adds the gold they give and draws the periods they fill. */
    static void take(Store s, List<Map<String, Object>> orders) {
        for (Map<String, Object> order : orders) {
            order.put("status", "1");
            order.put("paymented", now());
            int gold = Integer.parseInt((String) order.get("gold"));
            if (gold > 0)
                GoldApi.credit(s, (String) order.get("uid"), gold, "lottery_bonus", (String) order.get("id"),
                        "夺宝赠送金币");
            item(s, (String) order.get("pid"));
        }
    }

    /**
     * Changes the user's balance by money and writes it in the bill (section bills) under event:
     * "0" top-up, "1" spent, "2" refund, "3" withdrawn.
     */
    static void balance(Store s, Map<String, Object> user, BigDecimal money, String event, String note) {
        user.put("balance", new BigDecimal((String) user.get("balance")).add(money).setScale(2).toPlainString());
        Map<String, Object> bill = new LinkedHashMap<>();
        bill.put("uid", user.get("id"));
        bill.put("event", event);
        bill.put("money", money.abs().setScale(2).toPlainString());
        bill.put("note", note);
        bill.put("display_time", now().substring(0, 19));
        s.add("bills", bill);
    }

    /**
     * Alipay's notice that a trade was paid (sent to the notify_url of the order info): a top-up
     * adds to the balance; a lottery trade takes its shares, or its money goes to the balance when
     * its period has filled meanwhile. Answers "success" once the trade is settled, as Alipay expects.
     */
    static Object alipayNotify(Request r, Store s) {
        String tradeNo = r.param("out_trade_no");
        Map<String, Object> topup = s.find("lottery_topups", "trade_no", tradeNo);
        List<Map<String, Object>> orders = trade(s, tradeNo);
        if (!"TRADE_SUCCESS".equals(r.param("trade_status")) || r.param("total_fee") == null)
            return "fail";
        BigDecimal fee = new BigDecimal(r.param("total_fee"));
        if (topup != null) {
            if (fee.compareTo(new BigDecimal((String) topup.get("money"))) != 0)
                return "fail";
            if ("0".equals(topup.get("status"))) {
                topup.put("status", "1");
                balance(s, s.find("users", "id", (String) topup.get("uid")), fee, "0", "支付宝充值");
            }
            return "success";
        }
        if (orders.isEmpty() || !ALIPAY.equals(orders.get(0).get("payment"))
                || fee.compareTo(new BigDecimal(tradeInfo(s, tradeNo).get("money"))) != 0)
            return "fail";
        if (!"0".equals(orders.get(0).get("status")))
            return "success";
        for (Map<String, Object> order : orders)
            if (refusal(s, item(s, (String) order.get("pid")), (String) order.get("period"),
                    Integer.parseInt((String) order.get("amount"))) != null) {
                orders.forEach(o -> o.put("status", "2"));
                balance(s, s.find("users", "id", (String) order.get("uid")), fee, "2",
                        "夺宝订单" + tradeNo + "已满员，退款");
                return "success";
            }
        take(s, orders);
        return "success";
    }

    /**
     * A user's orders, newest first: all of their own (mine) or another's paid ones; progress "0"
     * keeps those not drawn yet, "1" the drawn ones, and winner "1" the won ones.
     */
    static Object orderList(Request r, Store s, String uid, boolean mine) {
        List<Object> rows = new ArrayList<>();
        List<Map<String, Object>> orders = s.list("lottery_orders");
        String progress = r.param("progress");
        for (int i = orders.size() - 1; i >= 0; i--) {
            Map<String, Object> order = orders.get(i);
            if (!order.get("uid").equals(uid) || !mine && !"1".equals(order.get("status")))
                continue;
            Map<String, Object> row = orderRow(s, order);
            if ((progress == null || progress.isEmpty() || progress.equals(row.get("progress")))
                    && (!"1".equals(r.param("winner")) || "1".equals(row.get("is_winner"))))
                rows.add(row);
        }
        return page(rows, Integer.parseInt(r.param("index")));
    }

    /**
     * An order as the order screens show it: its item in the order's period, whether that period
     * is drawn (progress) and won by this order (is_winner), item_type "0" won, "1" drawn, "3"
     * not drawn, and the period's winner.
     */
    static Map<String, Object> orderRow(Store s, Map<String, Object> order) {
        Map<String, Object> item = item(s, (String) order.get("pid"));
        int period = Integer.parseInt((String) order.get("period"));
        Map<String, Object> draw = draw(s, item, period);
        boolean won = draw != null && order.get("id").equals(draw.get("oid"));
        Map<String, Object> row = record(s, order);
        row.put("status", order.get("status"));
        row.put("price_total", order.get("amount") + ".00");
        row.put("payment_mode", order.get("payment"));
        row.put("progress", draw == null ? "0" : "1");
        row.put("is_winner", won ? "1" : "0");
        row.put("item_type", draw == null ? "3" : won ? "0" : "1");
        if (draw != null) {
            row.put("calc_code", draw.get("code"));
            row.put("calc_time", draw.get("display_time"));
        }
        Map<String, Object> products = product(s, item, period);
        products.put("curr_period", String.valueOf(period));
        row.put("products", products);
        row.put("winner", winner(s, draw));
        return row;
    }

    /** One of the user's orders with its share codes, the winner and, when won, the delivery address. */
    static Object orderDetail(Request r, Store s) {
        Map<String, Object> order = s.find("lottery_orders", "id", r.param("oid"));
        if (order == null || !order.get("uid").equals(r.param("uid")))
            return StubServer.error("订单不存在");
        Map<String, Object> row = orderRow(s, order);
        List<Map<String, String>> codes = new ArrayList<>();
        for (String code : codes(s, order))
            codes.add(Map.of("code", code));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("order", row);
        answer.put("order_code", codes);
        answer.put("address", "0".equals(row.get("item_type"))
                ? s.find("users", "id", r.param("uid")).getOrDefault("address", Map.of()) : Map.of());
        answer.put("winner", row.get("winner"));
        return answer;
    }

    /**
     * Pays an unpaid order again: while it still fits its period it becomes a trade of its own
     * (new trade_no and token), answered as Confirm answers, to be paid the way it was chosen.
     */
    static Object repay(Request r, Store s) {
        Map<String, Object> order = s.find("lottery_orders", "id", r.param("oid"));
        if (order == null || !order.get("uid").equals(r.param("uid")))
            return StubServer.error("订单不存在");
        if (!"0".equals(order.get("status")))
            return StubServer.error("订单已支付");
        String refused = refusal(s, item(s, (String) order.get("pid")), (String) order.get("period"),
                Integer.parseInt((String) order.get("amount")));
        if (refused != null)
            return StubServer.error(refused);
        order.put("trade_no", tradeNo("Y"));
        order.put("token", token());
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", "1");
        answer.put("msg", "订单待支付");
        answer.put("info", tradeInfo(s, (String) order.get("trade_no")));
        return answer;
    }

    /** Every drawn period, the latest first, with its item and winner. */
    static Object winners(Request r, Store s) {
        for (Map<String, Object> item : s.list("lottery_items"))
            item(s, (String) item.get("id"));
        List<Map<String, Object>> draws = new ArrayList<>(s.list("lottery_draws"));
        draws.sort(Comparator.comparing((Map<String, Object> d) -> (String) d.get("display_time")).reversed());
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> draw : draws) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String key : new String[]{"pid", "period", "code", "display_time"})
                row.put(key, draw.get(key));
            row.put("products", product(s, item(s, (String) draw.get("pid")),
                    Integer.parseInt((String) draw.get("period"))));
            row.put("users", users(s, (String) draw.get("uid")));
            rows.add(row);
        }
        return page(rows, Integer.parseInt(r.param("index")));
    }

    /** The user's balance bill, newest first. */
    static Object bills(Request r, Store s) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> bill : s.list("bills"))
            if (bill.get("uid").equals(r.param("uid")))
                rows.add(0, bill);
        return page(rows, Integer.parseInt(r.param("index")));
    }

    /**
     * A top-up of price yuan (section lottery_topups), answered with what Alipay needs; its notice
     * pays it.
     */
    static Object topup(Request r, Store s) {
        Map<String, Object> user = s.find("users", "id", r.param("uid"));
        Map<String, Object> mode = s.find("lottery_payments", "id", r.param("payment"));
        if (user == null)
            return StubServer.error("请先登录");
        if (mode == null || !ALIPAY.equals(mode.get("id")) || !"1".equals(mode.get("on")))
            return StubServer.error("该支付方式暂不可用");
        if (!String.valueOf(r.param("price")).matches("[1-9]\\d{0,5}"))
            return StubServer.error("充值金额有误");
        Map<String, Object> topup = new LinkedHashMap<>();
        topup.put("uid", user.get("id"));
        topup.put("trade_no", tradeNo("T"));
        topup.put("money", r.param("price") + ".00");
        topup.put("payment", ALIPAY);
        topup.put("status", "0");
        topup.put("created", now());
        s.add("lottery_topups", topup);
        Map<String, String> info = new LinkedHashMap<>();
        info.put("payment", ALIPAY);
        info.put("trade_no", (String) topup.get("trade_no"));
        info.put("money", (String) topup.get("money"));
        info.put("gold", "0");
        alipay(s, info, "余额充值" + topup.get("money") + "元");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", "1");
        answer.put("msg", "充值订单已生成");
        answer.put("info", info);
        return answer;
    }

    /** A withdrawal to an Alipay account: the amount leaves the balance when the request is accepted. */
    static Object withdraw(Request r, Store s) {
        Map<String, Object> user = s.find("users", "id", r.param("uid"));
        if (user == null)
            return StubServer.error("请先登录");
        if (StubServer.blank(r.param("name")) || StubServer.blank(r.param("account")))
            return StubServer.error("请填写支付宝姓名和账号");
        BigDecimal price = String.valueOf(r.param("price")).matches("\\d+(\\.\\d{1,2})?")
                ? new BigDecimal(r.param("price")) : BigDecimal.ZERO;
        if (price.signum() <= 0)
            return StubServer.error("提现金额有误");
        if (price.compareTo(new BigDecimal((String) user.get("balance"))) > 0)
            return StubServer.error("余额不足");
        balance(s, user, price.negate(), "3",
                "提现到支付宝" + r.param("account").trim() + "（" + r.param("name").trim() + "）");
        return Map.of("result", "1", "msg", "提现申请已提交，将在3个工作日内到账");
    }

    /** A new trade number: the prefix and the time's digits. */
    private static String tradeNo(String prefix) {
        return prefix + now().replaceAll("\\D", "");
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Why amount shares of the item's period can't be bought now, or null if they can. */
    static String refusal(Store s, Map<String, Object> item, String period, int amount) {
        if (!String.valueOf(currentPeriod(item)).equals(period))
            return item.get("title") + "第" + period + "期已满员";
        if (amount < 1)
            return "购买人次有误";
        if (amount > remain(s, item))
            return item.get("title") + "本期仅剩" + remain(s, item) + "人次";
        return null;
    }

    /** The item, its current period moved past every period that is full (and so drawn). */
    static Map<String, Object> item(Store s, String pid) {
        Map<String, Object> item = s.find("lottery_items", "id", pid);
        if (item != null)
            while (draw(s, item, currentPeriod(item)) != null)
                item.put("curr_period", String.valueOf(currentPeriod(item) + 1));
        return item;
    }

    static int currentPeriod(Map<String, Object> item) {
        return Integer.parseInt((String) item.get("curr_period"));
    }

    /** Shares left in the item's current period. */
    static int remain(Store s, Map<String, Object> item) {
        return Integer.parseInt((String) item.get("quantity")) - taken(s, (String) item.get("id"), currentPeriod(item));
    }

    static int taken(Store s, String pid, int period) {
        int taken = 0;
        for (Map<String, Object> order : paid(s, pid, period))
            taken += Integer.parseInt((String) order.get("amount"));
        return taken;
    }

    /** The paid orders of one period, or of every item when pid is null. */
    static List<Map<String, Object>> paid(Store s, String pid, int period) {
        List<Map<String, Object>> paid = new ArrayList<>();
        for (Map<String, Object> order : s.list("lottery_orders"))
            if ("1".equals(order.get("status")) && (pid == null
                    || pid.equals(order.get("pid")) && String.valueOf(period).equals(order.get("period"))))
                paid.add(order);
        return paid;
    }

    static List<Map<String, Object>> trade(Store s, String tradeNo) {
        List<Map<String, Object>> orders = new ArrayList<>();
        for (Map<String, Object> order : s.list("lottery_orders"))
            if (order.get("trade_no").equals(tradeNo))
                orders.add(order);
        return orders;
    }

    /** The codes of a paid order's shares: its period's shares are numbered in the order paid. */
    static List<String> codes(Store s, Map<String, Object> order) {
        List<String> codes = new ArrayList<>();
        if (!"1".equals(order.get("status")))
            return codes;
        List<Map<String, Object>> paid = paid(s, (String) order.get("pid"), Integer.parseInt((String) order.get("period")));
        paid.sort(PAID_ORDER);
        long code = BASE_CODE;
        for (Map<String, Object> other : paid.subList(0, paid.indexOf(order)))
            code += Integer.parseInt((String) other.get("amount"));
        for (int i = 0; i < Integer.parseInt((String) order.get("amount")); i++)
            codes.add(String.valueOf(code + i));
        return codes;
    }

    /** The draw of a period, made and kept when the period is first seen full; null while it is not. */
    static Map<String, Object> draw(Store s, Map<String, Object> item, int period) {
        String pid = (String) item.get("id");
        for (Map<String, Object> draw : s.list("lottery_draws"))
            if (draw.get("pid").equals(pid) && draw.get("period").equals(String.valueOf(period)))
                return draw;
        int total = Integer.parseInt((String) item.get("quantity"));
        List<Map<String, Object>> paid = paid(s, pid, period);
        if (taken(s, pid, period) < total)
            return null;
        Map<String, Object> last = paid.stream().max(PAID_ORDER).get();
        List<Map<String, Object>> before = new ArrayList<>();
        for (Map<String, Object> order : paid(s, null, 0))
            if (PAID_ORDER.compare(order, last) <= 0)
                before.add(order);
        before.sort(PAID_ORDER.reversed());
        long sum = 0;
        for (Map<String, Object> order : before.subList(0, Math.min(CALC_COUNT, before.size())))
            sum += calcCode(order);
        String code = String.valueOf(BASE_CODE + sum % total);
        Map<String, Object> draw = new LinkedHashMap<>();
        draw.put("pid", pid);
        draw.put("period", String.valueOf(period));
        draw.put("code", code);
        draw.put("sum", String.valueOf(sum));
        draw.put("last_oid", last.get("id"));
        for (Map<String, Object> order : paid)
            if (codes(s, order).contains(code)) {
                draw.put("oid", order.get("id"));
                draw.put("uid", order.get("uid"));
            }
        draw.put("display_time", ((String) last.get("paymented")).substring(0, 19));
        return s.add("lottery_draws", draw);
    }

    /** A paid order's time as the number HHmmssSSS. */
    static long calcCode(Map<String, Object> order) {
        return Long.parseLong(((String) order.get("paymented")).substring(11).replaceAll("\\D", ""));
    }

    /** A period's winner as the detail page shows it, or null when there is no draw. */
    static Map<String, Object> winner(Store s, Map<String, Object> draw) {
        if (draw == null)
            return null;
        Map<String, Object> order = s.find("lottery_orders", "id", (String) draw.get("oid"));
        Map<String, Object> winner = new LinkedHashMap<>();
        winner.put("users", users(s, (String) draw.get("uid")));
        winner.put("code", draw.get("code"));
        winner.put("order", Map.of("amount", order.get("amount"), "display_time", order.get("paymented")));
        winner.put("display_time", draw.get("display_time"));
        return winner;
    }

    /** An item in one period (its current one when period is null), as the lottery screens show it. */
    static Map<String, Object> product(Store s, Map<String, Object> item, Integer period) {
        int shown = period == null ? currentPeriod(item) : period;
        int total = Integer.parseInt((String) item.get("quantity"));
        int taken = taken(s, (String) item.get("id"), shown);
        Map<String, Object> product = new LinkedHashMap<>();
        for (String key : new String[]{"id", "pic", "title", "price", "quantity", "curr_period"})
            product.put(key, item.get(key));
        product.put("curr_quantity", String.valueOf(taken(s, (String) item.get("id"), currentPeriod(item))));
        product.put("display_period", String.valueOf(shown));
        product.put("process", Map.of("total", String.valueOf(total), "curr", String.valueOf(taken),
                "remain", String.valueOf(total - taken)));
        return product;
    }

    /** A paid order as the purchase records list it. */
    static Map<String, Object> record(Store s, Map<String, Object> order) {
        Map<String, Object> record = new LinkedHashMap<>();
        for (String key : new String[]{"id", "pid", "uid", "period", "amount", "trade_no", "created", "paymented"})
            record.put(key, order.get(key));
        record.put("display_time", order.get("paymented"));
        record.put("users", users(s, (String) order.get("uid")));
        return record;
    }

    /** A user as the lottery screens show one; the cellphone, masked, stands as the username. */
    static Map<String, Object> users(Store s, String uid) {
        Map<String, Object> user = s.find("users", "id", uid);
        String phone = (String) user.get("cellphone");
        Map<String, Object> users = new LinkedHashMap<>();
        for (String key : new String[]{"id", "avator", "nickname", "level"})
            users.put(key, user.get(key));
        users.put("username", phone.substring(0, 3) + "****" + phone.substring(7));
        return users;
    }

    private static List<Map<String, String>> cart(Request r) {
        return GSON.fromJson(r.param("cart"), new TypeToken<List<Map<String, String>>>() {
        }.getType());
    }

    /**
     * One page of the records; next_index is one past the page, also past the end, where the
     * screens stop asking for more when a page is empty and next_index not theirs.
     */
    static Map<String, Object> page(List<Object> records, int index) {
        List<Object> items = records.subList(Math.min(index * PAGE_SIZE, records.size()),
                Math.min((index + 1) * PAGE_SIZE, records.size()));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ITEMS", new ArrayList<>(items));
        answer.put("next_index", index + 1);
        return answer;
    }

    /** Now as "yyyy-MM-dd HH:mm:ss.SSS", a millisecond later than the last time given. */
    static synchronized String now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(lastTime));
    }

    private static synchronized KeyPair keys() {
        if (alipayKeys == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                alipayKeys = generator.generateKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return alipayKeys;
    }
}
