package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Gold coins: daily sign-in and tasks, the gold store, exchanges, recharge codes and the ledger
 * (section gold_log) that every change of a user's gold goes through and that Detail lists.
 */
final class GoldApi {
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private static final Random RANDOM = new Random();

    static void register(StubServer server) {
        server.on("PGold", "SignDate", GoldApi::signDate);
        server.on("PGold", "Menu", (r, s) -> Map.of("ITEMS", s.list("gold_tasks")));
        server.on("PGold", "Sign", GoldApi::sign);
        server.on("PGold", "ShareGold", GoldApi::shareGold);
        server.on("PGoldMall", "List", GoldApi::list);
        server.on("PGoldMall", "Entry", GoldApi::entry);
        server.on("PGoldMall", "CheckOrder", GoldApi::checkOrder);
        server.on("PGoldMall", "Order", GoldApi::order);
        server.on("PGoldMall", "MyGold", GoldApi::myGold);
        server.on("PGoldMall", "BuyList", (r, s) -> buyable(s, user(r, s)));
        server.on("PGoldMall", "HistoryList", (r, s) -> bought(s, r.param("uid")));
        server.on("PGoldMall", "Charge", GoldApi::charge);
        server.on("PGoldMall", "Detail", GoldApi::detail);
        server.on("PMobile", "GoldHelp", GoldApi::help);
        server.on("PMobile", "GoldMallShare", GoldApi::goodsPage);
    }

    /** Adds value (negative: takes) to the user's gold and writes it in the ledger under kind and ref. */
    static void credit(Store s, String uid, int value, String kind, String ref, String title) {
        Map<String, Object> user = s.find("users", "id", uid);
        user.put("gold", String.valueOf(gold(user) + value));
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("uid", uid);
        entry.put("date", LocalDate.now().toString());
        entry.put("kind", kind);
        entry.put("ref", ref);
        entry.put("title", title);
        entry.put("value", String.valueOf(value));
        s.add("gold_log", entry);
    }

