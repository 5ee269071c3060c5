package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Community (PForum): topics and their replies. A topic record holds id, uid, bid (board, "0" when
 * none is sent, none for a winner show), title, content, pic_url, display_time, res_type and res_id; a winner show is a
 * topic with res_type "Y" and res_id the lottery item's id. A reply holds id, tid, uid, content and
 * display_time. Both are answered with users {nickname, avator} of their author and allow_remove
 * "1" for the asking user's own.
 */
final class CommunityApi {
    static final int PAGE_SIZE = 10;

    static void register(StubServer server) {
        server.on("PForum", "Topics", CommunityApi::topics);
        server.on("PForum", "MyTopics", CommunityApi::myTopics);
        server.on("PForum", "MyJoinTopics", CommunityApi::myJoinTopics);
        server.on("PForum", "Detail", CommunityApi::detail);
        server.on("PForum", "Reply", CommunityApi::replies);
        server.on("PForum", "PostTopic", CommunityApi::postTopic);
        server.on("PForum", "PostReply", CommunityApi::postReply);
        server.on("PForum", "RemoveTopic", CommunityApi::removeTopic);
        server.on("PForum", "RemoveReply", CommunityApi::removeReply);
        server.on("PForum", "ResTopics", (r, s) -> resTopics(r, s, r.param("res_type"), r.param("res_id")));
        server.on("PForum", "Peacock", (r, s) -> resTopics(r, s, "Y", null));
    }

    /** One page of a board's topics, newest first. */
    static Object topics(Request r, Store s) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> topic : s.list("topics"))
            if (board(r.param("bid")).equals(topic.get("bid")))
                found.add(0, topic);
        return page(r, s, found);
    }

    /** The user's own topics, newest first. */
    static Object myTopics(Request r, Store s) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> topic : s.list("topics"))
            if (topic.get("uid").equals(r.param("uid")))
                found.add(0, topic);
        return page(r, s, found);
    }

    /** The topics the user replied to, newest first. */
    static Object myJoinTopics(Request r, Store s) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> topic : s.list("topics"))
            for (Map<String, Object> reply : s.list("replies"))
                if (reply.get("tid").equals(topic.get("id")) && reply.get("uid").equals(r.param("uid"))) {
                    found.add(0, topic);
                    break;
                }
        return page(r, s, found);
    }

    /**
     * One page of the topics about one thing of a kind (res_id null: about any), newest first; the
     * winner shows (res_type "Y", the show square's Peacock) come with their lottery item as product.
     * As the lottery's pages, next_index is one past the page also past the end, where the winner
     * show list stops asking for more only when next_index is not the page it asked for.
     */
    @SuppressWarnings("unchecked")
    static Object resTopics(Request r, Store s, String resType, String resId) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> topic : s.list("topics"))
            if (topic.get("res_type").equals(resType) && (resId == null || topic.get("res_id").equals(resId)))
                found.add(0, topic);
        Map<String, Object> answer = page(r, s, found);
        answer.put("next_index", Integer.parseInt(r.param("index")) + 1);
        if ("Y".equals(resType))
            for (Map<String, Object> show : (List<Map<String, Object>>) answer.get("ITEMS")) {
                Map<String, Object> item = LotteryApi.item(s, (String) show.get("res_id"));
                if (item != null)
                    show.put("product", LotteryApi.product(s, item, null));
            }
        return answer;
    }

    static Object detail(Request r, Store s) {
        Map<String, Object> topic = s.find("topics", "id", r.param("tid"));
        return topic == null ? StubServer.error("话题不存在") : view(r, s, topic);
    }

    /** One page of a topic's replies, oldest first. */
    static Object replies(Request r, Store s) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> reply : s.list("replies"))
            if (reply.get("tid").equals(r.param("tid")))
                found.add(reply);
        return page(r, s, found);
    }

    /** A topic of the community or a winner show, with the picture sent as part "file" if any. */
    static Object postTopic(Request r, Store s) {
        if (s.find("users", "id", r.param("uid")) == null)
            return StubServer.error("请先登录");
        if (StubServer.blank(r.param("title")) || StubServer.blank(r.param("content")))
            return StubServer.error("标题和内容不能为空");
        Map<String, Object> topic = new LinkedHashMap<>();
        for (String key : new String[]{"uid", "title", "content", "res_type", "res_id"})
            topic.put(key, r.param(key) == null ? "" : r.param(key));
        topic.put("bid", StubServer.blank(r.param("res_type")) ? board(r.param("bid")) : ""); // a winner show is on no board
        topic.put("display_time", now());
        s.add("topics", topic);
        topic.put("pic_url", r.file("file") == null ? "" : StubServer.upload(s, "topic" + topic.get("id"), r.file("file")));
        return StubServer.done("发表成功");
    }

    /** A reply, sent plain or multipart (the winner shows sign it, and name the uid themselves). */
    static Object postReply(Request r, Store s) {
        if (s.find("users", "id", r.param("uid")) == null)
            return StubServer.error("请先登录");
        if (s.find("topics", "id", r.param("tid")) == null)
            return StubServer.error("话题不存在");
        if (StubServer.blank(r.param("content")))
            return StubServer.error("回复内容不能为空");
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("tid", r.param("tid"));
        reply.put("uid", r.param("uid"));
        reply.put("content", r.param("content"));
        reply.put("display_time", now());
        s.add("replies", reply);
        return StubServer.done("回复成功");
    }

    /** Removes the user's own topic with its replies. */
    static Object removeTopic(Request r, Store s) {
        Map<String, Object> topic = s.find("topics", "id", r.param("tid"));
        if (topic == null || !topic.get("uid").equals(r.param("uid")))
            return StubServer.error("不能删除该话题");
        s.list("topics").remove(topic);
        s.list("replies").removeIf(reply -> reply.get("tid").equals(topic.get("id")));
        return StubServer.done("删除成功");
    }

    static Object removeReply(Request r, Store s) {
        Map<String, Object> reply = s.find("replies", "id", r.param("rid"));
        if (reply == null || !reply.get("uid").equals(r.param("uid")))
            return StubServer.error("不能删除该回复");
        s.list("replies").remove(reply);
        return StubServer.done("删除成功");
    }

    /** Page index of the records, each with its author; next_index is one past a non-empty page. */
    private static Map<String, Object> page(Request r, Store s, List<Map<String, Object>> records) {
        int index = Integer.parseInt(r.param("index"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> record : records.subList(Math.min(index * PAGE_SIZE, records.size()),
                Math.min((index + 1) * PAGE_SIZE, records.size())))
            items.add(view(r, s, record));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ITEMS", items);
        answer.put("next_index", items.isEmpty() ? index : index + 1);
        return answer;
    }

    private static Map<String, Object> view(Request r, Store s, Map<String, Object> record) {
        Map<String, Object> author = s.find("users", "id", (String) record.get("uid"));
        Map<String, Object> users = new LinkedHashMap<>();
        users.put("nickname", author == null ? "" : author.get("nickname"));
        users.put("avator", author == null ? "" : author.get("avator"));
        Map<String, Object> view = new LinkedHashMap<>(record);
        view.put("users", users);
        view.put("allow_remove", record.get("uid").equals(r.param("uid")) ? "1" : "0");
        return view;
    }

    private static String board(String bid) {
        return StubServer.blank(bid) ? "0" : bid;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
