// Stand-in for the vendor's account server (the account SDK's HttpApis), served under /account/ by AppServer.
package com.mobiletool.appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the accounts of data.json's accountServer plus those registered by SMS code, in memory.
 * The *.zte routes check the request's signature (sorted k=v, the app's key, the app id, as
 * RequestDataCodec signs) and send their reply encrypted and signed the way it decodes; the
 * oauth2/, user/ and social/ routes take client_id and an access token and reply in plain JSON.
 */
final class AccountServer {

    static final String[] PATHS = {"profile/check_password.zte", "profile/is_exist.zte",
            "profile/change_password.zte", "profile/user/basic_update.zte", "sms/fetch_code.zte",
            "sms/check_code.zte", "sms/set_info.zte", "third_account/bind_third_account.zte",
            "third_account/login.zte", "third_account/fetch_bind_relation.zte",
            "third_account/unbind_third_account.zte", "oauth2/signin", "oauth2/token",
            "user/profile/more", "user/profile/update", "user/password/update", "social/bind/list",
            "social/bind", "social/unbind"};

    static final int OK = 0;
    static final int BAD_SIGN = 1001;
    static final int BAD_PASSWORD = 1002;
    static final int ACCOUNT_EXISTS = 1003;
    static final int BAD_CODE = 1004;
    static final int BAD_TOKEN = 1005;
    static final int NOT_BOUND = 1006;

    /** username -> account (username, md5 password, nickname, gender, email, bindings by type). */
    private static final Map<String, JsonObject> ACCOUNTS = new HashMap<String, JsonObject>();
    /** mobile + "/" + type -> the last code sent by SMS. */
    private static final Map<String, String> CODES = new HashMap<String, String>();
    /** token_id, access token or oauth code -> username. */
    private static final Map<String, String> TOKENS = new HashMap<String, String>();

    private AccountServer() {
    }

    /** The code last sent by SMS to the mobile for the type (1 register, 0 password reset), or null. */
    static String smsCode(String mobile, int type) {
        synchronized (ACCOUNTS) {
            return CODES.get(mobile + "/" + type);
        }
    }

    static JsonElement handle(JsonObject conf, String path, Map<String, String> q) {
        synchronized (ACCOUNTS) {
            if (ACCOUNTS.isEmpty()) {
                for (JsonElement e : conf.getAsJsonArray("accounts")) {
                    JsonObject a = e.getAsJsonObject().deepCopy();
                    a.addProperty("password", md5(a.get("password").getAsString()));
                    a.add("bindings", new JsonObject());
                    ACCOUNTS.put(a.get("username").getAsString(), a);
                }
            }
            if (!path.endsWith(".zte")) {
                return plain(conf, path, q);
            }
            String appId = q.get("auth_token_id");
            String appKey = appKey(conf, appId);
            if (appKey == null || !sign(q, appKey, appId).equals(q.get("format_data_sign"))) {
                return reply(BAD_SIGN, "bad sign", null);
            }
            return encode(signed(path, q), appId);
        }
    }

