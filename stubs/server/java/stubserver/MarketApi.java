/*
 * Answers the market requests of a shopping app from the in-memory Store, once register has bound
 * each controller and action pair to a handler on the StubServer. Handlers read request parameters
 * and read or change named Store lists: goods, catalogs and users are looked up, while history,
 * favors, traces and shares gain or lose records. History and favourite records pair a uid with a
 * good's id, and opening a good drops any older history record for that user and good before
 * appending a new one. Paging reverses these lists, so the latest record comes first. The goods
 * detail and Special handlers return HTML strings, and the others return maps or StubServer
 * replies.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Market: all catalogs, goods details, favourites and browsing history, the Special page, shares. */
final class MarketApi {
    static final String SHOP = "http://api.shop.example/index.php";

    static void register(StubServer server) {
        server.on("MSales", "CatalogDetail", MarketApi::catalogDetail);
        server.on("Mobile", "SDetail", MarketApi::detail);
        server.on("API", "DetailTrace", MarketApi::trace);
        server.on("PFavor", "Save", MarketApi::saveFavor);
        server.on("PFavor", "Remove", MarketApi::removeFavor);
        server.on("PFavor", "Index", (r, s) -> page(r, s, "favors"));
        server.on("PHistory", "Index", (r, s) -> page(r, s, "history"));
        server.on("PHistory", "Clear", MarketApi::clearHistory);
        server.on("PMobile", "Special", MarketApi::special);
        server.on("Share", "Click", MarketApi::shareClick);
        server.on("Share", "Callback", MarketApi::shareCallback);
    }

