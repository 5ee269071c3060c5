package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The user tab: menu, profile changes, avatar, address, messages, feedback, sign-in. */
final class UserApi {
    static final int PAGE_SIZE = 10;
    static final String HOST = "http://api.shop.example/";

    static void register(StubServer server) {
        server.on("PUsers", "Menu", UserApi::menu);
        server.on("PUsers", "Page", (r, s) -> page(s.find("pages", "name", r.param("name"))));
        server.on("PNotify", "Index", UserApi::messages);
        server.on("PNotify", "Show", (r, s) -> page(s.find("messages", "id", r.param("id"))));
        server.on("PNotify", "Clear", UserApi::clearMessages);
        server.on("PFeedback", "PostTopic", UserApi::postTopic);
        server.on("PFeedback", "Topics", UserApi::topics);
        server.on("PFeedback", "Detail", UserApi::detail);
        server.on("PFeedback", "Reply", UserApi::replies);
        server.on("PFeedback", "PostReply", UserApi::postReply);
        server.on("PFeedback", "RemoveTopic", (r, s) -> remove(r, s, "feedbacks", r.param("tid")));
        server.on("PFeedback", "RemoveReply", (r, s) -> remove(r, s, "feedback_replies", r.param("rid")));
    }

    /** The menu's entries in groups, in the order of their first entry. */
    static Object menu(Request r, Store s) {
        Map<Object, List<Map<String, Object>>> groups = new LinkedHashMap<>();
        for (Map<String, Object> entry : s.list("usermenu")) {
            Map<String, Object> item = new LinkedHashMap<>(entry);
            groups.computeIfAbsent(item.remove("group"), k -> new ArrayList<>()).add(item);
        }
        return new ArrayList<>(groups.values());
    }

    /** A record with a title and a body (or content) as a page. */
    static Object page(Map<String, Object> record) {
        if (record == null)
            return new StubServer.Reply(404, null, "<html><body>页面不存在</body></html>");
        Object body = record.containsKey("body") ? record.get("body") : record.get("content");
        return "<html><head><title>" + record.get("title") + "</title></head><body><h3>" + record.get("title")
                + "</h3><p>" + body + "</p></body></html>";
    }

    /** All system messages, one page of the user's own; the page index moves on even when it is empty. */
    static Object messages(Request r, Store s) {
        int index = Integer.parseInt(r.param("index"));
        List<Map<String, Object>> system = new ArrayList<>();
        List<Map<String, Object>> personal = new ArrayList<>();
        for (Map<String, Object> message : s.list("messages")) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", message.get("id"));
            item.put("title", message.get("title"));
            item.put("url", HOST + "index.php?Controller=PNotify&action=Show&id=" + message.get("id"));
            if ("".equals(message.get("uid")))
                system.add(item);
            else if (message.get("uid").equals(r.param("uid")))
                personal.add(item);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ITEMS_SYS", system);
        answer.put("ITEMS_USER", page(personal, index, PAGE_SIZE));
        answer.put("next_index", index + 1);
        return answer;
    }

    /** Deletes the user's own messages; system messages stay. */
    static Object clearMessages(Request r, Store s) {
        if (s.find("users", "id", r.param("uid")) == null)
            return StubServer.error("请先登录");
        s.list("messages").removeIf(message -> message.get("uid").equals(r.param("uid")));
        return StubServer.done("删除成功");
    }

    static Object postTopic(Request r, Store s) {
        Map<String, Object> author = author(s, r.param("uid"));
        if (author == null)
            return StubServer.error("请先登录");
        if (r.param("content") == null || r.param("content").trim().isEmpty())
            return StubServer.error("反馈内容不能为空");
        Map<String, Object> topic = post(r, author);
        topic.put("title", "");
        s.add("feedbacks", topic);
        if (r.file("file") != null)
            topic.put("pic_url", StubServer.upload(s, "feedback" + topic.get("id"), r.file("file")));
        return StubServer.done("反馈成功");
    }

    /** The user's feedback, newest first. */
    static Object topics(Request r, Store s) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> topic : s.list("feedbacks"))
            if (topic.get("uid").equals(r.param("uid")))
                items.add(topic);
        Collections.reverse(items);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ITEMS", items);
        answer.put("next_index", 1);
        return answer;
    }

    static Object detail(Request r, Store s) {
        Map<String, Object> topic = s.find("feedbacks", "id", r.param("tid"));
        if (topic == null)
            return StubServer.error("反馈不存在");
        Map<String, Object> answer = new LinkedHashMap<>(topic);
        answer.put("allow_remove", topic.get("uid").equals(r.param("uid")) ? "1" : "0");
        return answer;
    }

    /** A feedback's replies, oldest first, all on the page the detail asks for (it asks for no other). */
    static Object replies(Request r, Store s) {
        int index = Integer.parseInt(r.param("index"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> reply : s.list("feedback_replies"))
            if (reply.get("tid").equals(r.param("tid")))
                items.add(reply);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ITEMS", page(items, index, items.size()));
        answer.put("next_index", index + 1);
        return answer;
    }

    static Object postReply(Request r, Store s) {
        Map<String, Object> author = author(s, r.param("uid"));
        if (author == null)
            return StubServer.error("请先登录");
        if (s.find("feedbacks", "id", r.param("tid")) == null)
            return StubServer.error("反馈不存在");
        if (r.param("content") == null || r.param("content").trim().isEmpty())
            return StubServer.error("回复内容不能为空");
        Map<String, Object> reply = post(r, author);
        reply.put("tid", r.param("tid"));
        s.add("feedback_replies", reply);
        return StubServer.done("回复成功");
    }

    /** Removes the user's own feedback (with its replies) or reply. */
    static Object remove(Request r, Store s, String section, String id) {
        Map<String, Object> record = s.find(section, "id", id);
        if (record == null || !record.get("uid").equals(r.param("uid")))
            return StubServer.error("不能删除");
        s.list(section).remove(record);
        if (section.equals("feedbacks"))
            s.list("feedback_replies").removeIf(reply -> reply.get("tid").equals(id));
        return StubServer.done("删除成功");
    }

    /** A new feedback or reply of the author, with the request's content, stamped now. */
    private static Map<String, Object> post(Request r, Map<String, Object> author) {
        Map<String, Object> post = new LinkedHashMap<>();
        post.put("uid", r.param("uid"));
        post.put("content", r.param("content"));
        post.put("display_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        post.put("users", author);
        return post;
    }

    /** The name and avatar of a known user, or null. */
    private static Map<String, Object> author(Store s, String uid) {
        Map<String, Object> user = s.find("users", "id", uid);
        if (user == null)
            return null;
        Map<String, Object> author = new LinkedHashMap<>();
        author.put("nickname", user.get("nickname"));
        author.put("avator", user.get("avator"));
        return author;
    }

    private static <T> List<T> page(List<T> items, int index, int size) {
        return items.subList(Math.min(index * size, items.size()), Math.min((index + 1) * size, items.size()));
    }
}