    /** The week from Monday with each day's sign-in gold, and whether the user signed in that day. */
    static Object signDate(Request r, Store s) {
        LocalDate today = LocalDate.now();
        LocalDate monday = today.minusDays(today.getDayOfWeek().getValue() - 1);
        List<Map<String, String>> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            LocalDate day = monday.plusDays(i);
            Map<String, String> item = new LinkedHashMap<>();
            item.put("gold", signGold(s, day));
            item.put("label", WEEK[i]);
            item.put("issign", logged(s, r.param("uid"), "sign", null, day) ? "1" : "0");
            item.put("today", day.equals(today) ? "1" : "0");
            days.add(item);
        }
        return Map.of("ITEMS", days);
    }

    /** Signs the user in once a day for the day's gold. */
    static Object sign(Request r, Store s) {
        Map<String, Object> user = user(r, s);
        if (user == null)
            return StubServer.error("请先登录");
        if (logged(s, r.param("uid"), "sign", null, LocalDate.now())) {
            Map<String, String> answer = StubServer.error("今天已经签到过了");
            answer.put("signed", "1");
            return answer;
        }
        String gold = signGold(s, LocalDate.now());
        credit(s, r.param("uid"), Integer.parseInt(gold), "sign", "", "每日签到");
        Map<String, String> answer = StubServer.done("签到成功", "gold", gold);
        answer.put("signed", "1");
        answer.put("popup_gold", "签到成功，获得" + gold + "金币");
        answer.put("popup_button", rule(s, "popup_button"));
        return answer;
    }

    /** Gives a task's gold (the task named by share_id), once a day. */
    static Object shareGold(Request r, Store s) {
        if (user(r, s) == null)
            return StubServer.error("请先登录");
        Map<String, Object> task = null;
        for (Map<String, Object> t : s.list("gold_tasks"))
            if (String.valueOf(t.get("share_id")).equals(r.param("share_id")))
                task = t;
        if (task == null)
            return StubServer.error("任务不存在");
        if (logged(s, r.param("uid"), "task", r.param("share_id"), LocalDate.now()))
            return StubServer.error("今天已经领过这个任务的金币了");
        String gold = (String) task.get("gold");
        credit(s, r.param("uid"), Integer.parseInt(gold), "task", r.param("share_id"), (String) task.get("name"));
        return StubServer.done("任务完成", "gold", gold);
    }

    /** The store's goods by shelf: HOT, NEW and MORE. */
    static Object list(Request r, Store s) {
        Map<String, List<Map<String, Object>>> shelves = new LinkedHashMap<>();
        for (String shelf : new String[]{"HOT", "NEW", "MORE"})
            shelves.put(shelf, new ArrayList<>());
        for (Map<String, Object> goods : s.list("gold_goods"))
            shelves.get(goods.get("shelf")).add(goods(goods));
        return shelves;
    }

    /** The daily gold lottery on opening the store: once a day, a prize drawn from the rules. */
    static Object entry(Request r, Store s) {
        if (user(r, s) == null)
            return StubServer.error("请先登录");
        if (logged(s, r.param("uid"), "entry", null, LocalDate.now())) {
            Map<String, String> answer = StubServer.error("今天已经抽过金币了");
            answer.put("tips", "0");
            return answer;
        }
        @SuppressWarnings("unchecked")
        List<String> prizes = (List<String>) s.map("gold_rules").get("entry_gold");
        String gold = prizes.get(RANDOM.nextInt(prizes.size()));
        credit(s, r.param("uid"), Integer.parseInt(gold), "entry", "", "金币抽奖");
        Map<String, String> answer = StubServer.done("抽中" + gold + "金币", "gold", gold);
        answer.put("tips", "1");
        answer.put("popup_gold", "恭喜你抽中" + gold + "金币");
        answer.put("popup_button", rule(s, "popup_button"));
        return answer;
    }

    /** Whether the user may exchange the goods: the cost and the balance after, or why not. */
    static Object checkOrder(Request r, Store s) {
        Map<String, String> refusal = refusal(r, s);
        if (refusal != null)
            return refusal;
        Map<String, Object> user = user(r, s);
        Map<String, Object> goods = s.find("gold_goods", "id", r.param("id"));
        Map<String, String> answer = StubServer.done("可以兑换");
        answer.put("after_gold", (String) goods.get("gold"));
        answer.put("later_gold", String.valueOf(gold(user) - cost(goods)));
        return answer;
    }

    /** Exchanges the goods: its gold is taken and the order kept with the delivery address. */
    static Object order(Request r, Store s) {
        Map<String, String> refusal = refusal(r, s);
        if (refusal != null)
            return refusal;
        Map<String, Object> user = user(r, s);
        Map<String, Object> goods = s.find("gold_goods", "id", r.param("id"));
        credit(s, r.param("uid"), -cost(goods), "exchange", r.param("id"), "兑换" + goods.get("name"));
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("uid", r.param("uid"));
        order.put("goods_id", r.param("id"));
        order.put("date", LocalDate.now().toString());
        order.put("address", user.get("address"));
        s.add("gold_orders", order);
        Map<String, String> answer = StubServer.done("兑换成功", "gold", (String) user.get("gold"));
        answer.put("round_gold", rule(s, "share_gold"));
        return answer;
    }

    static Object myGold(Request r, Store s) {
        Map<String, Object> user = user(r, s);
        if (user == null)
            return StubServer.error("请先登录");
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("gold", (String) user.get("gold"));
        answer.put("buyCount", String.valueOf(buyable(s, user).size()));
        answer.put("historyCount", String.valueOf(bought(s, r.param("uid")).size()));
        return answer;
    }

    /** A recharge code adds its gold once; a wrong or used code is refused. */
    static Object charge(Request r, Store s) {
        if (user(r, s) == null)
            return StubServer.error("请先登录");
        Map<String, Object> code = s.find("gold_codes", "code", r.param("code"));
        if (code == null)
            return StubServer.error("充值码无效");
        if (!"".equals(code.get("used_by")))
            return StubServer.error("该充值码已被使用");
        code.put("used_by", r.param("uid"));
        String gold = (String) code.get("gold");
        credit(s, r.param("uid"), Integer.parseInt(gold), "charge", r.param("code"), "充值码充值");
        return StubServer.done("充值成功", "gold", gold);
    }

    /** The user's gold and ledger, by date, newest first. */
    static Object detail(Request r, Store s) {
        Map<String, Object> user = user(r, s);
        TreeMap<String, List<Map<String, Object>>> days = new TreeMap<>();
        List<Map<String, Object>> log = s.list("gold_log");
        for (int i = log.size() - 1; i >= 0; i--) {
            Map<String, Object> entry = log.get(i);
            if (!entry.get("uid").equals(r.param("uid")))
                continue;
            int value = Integer.parseInt((String) entry.get("value"));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("title", entry.get("title"));
            item.put("type", value > 0 ? 1 : -1);
            item.put("value", value);
            days.computeIfAbsent((String) entry.get("date"), k -> new ArrayList<>()).add(item);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> day : days.descendingMap().entrySet())
            list.add(Map.of("date", day.getKey(), "list", day.getValue()));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("gold", user == null ? "" : user.get("gold"));
        answer.put("list", list);
        return answer;
    }

    /** The page on how gold is earned and spent. */
    static Object help(Request r, Store s) {
        StringBuilder page = new StringBuilder("<html><body><h3>金币说明</h3>");
        for (Object line : (List<?>) s.map("gold_rules").get("help"))
            page.append("<p>").append(line).append("</p>");
        return page.append("</body></html>").toString();
    }

    /** The page a shared exchange links to. */
    static Object goodsPage(Request r, Store s) {
        Map<String, Object> goods = s.find("gold_goods", "id", r.param("id"));
        if (goods == null)
            return new StubServer.Reply(404, null, "<html><body>礼品不存在</body></html>");
        return "<html><body><h3>我在西瓜折扣用金币兑换了" + goods.get("name") + "</h3><img src=\"" + goods.get("pic")
                + "\"/></body></html>";
    }

    /** Why the user may not have the goods id (status 0 profile, 1 address, 2 gold, -1 gone), or null. */
    private static Map<String, String> refusal(Request r, Store s) {
        Map<String, Object> user = user(r, s);
        if (user == null)
            return StubServer.error("请先登录");
        Map<String, Object> goods = s.find("gold_goods", "id", r.param("id"));
        String status;
        String msg;
        String label = "知道了";
        if (goods == null) {
            status = "-1";
            msg = "该礼品已下架";
        } else if (StubServer.blank(user.get("nickname")) || StubServer.blank(user.get("gender")) || StubServer.blank(user.get("birthday"))) {
            status = "0";
            msg = "兑换礼品前请先完善个人资料";
            label = "去完善";
        } else if (!(user.get("address") instanceof Map) || ((Map<?, ?>) user.get("address")).isEmpty()) {
            status = "1";
            msg = "兑换礼品前请先填写收货地址";
            label = "去填写";
        } else if (gold(user) < cost(goods)) {
            status = "2";
            msg = "金币不足";
            label = "去赚金币";
        } else {
            return null;
        }
        Map<String, String> answer = StubServer.error(msg);
        answer.put("status", status);
        answer.put("label", label);
        if (status.equals("2"))
            answer.put("gold", String.valueOf(cost(goods) - gold(user)));
        return answer;
    }

    /** The goods the user has gold enough for. */
    private static List<Map<String, Object>> buyable(Store s, Map<String, Object> user) {
        List<Map<String, Object>> goods = new ArrayList<>();
        for (Map<String, Object> g : s.list("gold_goods"))
            if (user != null && cost(g) <= gold(user))
                goods.add(goods(g));
        return goods;
    }

    /** The goods the user exchanged, newest first. */
    private static List<Map<String, Object>> bought(Store s, String uid) {
        List<Map<String, Object>> goods = new ArrayList<>();
        for (Map<String, Object> order : s.list("gold_orders"))
            if (order.get("uid").equals(uid))
                goods.add(0, goods(s.find("gold_goods", "id", (String) order.get("goods_id"))));
        return goods;
    }

    private static Map<String, Object> goods(Map<String, Object> record) {
        Map<String, Object> goods = new LinkedHashMap<>();
        for (String key : new String[]{"id", "name", "pic", "gold", "price"})
            goods.put(key, record.get(key));
        return goods;
    }

    private static boolean logged(Store s, String uid, String kind, String ref, LocalDate day) {
        for (Map<String, Object> entry : s.list("gold_log"))
            if (entry.get("uid").equals(uid) && entry.get("kind").equals(kind) && entry.get("date").equals(day.toString())
                    && (ref == null || ref.equals(entry.get("ref"))))
                return true;
        return false;
    }

    @SuppressWarnings("unchecked")
    private static String signGold(Store s, LocalDate day) {
        return ((List<String>) s.map("gold_rules").get("sign_gold")).get(day.getDayOfWeek().getValue() - 1);
    }

    private static String rule(Store s, String name) {
        return (String) s.map("gold_rules").get(name);
    }

    private static Map<String, Object> user(Request r, Store s) {
        return s.find("users", "id", r.param("uid"));
    }

    private static int gold(Map<String, Object> user) {
        return Integer.parseInt((String) user.get("gold"));
    }

    private static int cost(Map<String, Object> goods) {
        return Integer.parseInt((String) goods.get("gold"));
    }
}