    /** Every catalog, with the fields the category grid reads. */
    static Object catalogDetail(Request r, Store s) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> catalog : s.list("catalogs")) {
            Map<String, Object> item = new LinkedHashMap<>();
            for (String key : new String[]{"id", "name", "icon", "type"})
                item.put(key, catalog.get(key));
            items.add(item);
        }
        return Map.of("ITEMS", items);
    }

    /** The goods page: the good, then more goods of the catalog it was opened from; a known user's visit goes to the history. */
    static Object detail(Request r, Store s) {
        Map<String, Object> good = s.find("goods", "num_iid", r.param("num_iid"));
        if (good == null)
            return new StubServer.Reply(404, null, "<html><body><p>商品不存在</p></body></html>");
        String uid = r.param("uid");
        if (s.find("users", "id", uid) != null) {
            s.list("history").removeIf(h -> uid.equals(h.get("uid")) && good.get("id").equals(h.get("good_id")));
            s.add("history", record(uid, good));
        }
        String catalog = r.param("catalog") == null || r.param("catalog").isEmpty()
                ? (String) good.get("catalog") : r.param("catalog");
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(good.get("title")).append("</title></head><body>")
                .append("<img src=\"http://").append(good.get("pic_url")).append("org.jpg\" width=\"100%\">")
                .append("<h1>").append(good.get("title")).append("</h1><p>￥").append(good.get("price"))
                .append(" <del>￥").append(good.get("org_price")).append("</del> ").append(good.get("discount")).append("折")
                .append("1".equals(good.get("baoyou")) ? " 包邮" : "").append("</p><h2>同类好货</h2><ul>");
        for (Map<String, Object> other : s.list("goods"))
            if (catalog.equals(other.get("catalog")) && other != good)
                html.append("<li><a href=\"").append(SHOP).append("?Controller=Mobile&action=SDetail&iswap=1&num_iid=")
                        .append(other.get("num_iid")).append("&catalog=").append(catalog).append("\">")
                        .append(other.get("title")).append("</a></li>");
        return html.append("</ul></body></html>").toString();
    }

    /** Records a link followed from a goods page. */
    static Object trace(Request r, Store s) {
        Map<String, Object> trace = new LinkedHashMap<>();
        trace.put("uid", r.param("uid"));
        trace.put("num_iid", r.param("num_iid"));
        trace.put("url", new String(Base64.getDecoder().decode(r.param("data")), StandardCharsets.UTF_8));
        s.add("traces", trace);
        return Map.of("result", "1");
    }

    static Object saveFavor(Request r, Store s) {
        String uid = r.param("uid");
        Map<String, Object> good = s.find("goods", "id", r.param("id"));
        if (s.find("users", "id", uid) == null)
            return StubServer.error("请先登录");
        if (good == null)
            return StubServer.error("商品不存在");
        if (!kept(s, "favors", uid, good))
            s.add("favors", record(uid, good));
        return StubServer.done("收藏成功");
    }

    static Object removeFavor(Request r, Store s) {
        String uid = r.param("uid");
        if (s.find("users", "id", uid) == null)
            return StubServer.error("请先登录");
        s.list("favors").removeIf(f -> uid.equals(f.get("uid")) && r.param("id").equals(f.get("good_id")));
        return StubServer.done("已取消收藏");
    }

    static Object clearHistory(Request r, Store s) {
        String uid = r.param("uid");
        if (s.find("users", "id", uid) == null)
            return StubServer.error("请先登录");
        s.list("history").removeIf(h -> uid.equals(h.get("uid")));
        return StubServer.done("浏览记录已清空");
    }

    /** One page of the user's favourites or history, the latest first, each good marked if the user keeps it. */
    static Object page(Request r, Store s, String section) {
        String uid = r.param("uid");
        int index = Integer.parseInt(r.param("index"));
        List<Map<String, Object>> goods = new ArrayList<>();
        for (Map<String, Object> record : s.list(section))
            if (record.get("uid").equals(uid))
                goods.add(s.find("goods", "id", (String) record.get("good_id")));
        Collections.reverse(goods);
        int size = StartApi.PAGE_SIZE;
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> good : goods.subList(Math.min(index * size, goods.size()), Math.min((index + 1) * size, goods.size()))) {
            Map<String, Object> item = new LinkedHashMap<>(good);
            item.put("is_favor", kept(s, "favors", uid, good) ? "1" : "0");
            items.add(item);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ITEMS", items);
        answer.put("next_index", items.isEmpty() ? index : index + 1);
        return answer;
    }

    /** The Special tab's page: one link per entry of the specials section. */
    static Object special(Request r, Store s) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>专题</title></head><body>");
        for (Map<String, Object> special : s.list("specials"))
            // single quotes: the app's links carry JSON
            html.append("<p><a href='").append(special.get("link")).append("'><img src=\"").append(special.get("pic"))
                    .append("\" width=\"100%\"><br>").append(special.get("title")).append("</a></p>");
        return html.append("</body></html>").toString();
    }

    static Object shareClick(Request r, Store s) {
        Map<String, Object> share = new LinkedHashMap<>();
        for (String key : new String[]{"uid", "device_id", "share_key", "share_url", "share_mode"})
            share.put(key, r.param(key));
        share.put("completed", "0");
        s.add("shares", share);
        return Map.of("result", "1");
    }

    /** Marks the device's latest share of that link and mode as completed. */
    static Object shareCallback(Request r, Store s) {
        List<Map<String, Object>> shares = s.list("shares");
        for (int i = shares.size() - 1; i >= 0; i--) {
            Map<String, Object> share = shares.get(i);
            if ("0".equals(share.get("completed")) && Objects.equals(r.param("device_id"), share.get("device_id"))
                    && Objects.equals(r.param("share_url"), share.get("share_url"))
                    && Objects.equals(r.param("share_mode"), share.get("share_mode"))) {
                share.put("completed", "1");
                return Map.of("result", "1");
            }
        }
        return StubServer.error("没有这次分享");
    }

    private static Map<String, Object> record(String uid, Map<String, Object> good) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("uid", uid);
        record.put("good_id", good.get("id"));
        return record;
    }

    static boolean kept(Store s, String section, String uid, Map<String, Object> good) {
        for (Map<String, Object> record : s.list(section))
            if (record.get("uid").equals(uid) && record.get("good_id").equals(good.get("id")))
                return true;
        return false;
    }
}