    private static JsonObject signed(String path, Map<String, String> q) {
        String mobile = q.get("mobile");
        JsonObject user = ACCOUNTS.get(TOKENS.getOrDefault(q.get("token_id"), ""));
        switch (path) {
            case "profile/check_password.zte": {
                JsonObject a = ACCOUNTS.get(q.get("username"));
                if (a == null || !a.get("password").getAsString().equals(md5(q.get("password")))) {
                    return reply(BAD_PASSWORD, "wrong account or password", null);
                }
                return reply(OK, "ok", login(a));
            }
            case "profile/is_exist.zte":
                return reply(ACCOUNTS.containsKey(q.get("username")) ? ACCOUNT_EXISTS : OK,
                        ACCOUNTS.containsKey(q.get("username")) ? "account exists" : "free", null);
            case "sms/fetch_code.zte": {
                boolean exists = ACCOUNTS.containsKey(mobile);
                if ("1".equals(q.get("type")) && exists) {
                    return reply(ACCOUNT_EXISTS, "account exists", null);
                }
                CODES.put(mobile + "/" + q.get("type"),
                        String.valueOf(100000 + new SecureRandom().nextInt(900000)));
                return reply(OK, "sent", null);
            }
            case "sms/check_code.zte":
                return codeMatches(q) ? reply(OK, "ok", null) : reply(BAD_CODE, "wrong code", null);
            case "sms/set_info.zte": {
                if (!codeMatches(q)) {
                    return reply(BAD_CODE, "wrong code", null);
                }
                CODES.remove(mobile + "/" + q.get("type"));
                JsonObject a = ACCOUNTS.get(mobile);
                if ("1".equals(q.get("type"))) {
                    if (a != null) {
                        return reply(ACCOUNT_EXISTS, "account exists", null);
                    }
                    a = new JsonObject();
                    a.addProperty("username", mobile);
                    a.addProperty("nickname", mobile);
                    a.addProperty("gender", 0);
                    a.addProperty("email", "");
                    a.add("bindings", new JsonObject());
                    ACCOUNTS.put(mobile, a);
                } else if (a == null) {
                    return reply(BAD_PASSWORD, "no such account", null);
                }
                a.addProperty("password", md5(q.get("password")));
                return reply(OK, "ok", "1".equals(q.get("login_tag")) ? login(a) : null);
            }
            case "third_account/login.zte":
                for (JsonObject a : ACCOUNTS.values()) {
                    JsonObject b = a.getAsJsonObject("bindings").getAsJsonObject(q.get("third_account_type"));
                    if (b != null && b.get("union_id").getAsString().equals(String.valueOf(q.get("union_id")))) {
                        return reply(OK, "ok", login(a));
                    }
                }
                return reply(NOT_BOUND, "third account is not bound", null);
            default:
                break;
        }
        if (user == null) {
            return reply(BAD_TOKEN, "token is not valid", null);
        }
        switch (path) {
            case "profile/change_password.zte":
                return changePassword(user, md5(q.get("old_password")), md5(q.get("new_password")));
            case "profile/user/basic_update.zte":
                // type 1 sets the nickname, 2 the gender
                user.addProperty("2".equals(q.get("type")) ? "gender" : "nickname", q.get("content"));
                return reply(OK, "ok", profile(user));
            case "third_account/bind_third_account.zte":
                return bind(user, q.get("third_account_type"), q.get("union_id"), q.get("open_id"), q.get("nickname"));
            case "third_account/unbind_third_account.zte":
                user.getAsJsonObject("bindings").remove(q.get("third_account_type"));
                return reply(OK, "ok", null);
            default: // third_account/fetch_bind_relation.zte
                return reply(OK, "ok", bindings(user));
        }
    }

    /** The oauth2/, user/ and social/ routes: plain JSON, the account by its access token. */
    private static JsonObject plain(JsonObject conf, String path, Map<String, String> q) {
        if (appKey(conf, q.get("client_id")) == null) {
            return reply(BAD_SIGN, "unknown client", null);
        }
        if (path.equals("oauth2/signin")) {
            JsonObject a = ACCOUNTS.get(q.get("username"));
            if (a == null || !a.get("password").getAsString().equals(q.get("password"))) {
                return reply(BAD_PASSWORD, "wrong account or password", null);
            }
            JsonObject out = reply(OK, "ok", null);
            out.addProperty("data", token("code", a));
            return out;
        }
        if (path.equals("oauth2/token")) {
            String user = TOKENS.remove(q.get("code"));
            if (user == null || !q.get("code").startsWith("code")
                    || !appKey(conf, q.get("client_id")).equals(q.get("client_secret"))) {
                return reply(BAD_CODE, "code or secret is not valid", null);
            }
            JsonObject d = new JsonObject();
            d.addProperty("access_token", token("at", ACCOUNTS.get(user)));
            d.addProperty("expires_in", 7200);
            return reply(OK, "ok", d);
        }
        String at = q.getOrDefault("access_token", "");
        JsonObject user = at.startsWith("at") ? ACCOUNTS.get(TOKENS.getOrDefault(at, "")) : null;
        if (user == null) {
            return reply(BAD_TOKEN, "access token is not valid", null);
        }
        switch (path) {
            case "user/profile/update":
                user.addProperty("2".equals(q.get("type")) ? "gender" : "nickname", q.get("content"));
                return reply(OK, "ok", profile(user));
            case "user/password/update":
                return changePassword(user, q.get("old_password"), q.get("new_password"));
            case "social/bind":
                return bind(user, q.get("social_account_type"), q.get("social_access_token"),
                        q.get("social_open_id"), q.get("social_nickname"));
            case "social/unbind":
                user.getAsJsonObject("bindings").remove(q.get("social_account_type"));
                return reply(OK, "ok", null);
            case "social/bind/list": {
                JsonObject out = reply(OK, "ok", null);
                out.add("data", bindings(user).getAsJsonArray("bindings"));
                return out;
            }
            default: // user/profile/more
                return reply(OK, "ok", profile(user));
        }
    }

