/*
 * Serves the account actions of the stub server's PUsers and PMobile controllers: register binds
 * each action to a handler, and every handler reads the request's parameters and reads or changes
 * the users, codes and other lists in the shared Store. Phone codes link the handlers: sendCode
 * keeps one code per phone and purpose in "codes", and reset or verifyPhone later consumes it
 * through useCode. Answers are built with StubServer.error and StubServer.done, or are plain maps
 * and lists from the store.
 */
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Accounts: register, log in, passwords, phone verification, profile, avatar and delivery address. */
final class AccountApi {
    /**
     * Sent back as "wait" with every code that sendCode issues.
     */
    static final String CODE_WAIT = "60";
    /**
     * Gold credited once, on the first complete profile.
     */
    static final int PROFILE_GOLD = 20;
    /**
     * Required address fields, checked in this order by saveAddress; the first empty one stops the
     * save.
     */
    static final String[] ADDRESS = {"name", "cellphone", "zipcode", "province", "city", "district", "detail"};
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Binds each controller and action pair to its handler; Address answers an empty map for a
     * user who has no saved address.
     */
    static void register(StubServer server) {
        server.on("PUsers", "Login", AccountApi::login);
        server.on("PUsers", "Register", AccountApi::register);
        server.on("PUsers", "Guide", AccountApi::guide);
        server.on("PUsers", "ResetCode", (r, s) -> sendCode(r, s, "reset", true));
        server.on("PUsers", "Reset", AccountApi::reset);
        server.on("PUsers", "UpdatePassword", AccountApi::updatePassword);
        // Unsigned requests get the shared signature error before any code is issued.
        server.on("PUsers", "VerifyCode", (r, s) -> r.signed() ? sendCode(r, s, "verify", false) : unsigned());
        server.on("PUsers", "VerifyPhone", AccountApi::verifyPhone);
        server.on("PUsers", "UpdateProfile", AccountApi::updateProfile);
        server.on("PUsers", "UpdateAvator", AccountApi::updateAvator);
        server.on("PUsers", "Address", (r, s) -> {
            Map<String, Object> user = s.find("users", "id", r.param("uid"));
            return user == null ? StubServer.error("请先登录") : user.getOrDefault("address", Map.of());
        });
        server.on("PUsers", "SaveAddress", AccountApi::saveAddress);
        server.on("PMobile", "Policy", (r, s) -> s.map("account_pages").get("policy"));
        server.on("PMobile", "Guide", (r, s) -> s.map("account_pages").get("guide"));
    }

    /**
     * Returns the user's id as "uid"; an unknown phone and a wrong password give different errors.
     */
    static Object login(Request r, Store s) {
        Map<String, Object> user = s.find("users", "cellphone", r.param("cellphone"));
        if (user == null)
            return StubServer.error("该手机号尚未注册");
        if (!user.get("password").equals(r.param("password")))
            return StubServer.error("密码错误");
        return StubServer.done("登录成功", "uid", (String) user.get("id"));
    }

    /** A new user; an invite code, if sent, is the cellphone of the user who invited. */
    static Object register(Request r, Store s) {
        String cellphone = r.param("cellphone");
        if (s.find("users", "cellphone", cellphone) != null)
            return StubServer.error("该手机号已注册");
        String invite = r.param("invite_code");
        // A sent code with no matching phone rejects the registration; an absent code skips the
        // inviter.
        Map<String, Object> inviter = invite == null ? null : s.find("users", "cellphone", invite);
        if (invite != null && inviter == null)
            return StubServer.error("邀请码无效");
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("cellphone", cellphone);
        user.put("password", r.param("password"));
        for (String field : new String[]{"nickname", "avator", "gender", "birthday"})
            user.put(field, "");
        user.put("level", "1");
        user.put("gold", "0");
        user.put("balance", "0.00");
        if (inviter != null)
            user.put("inviter", inviter.get("id"));
        // The new user's id comes from the map that s.add returns; the answer carries it as "uid".
        return StubServer.done("注册成功", "uid", (String) s.add("users", user).get("id"));
    }

