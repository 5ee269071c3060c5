package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The start path: common data, crash reports, profile and message ids, ads, the Market home feed. */
final class StartApi {
    static final int PAGE_SIZE = 4;

    static void register(StubServer server) {
        server.on("API", "Initial", StartApi::initial);
        server.on("API", "Parameters", (r, s) -> s.map("parameters"));
        server.on("IssueLog", "Error", StartApi::issue);
        server.on("PUsers", "Profile", StartApi::profile);
        server.on("PNotify", "Ids", StartApi::messageIds);
        server.on("AdPush", "Popup", StartApi::popup);
        server.on("AdPush", "Rotator", StartApi::rotator);
        server.on("AdPush", "Click", (r, s) -> click(s.find("ads", "ad_id", r.param("ad_id")), "广告不存在"));
        server.on("MSales", "SubjectClick", (r, s) -> click(s.find("subjects", "id", r.param("sid")), "专题不存在"));
        server.on("MSales", "OnSale", StartApi::onSale);
        server.on("MSales", "Catalog", StartApi::catalogs);
        server.on("MSales", "Subject", (r, s) -> Map.of("ITEMS", s.list("subjects")));
    }

    /** The tabs that were sent and are on, the release of this app if any, parameters and push keys. */
    static Object initial(Request r, Store s) {
        List<String> taber = new ArrayList<>();
        for (String tab : String.valueOf(r.param("tabs")).split(",")) {
            Map<String, Object> known = s.find("tabs", "name", tab.trim());
            if (known != null && "1".equals(known.get("on")))
                taber.add(tab.trim());
        }
        Map<String, Object> update = new LinkedHashMap<>();
        Map<String, Object> release = s.find("releases", "app_name", r.param("app_name"));
        if (release != null) {
            update.put("release_note", release.get("release_note"));
            update.put("url", release.get("url"));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Taber", taber);
        answer.put("CheckUpdate", update);
        answer.put("OnlineParameters", s.map("parameters"));
        answer.put("Push", s.map("push"));
        return answer;
    }

    static Object issue(Request r, Store s) {
        Map<String, Object> crash = new LinkedHashMap<>();
        for (String key : new String[]{"issue_name", "issue_reason", "message", "device_id", "app_name"})
            crash.put(key, r.param(key));
        s.add("crashes", crash);
        return Map.of("result", "1");
    }

    static Object profile(Request r, Store s) {
        String uid = r.param("uid");
        Map<String, Object> user = s.find("users", "id", uid);
        if (user == null)
            return StubServer.error("用户不存在");
        Map<String, Object> info = new LinkedHashMap<>(user);
        info.remove("password");
        info.put("favor_count", String.valueOf(count(s.list("favors"), uid)));
        info.put("history_count", String.valueOf(count(s.list("history"), uid)));
        return info;
    }

    /** The ids of the system messages (no uid) and of the user's own. */
    static Object messageIds(Request r, Store s) {
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> message : s.list("messages"))
            if (message.get("uid").equals(r.param("uid")) || "".equals(message.get("uid")))
                ids.add((String) message.get("id"));
        return ids;
    }

    static Object popup(Request r, Store s) {
        List<Map<String, Object>> ads = ads(s, "popup");
        return ads.isEmpty() ? Map.of() : ads.get(0);
    }

    static Object rotator(Request r, Store s) {
        return Map.of("list", ads(s, "rotator"));
    }

    /** Counts the click on an ad or a subject and sends the client on to its link. */
    static Object click(Map<String, Object> target, String missing) {
        if (target == null)
            return new StubServer.Reply(404, null, StubServer.error(missing));
        target.put("clicks", String.valueOf(Integer.parseInt((String) target.get("clicks")) + 1));
        return StubServer.redirect((String) target.get("link"));
    }

    /** One page of the goods on sale, of one catalog if it is given, each marked if the user keeps it. */
    static Object onSale(Request r, Store s) {
        int index = Integer.parseInt(r.param("index"));
        String catalog = r.param("catalog");
        List<Map<String, Object>> goods = new ArrayList<>();
        for (Map<String, Object> good : s.list("goods"))
            if (catalog == null || catalog.isEmpty() || catalog.equals(good.get("catalog")))
                goods.add(good);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> good : goods.subList(Math.min(index * PAGE_SIZE, goods.size()),
                Math.min((index + 1) * PAGE_SIZE, goods.size()))) {
            Map<String, Object> item = new LinkedHashMap<>(good);
            item.put("is_favor", MarketApi.kept(s, "favors", r.param("uid"), good) ? "1" : "0");
            items.add(item);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ITEMS", items);
        // the client takes a page only when next_index is one past it; an empty page ends the paging
        answer.put("next_index", items.isEmpty() ? index : index + 1);
        answer.put("layout", s.map("layout"));
        return answer;
    }

    /** The catalogs shown on the Market home. */
    static Object catalogs(Request r, Store s) {
        List<Map<String, Object>> home = new ArrayList<>();
        for (Map<String, Object> catalog : s.list("catalogs"))
            if ("1".equals(catalog.get("home")))
                home.add(catalog);
        return Map.of("ITEMS", home);
    }

    private static List<Map<String, Object>> ads(Store s, String place) {
        List<Map<String, Object>> ads = new ArrayList<>();
        for (Map<String, Object> ad : s.list("ads"))
            if (place.equals(ad.get("place")))
                ads.add(Map.of("ad_id", ad.get("ad_id"), "img_url", ad.get("img_url")));
        return ads;
    }

    private static int count(List<Map<String, Object>> records, String uid) {
        int n = 0;
        for (Map<String, Object> record : records)
            if (record.get("uid").equals(uid))
                n++;
        return n;
    }
}
