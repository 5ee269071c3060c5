package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The points module (points.example): tasks, points, binding and cash. A points user is the device
 * the client names in device_id; its records carry the points user's id as uid.
 */
final class PointsApi {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final String[] BOUND = {"name", "account", "qq"};

    static void register(StubServer server) {
        server.on("Users", "Active", PointsApi::active);
        server.on("Users", "UserInfo", PointsApi::userInfo);
        server.on("Users", "Bind", PointsApi::bind);
        server.on("Advt", "Group", (r, s) -> Map.of("list", s.list("points_groups")));
        server.on("Advt", "GroupClick", PointsApi::groupClick);
        server.on("Advt", "Signin", PointsApi::signIn);
        server.on("Advt", "History", (r, s) -> Map.of("list", mine(r, s, "points_tasks")));
        server.on("Tocash", "Modes", (r, s) -> Map.of("list", s.list("points_modes")));
        server.on("Tocash", "Submit", PointsApi::submit);
        server.on("Tocash", "History", (r, s) -> Map.of("list", mine(r, s, "points_cash")));
        server.on("Mobile", "Introduce", (r, s) -> "<html><body>" + s.map("points_settings").get("introduce") + "</body></html>");
    }

    /** Makes the device a points user on its first call; the client goes on only on the page "1". */
    static Object active(Request r, Store s) {
        if (user(r, s) == null) {
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("device_id", r.param("device_id"));
            for (String key : BOUND)
                user.put(key, "");
            user.put("points", "0");
            user.put("signed", "");
            s.add("points_users", user);
        }
        return "1";
    }

    static Object userInfo(Request r, Store s) {
        Map<String, Object> user = user(r, s);
        if (user == null)
            return StubServer.error("用户未激活");
        Map<String, Object> info = new LinkedHashMap<>();
        for (String key : new String[]{"id", "name", "account", "qq", "points"})
            info.put(key, user.get(key));
        return info;
    }

    /** Binds the Alipay name and account and the QQ number; every one is needed. */
    static Object bind(Request r, Store s) {
        Map<String, Object> user = user(r, s);
        if (user == null)
            return StubServer.error("用户未激活");
        for (String key : BOUND)
            if (StubServer.blank(r.param(key)))
                return StubServer.error("请填写完整的绑定信息");
        for (String key : BOUND)
            user.put(key, r.param(key).trim());
        return Map.of("result", "1");
    }

    /** Counts a click on a task group; the offer wall behind it earns nothing here. */
    static Object groupClick(Request r, Store s) {
        Map<String, Object> user = user(r, s);
        Map<String, Object> group = s.find("points_groups", "id", r.param("id"));
        if (user == null || group == null)
            return StubServer.error("任务不存在");
        Map<String, Object> click = record(user);
        click.put("group_id", group.get("id"));
        s.add("points_clicks", click);
        return Map.of("result", "1");
    }

    /** The day's sign-in, once a day: adds the sign points, keeps it in the task history, answers the total. */
    static Object signIn(Request r, Store s) {
        Map<String, Object> user = user(r, s);
        if (user == null)
            return StubServer.error("用户未激活");
        String today = LocalDate.now().toString();
        if (today.equals(user.get("signed")))
            return StubServer.error("今天已经签到过了");
        String points = (String) s.map("points_settings").get("sign_points");
        user.put("signed", today);
        user.put("points", String.valueOf(Integer.parseInt((String) user.get("points")) + Integer.parseInt(points)));
        Map<String, Object> task = record(user);
        task.put("ad_id", "");
        task.put("ad_name", "每日签到");
        task.put("points", points);
        s.add("points_tasks", task);
        return Map.of("result", "1", "total", user.get("points"));
    }

    /** Takes a mode's points for its cash to the Alipay account given, if the user has enough points. */
    static Object submit(Request r, Store s) {
        Map<String, Object> user = user(r, s);
        Map<String, Object> mode = s.find("points_modes", "id", r.param("mode"));
        if (user == null)
            return answer("0", "用户未激活");
        if (mode == null)
            return answer("0", "请选择提现金额");
        if (StubServer.blank(r.param("name")) || StubServer.blank(r.param("account")))
            return answer("0", "请填写支付宝姓名和账号");
        int points = Integer.parseInt((String) user.get("points"));
        int cost = Integer.parseInt((String) mode.get("points"));
        if (points < cost)
            return answer("0", "积分不足，还差" + (cost - points) + "积分");
        user.put("points", String.valueOf(points - cost));
        Map<String, Object> cash = record(user);
        for (String key : new String[]{"mode", "name", "account"})
            cash.put(key, r.param(key));
        cash.put("money", mode.get("money"));
        cash.put("points", mode.get("points"));
        cash.put("status", "0");
        s.add("points_cash", cash);
        return answer("1", "提现申请已提交，" + mode.get("money") + "元将转入您的支付宝");
    }

    /** The user's records of a history section, newest first. */
    private static List<Map<String, Object>> mine(Request r, Store s, String section) {
        Map<String, Object> user = user(r, s);
        List<Map<String, Object>> records = new ArrayList<>();
        for (Map<String, Object> record : s.list(section))
            if (user != null && user.get("id").equals(record.get("uid")))
                records.add(0, record);
        return records;
    }

    private static Map<String, Object> user(Request r, Store s) {
        return s.find("points_users", "device_id", r.param("device_id"));
    }

    /** A new record of the user, made now. */
    private static Map<String, Object> record(Map<String, Object> user) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("uid", user.get("id"));
        record.put("time", LocalDateTime.now().format(TIME));
        return record;
    }

    private static Map<String, String> answer(String result, String message) {
        return Map.of("result", result, "message", message);
    }
}