    /** The guide's buttons, leaving out the steps the user has done. */
    static Object guide(Request r, Store s) {
        Map<String, Object> user = s.find("users", "id", r.param("uid"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> item : s.list("guide"))
            if (user == null || !"1".equals(user.get(item.get("done"))))
                items.add(item);
        return Map.of("ITEMS", items);
    }

    /** Keeps a new code for the phone (no SMS is sent; it waits in "codes"). */
    static Object sendCode(Request r, Store s, String purpose, boolean registered) {
        String cellphone = r.param("cellphone");
        Map<String, Object> owner = s.find("users", "cellphone", cellphone);
        // For reset (registered true) the phone must belong to a user; for verify it must be free
        // or already the caller's own.
        if (registered && owner == null)
            return StubServer.error("该手机号尚未注册");
        if (!registered && owner != null && !owner.get("id").equals(r.param("uid")))
            return StubServer.error("该手机号已被其他账号使用");
        // Drops any earlier code for this phone and purpose, so only the latest one matches.
        s.list("codes").removeIf(c -> cellphone.equals(c.get("cellphone")) && purpose.equals(c.get("purpose")));
        Map<String, Object> code = new LinkedHashMap<>();
        code.put("cellphone", cellphone);
        code.put("purpose", purpose);
        // Pads to six digits, so a draw of 4271 becomes "004271".
        code.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
        s.list("codes").add(code);
        return StubServer.done("验证码已发送", "wait", CODE_WAIT);
    }

    static Object reset(Request r, Store s) {
        Map<String, Object> user = s.find("users", "cellphone", r.param("cellphone"));
        // Short-circuits on an unknown phone, so no code is consumed; both failures give the same
        // error.
        if (user == null || !useCode(s, r.param("cellphone"), "reset", r.param("reset_code")))
            return StubServer.error("验证码错误");
        user.put("password", r.param("password"));
        return StubServer.done("密码已重置，请用新密码登录");
    }

    static Object updatePassword(Request r, Store s) {
        Map<String, Object> user = s.find("users", "id", r.param("uid"));
        if (user == null)
            return StubServer.error("请先登录");
        if (!user.get("password").equals(r.param("old_password")))
            return StubServer.error("原密码错误");
        user.put("password", r.param("new_password"));
        return StubServer.done("密码已修改");
    }

    static Object verifyPhone(Request r, Store s) throws Exception {
        if (!r.signed())
            return unsigned();
        Map<String, Object> user = s.find("users", "id", r.param("uid"));
        if (user == null)
            return StubServer.error("请先登录");
        // Runs only after the signature and user checks pass, so a failed request leaves the code
        // in place.
        if (!useCode(s, r.param("cellphone"), "verify", r.param("verify_code")))
            return StubServer.error("验证码错误");
        user.put("cellphone", r.param("cellphone"));
        user.put("verified", "1");
        return StubServer.done("手机号验证成功");
    }

    /** Saves nickname, gender and birthday; the first complete profile earns gold. */
    static Object updateProfile(Request r, Store s) {
        Map<String, Object> user = s.find("users", "id", r.param("uid"));
        if (user == null)
            return StubServer.error("请先登录");
        boolean complete = true;
        for (String field : new String[]{"nickname", "gender", "birthday"}) {
            // A field that is not sent is saved as empty, which clears it and leaves the profile
            // incomplete.
            String value = r.param(field) == null ? "" : r.param(field);
            user.put(field, value);
            complete &= !value.isEmpty();
        }
        // The profile_done flag keeps a second complete save from earning gold again.
        if (!complete || "1".equals(user.get("profile_done")))
            return StubServer.done("资料已保存");
        user.put("profile_done", "1");
        GoldApi.credit(s, (String) user.get("id"), PROFILE_GOLD, "profile", "", "完善个人资料");
        Map<String, String> answer = StubServer.done("资料已保存", "popup_gold", "完善资料奖励" + PROFILE_GOLD + "金币");
        answer.put("popup_button", "知道了");
        return answer;
    }

    /** Keeps the uploaded picture and points the user's avatar at a new image of the server. */
    static Object updateAvator(Request r, Store s) {
        Map<String, Object> user = s.find("users", "id", r.param("uid"));
        // Reads the uploaded file part named "avator".
        byte[] picture = r.file("avator");
        if (user == null)
            return StubServer.error("请先登录");
        if (picture == null || picture.length == 0)
            return StubServer.error("请选择头像");
        // The name adds the upload count plus one: with two uploads kept, user 3 gets "avatar3_3".
        // The avatar becomes whatever StubServer.upload returns.
        user.put("avator", StubServer.upload(s, "avatar" + user.get("id") + "_" + (s.list("uploads").size() + 1), picture));
        return StubServer.done("头像已更新");
    }

    static Object saveAddress(Request r, Store s) {
        Map<String, Object> user = s.find("users", "id", r.param("uid"));
        if (user == null)
            return StubServer.error("请先登录");
        // Built in full before it is stored, so a failed check leaves the old address untouched.
        Map<String, Object> address = new LinkedHashMap<>();
        for (String field : ADDRESS) {
            String value = r.param(field);
            if (value == null || value.isEmpty())
                return StubServer.error("请填写完整的收货地址");
            address.put(field, value);
        }
        user.put("address", address);
        return StubServer.done("收货地址已保存");
    }

    /** Whether the code matches the one kept for the phone; a matching code is used up. */
    private static boolean useCode(Store s, String cellphone, String purpose, String code) {
        // removeIf reports whether it removed anything, so matching and using up the code happen
        // in one step and the same code fails the second time.
        return s.list("codes").removeIf(c -> c.get("cellphone").equals(cellphone)
                && purpose.equals(c.get("purpose")) && c.get("code").equals(code));
    }

    /**
     * The error answer shared by the handlers that require a signed request.
     */
    static Map<String, String> unsigned() {
        return StubServer.error("签名错误");
    }
}