    private static boolean codeMatches(Map<String, String> q) {
        String sent = CODES.get(q.get("mobile") + "/" + q.get("type"));
        return sent != null && sent.equals(q.get("active_code"));
    }

    private static JsonObject changePassword(JsonObject user, String oldMd5, String newMd5) {
        if (!user.get("password").getAsString().equals(oldMd5)) {
            return reply(BAD_PASSWORD, "wrong password", null);
        }
        user.addProperty("password", newMd5);
        return reply(OK, "ok", null);
    }

    private static String token(String prefix, JsonObject account) {
        String t = prefix + UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(t, account.get("username").getAsString());
        return t;
    }

    private static JsonObject login(JsonObject a) {
        JsonObject d = profile(a);
        d.addProperty("token_id", token("tok", a));
        return d;
    }

    private static JsonObject profile(JsonObject a) {
        JsonObject d = new JsonObject();
        for (String k : new String[]{"username", "nickname", "gender", "email"}) {
            d.add(k, a.get(k));
        }
        return d;
    }

    /** Binds a third-party account of the given type to the account. */
    private static JsonObject bind(JsonObject user, String type, String unionId, String openId, String nickname) {
        JsonObject b = new JsonObject();
        b.addProperty("union_id", String.valueOf(unionId));
        b.addProperty("open_id", openId);
        b.addProperty("nickname", nickname);
        user.getAsJsonObject("bindings").add(type, b);
        return reply(OK, "ok", null);
    }

    private static JsonObject bindings(JsonObject a) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> e : a.getAsJsonObject("bindings").entrySet()) {
            JsonObject b = e.getValue().getAsJsonObject().deepCopy();
            b.addProperty("type", Integer.parseInt(e.getKey()));
            list.add(b);
        }
        JsonObject d = new JsonObject();
        d.add("bindings", list);
        return d;
    }

    private static JsonObject reply(int code, String message, JsonObject data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("message", message);
        out.add("data", data);
        return out;
    }

    private static String appKey(JsonObject conf, String appId) {
        for (JsonElement e : conf.getAsJsonArray("apps")) {
            if (e.getAsJsonObject().get("appId").getAsString().equals(appId)) {
                return e.getAsJsonObject().get("appKey").getAsString();
            }
        }
        return null;
    }

    /** SHA-1 of the params but the sign, sorted as k=v joined by '&', then the app key and app id. */
    private static String sign(Map<String, String> q, String appKey, String appId) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(q).entrySet()) {
            if (!e.getKey().equals("format_data_sign")) {
                sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return hex(digest("SHA-1", (sb + appKey + appId).getBytes(StandardCharsets.UTF_8)));
    }

    /** The reply as format_data_result: hex of IV + AES/CBC(key MD5(app id), 8-byte nonce + JSON), signed with its timestamp. */
    private static JsonObject encode(JsonObject reply, String appId) {
        try {
            byte[] iv = new byte[16];
            byte[] nonce = new byte[8];
            new SecureRandom().nextBytes(iv);
            new SecureRandom().nextBytes(nonce);
            byte[] json = reply.toString().getBytes(StandardCharsets.UTF_8);
            byte[] plainText = Arrays.copyOf(nonce, nonce.length + json.length);
            System.arraycopy(json, 0, plainText, nonce.length, json.length);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(digest("MD5",
                    appId.getBytes(StandardCharsets.UTF_8)), "AES"), new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(plainText);
            byte[] all = Arrays.copyOf(iv, iv.length + enc.length);
            System.arraycopy(enc, 0, all, iv.length, enc.length);
            String hex = hex(all);
            long ts = System.currentTimeMillis() / 1000;
            JsonObject out = new JsonObject();
            out.addProperty("format_data_result", hex);
            out.addProperty("format_data_timestamp", ts);
            out.addProperty("format_data_sign", hex(digest("SHA-1",
                    (hex + ts + appId).getBytes(StandardCharsets.UTF_8))));
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        return text == null ? "" : hex(digest("MD5", text.getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
