// Stand-in for the app's server: a local HTTP server that computes each reply from /appserver/data.json and the request.
package com.mobiletool.appserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Serves the endpoints the started app calls (see AppConstants, Constants, RequestUrlTable). Every
 * reply is built from the catalogue in data.json and the request's parameters; unknown paths get
 * 404, images are generated solid-colour PNGs, and pings/reports are acknowledged with {"code":0}.
 */
public final class AppServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final long DAY = 24 * 3600L;

    private static HttpServer server;
    private static volatile String base;
    private static JsonObject data;

    private interface Route {
        JsonElement handle(Req r);
    }

    private static final Map<String, Route> ROUTES = new HashMap<String, Route>();
    /** What the app sent: each request's path with its parameters and raw body ("_body"). */
    private static final List<Map<String, String>> RECEIVED = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    static {
        ROUTES.put("server/config", AppServer::serverConfig);
        ROUTES.put("ad/config", AppServer::adConfig);
        ROUTES.put("ad/list", AppServer::adList);
        ROUTES.put("qd/ad", AppServer::adList);
        ROUTES.put("big/image/ad", AppServer::adList);
        ROUTES.put("load/screen", AppServer::loadScreen);
        ROUTES.put("banner", AppServer::banners);
        ROUTES.put("widget", AppServer::widgets);
        ROUTES.put("recommend/dialog", AppServer::recommendDialog);
        ROUTES.put("guide/bubble", AppServer::guideBubble);
        ROUTES.put("voice/answer", AppServer::voiceAnswer);
        ROUTES.put("guide", AppServer::voiceGuide);
        ROUTES.put("tab/config", AppServer::tabConfig);
        ROUTES.put("app/detail", AppServer::appDetail);
        ROUTES.put("recommend", AppServer::recommend);
        ROUTES.put("guess/like", AppServer::guessLike);
        ROUTES.put("gift", AppServer::gifts);
        ROUTES.put("p", AppServer::related);
        ROUTES.put("setup/recomm", AppServer::setupRecomm);
        ROUTES.put("rank", AppServer::rank);
        ROUTES.put("console/game", AppServer::consoleGames);
        ROUTES.put("category/home", AppServer::categoryHome);
        ROUTES.put("category/list", AppServer::categoryList);
        ROUTES.put("category/choice", AppServer::categoryChoice);
        ROUTES.put("recommend/category", AppServer::recommendCategory);
        ROUTES.put("first/publish", AppServer::firstPublish);
        ROUTES.put("game/book", AppServer::gameBook);
        ROUTES.put("tag/list", AppServer::tagList);
        ROUTES.put("app/list", AppServer::appList);
        ROUTES.put("top/list", AppServer::appList);
        ROUTES.put("app/type", AppServer::gamePackages);
        ROUTES.put("version/check", AppServer::versionCheck);
        ROUTES.put("update/notify", AppServer::updateNotify);
        ROUTES.put("auto/download", AppServer::autoDownload);
        ROUTES.put("one/key/install", AppServer::oneKey);
        ROUTES.put("bind/recommend", AppServer::bindRecommend);
        ROUTES.put("hot/apps", AppServer::hotApps);
        ROUTES.put("search/hot/words", AppServer::hotWords);
        ROUTES.put("search/suggest", AppServer::searchSuggest);
        ROUTES.put("search/apps", AppServer::searchApps);
        ROUTES.put("android/folder/game/hotword.html", AppServer::gameHotwords);
        ROUTES.put("android/folder/game/recommend.html", AppServer::gameFolderRecommend);
        ROUTES.put("news/channels", AppServer::newsChannels);
        ROUTES.put("discovery", AppServer::discovery);
        ROUTES.put("hot/spots", AppServer::hotSpots);
        ROUTES.put("single/app/theme", AppServer::singleAppTheme);
        ROUTES.put("shortcut/link", AppServer::shortcutLink);
        ROUTES.put("upload/apk/info", AppServer::uploadApkInfo);
        ROUTES.put("android/topic/detail.html", AppServer::topicDetail);
        ROUTES.put("gift/list", AppServer::giftList);
        ROUTES.put("gift/key", AppServer::giftKey);
        ROUTES.put("recv_p2pcrash.php", AppServer::keptReport);
        ROUTES.put("push/subscribe", AppServer::pushSubscribe);
        ROUTES.put("push/register", AppServer::pushRegister);
        ROUTES.put("clean/rec/bid", AppServer::cleanRecBid);
        ROUTES.put("lock/rec", r -> lockRec("lock"));
        ROUTES.put("charge/lock/rec", r -> lockRec("charge"));
        ROUTES.put("weather", AppServer::weather);
        ROUTES.put("essential", AppServer::essential);
        ROUTES.put("android/topic/list.html", AppServer::topicList);
        ROUTES.put("passport/sms/send", AppServer::passportSmsSend);
        ROUTES.put("passport/login", AppServer::passportLogin);
        ROUTES.put("passport/user", AppServer::passportUser);
        ROUTES.put("passport/bind", AppServer::passportBind);
        ROUTES.put("login", AppServer::login);
        ROUTES.put("account/credits", AppServer::accountCredits);
        ROUTES.put("credit", AppServer::credit);
        ROUTES.put("coin/push", AppServer::credit);
        ROUTES.put("personal/center/data", AppServer::personalCenterData);
        ROUTES.put("red/envelope", AppServer::redEnvelope);
        ROUTES.put("duiba/mall", AppServer::mallUrl);
        ROUTES.put("mall", AppServer::mallPage);
        ROUTES.put("article", AppServer::articlePage);
        ROUTES.put("redirect", AppServer::mallUrl);
        ROUTES.put("html/license_game.html", AppServer::page);
        ROUTES.put("html/private_game.html", AppServer::page);
        ROUTES.put("html/finance.html", AppServer::page);
        for (String p : AccountServer.PATHS) {
            ROUTES.put("account/" + p, r -> AccountServer.handle(data.getAsJsonObject("accountServer"), r.path.substring(8), r.q));
        }
        ROUTES.put("game/list", AppServer::cmGameList);
        ROUTES.put("game/play", AppServer::cmGamePage);
    }

    private AppServer() {
    }

    /** Starts the server once per JVM and points the app's base URL at it. */
    public static synchronized String start() {
        if (server == null) {
            try {
                data = loadData();
                server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
                server.createContext("/", AppServer::serve);
                server.setExecutor(Executors.newFixedThreadPool(4, runnable -> {
                    Thread t = new Thread(runnable, "app-server");
                    t.setDaemon(true);
                    return t;
                }));
                // The dispatcher thread takes its daemon flag from the thread that starts it, so it
                // is started from a daemon thread and never keeps the JVM alive.
                Thread starter = new Thread(server::start, "app-server-start");
                starter.setDaemon(true);
                starter.start();
                starter.join();
                base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            } catch (IOException e) {
                throw new IllegalStateException("app server did not start", e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException("app server start was interrupted", e);
            }
        }
        System.setProperty("appstore.base.url", base);
        return base;
    }

    /** The requests received so far whose path starts with the prefix, oldest first. */
    public static List<Map<String, String>> received(String pathPrefix) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        synchronized (RECEIVED) {
            for (Map<String, String> m : RECEIVED) {
                if (m.get("_path").startsWith(pathPrefix)) out.add(m);
            }
        }
        return out;
    }

    public static String baseUrl() {
        return base;
    }

    private static JsonObject loadData() throws IOException {
        InputStream in = AppServer.class.getResourceAsStream("/appserver/data.json");
        if (in == null) {
            throw new IOException("/appserver/data.json is not on the classpath");
        }
        try {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
    }

    // ---- request handling ----

    /** One request: path without the leading '/', query parameters, form fields and the raw body. */
    private static final class Req {
        String method;
        String path;
        Map<String, String> q = new HashMap<String, String>();
        String body = "";

        String get(String key, String def) {
            String v = q.get(key);
            return v == null || v.isEmpty() ? def : v;
        }

        int num(String key, int def) {
            try {
                return Integer.parseInt(get(key, String.valueOf(def)).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            parseInto(r.q, ex.getRequestURI().getRawQuery());
            r.body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseInto(r.q, r.body);
            }
            Map<String, String> kept = new HashMap<String, String>(r.q);
            kept.put("_path", r.path);
            kept.put("_body", r.body);
            RECEIVED.add(kept);
            if (r.path.startsWith("img/") && r.path.endsWith(".png")) {
                String name = r.path.substring(4, r.path.length() - 4);
                send(ex, 200, "image/png", png(name, r.num("w", 96), r.num("h", 96)));
                return;
            }
            if (r.path.startsWith("apk/") && r.path.endsWith(".apk")) {
                byte[] apk = apk(r.path.substring(4, r.path.length() - 4));
                if (apk != null) {
                    sendRange(ex, apk);
                    return;
                }
            }
            if (r.path.equals("asdk/oauth2/authorize")) {
                oauthAuthorize(ex, r);
                return;
            }
            JsonElement reply;
            if (isReport(r.path)) {
                JsonObject ok = new JsonObject();
                ok.addProperty("code", 0);
                reply = ok;
            } else {
                Route route = ROUTES.get(r.path.matches("article/\\d+\\.html") ? "article" : r.path);
                reply = route == null ? null : route.handle(r);
            }
            if (reply != null && reply.isJsonPrimitive()) {
                send(ex, 200, "text/html; charset=utf-8", reply.getAsString().getBytes(StandardCharsets.UTF_8));
            } else if (reply == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("no such endpoint: /" + r.path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static boolean isReport(String path) {
        return path.startsWith("report/") || path.startsWith("pingback") || path.equals("active")
                || path.equals("popup") || path.equals("hot/search");
    }

    private static void parseInto(Map<String, String> out, String query) {
        if (query == null) {
            return;
        }
        for (String part : query.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            try {
                out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                out.put(k, v);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    // ---- the account SDKs' OAuth server (asdk/...) and analytics server (da/api/...) ----

    static {
        ROUTES.put("asdk/oauth2/code", AppServer::oauthCode);
        ROUTES.put("asdk/oauth2/token", AppServer::oauthToken);
        ROUTES.put("asdk/user/user_info", r -> oauthUserInfo(r, true));
        ROUTES.put("asdk/user/open_info", r -> oauthUserInfo(r, false));
        ROUTES.put("da/api/time", AppServer::daTime);
        ROUTES.put("da/api/policy", AppServer::daPolicy);
        ROUTES.put("da/api/batch", AppServer::daBatch);
    }

    /** Codes and tokens the OAuth server has issued, each to {account, client id}. */
    private static final Map<String, String[]> OAUTH_CODES = new HashMap<String, String[]>();
    private static final Map<String, String[]> OAUTH_TOKENS = new HashMap<String, String[]>();

    private static JsonObject oauthEntry(String list, String key, String value) {
        for (JsonElement e : data.getAsJsonObject("oauth").getAsJsonArray(list)) {
            if (value.equals(str(e.getAsJsonObject(), key, null))) return e.getAsJsonObject();
        }
        return null;
    }

    /** The account when the password is its own, else null. */
    private static JsonObject oauthSignIn(String account, String password) {
        JsonObject u = oauthEntry("users", "account", account);
        return u != null && str(u, "password", "").equals(password) ? u : null;
    }

    private static String oauthIssue(Map<String, String[]> into, String prefix, String account, String clientId) {
        String value = prefix + java.util.UUID.randomUUID().toString().replace("-", "");
        synchronized (into) {
            into.put(value, new String[] {account, clientId});
        }
        return value;
    }

    private static String[] oauthOwner(Map<String, String[]> from, String value, boolean remove) {
        synchronized (from) {
            return remove ? from.remove(value) : from.get(value);
        }
    }

    private static JsonObject oauthReply(int code, String message, JsonObject body) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("message", message);
        if (body != null) out.add("data", body);
        return out;
    }

    private static String enc(String value) {
        try {
            return java.net.URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The authorize page of a known client and its redirect URI: a sign-in form; posting the
     * account's password sends the browser to the redirect URI with a code (response_type code) or
     * a token in the fragment (response_type token), posting "deny" with access_denied.
     */
    private static void oauthAuthorize(HttpExchange ex, Req r) throws IOException {
        String clientId = r.get("client_id", "");
        JsonObject client = oauthEntry("clients", "clientId", clientId);
        String redirect = r.get("redirect_uri", "");
        if (client == null || !redirect.equals(str(client, "redirectUri", null))) {
            send(ex, 400, "text/html; charset=utf-8", "<html><body>unknown client</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        boolean posted = "POST".equals(r.method);
        String account = r.get("account", "");
        String state = enc(r.get("state", ""));
        String to;
        if (posted && r.q.containsKey("deny")) {
            to = redirect + "?error=access_denied&error_description=" + enc("the user refused") + "&state=" + state;
        } else if (posted && oauthSignIn(account, r.get("password", "")) != null) {
            to = "token".equals(r.get("response_type", ""))
                    ? redirect + "#access_token=" + oauthIssue(OAUTH_TOKENS, "at", account, clientId)
                            + "&expires_in=7200&scope=" + enc(r.get("scope", "")) + "&state=" + state
                    : redirect + "?code=" + oauthIssue(OAUTH_CODES, "c", account, clientId) + "&state=" + state;
        } else {
            String page = "<html><body><h1>" + str(client, "name", clientId) + "</h1><p>"
                    + (posted ? "Wrong account or password" : "Sign in to authorize") + "</p><form method=\"post\">"
                    + "<input name=\"account\"><input name=\"password\" type=\"password\"><button>Authorize</button>"
                    + "<button name=\"deny\" value=\"1\">Deny</button></form></body></html>";
            send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Location", to);
        send(ex, 302, "text/plain; charset=utf-8", new byte[0]);
    }

    /** A code for the client, for the account whose token (the account app's session) is given. */
    private static JsonElement oauthCode(Req r) {
        String[] owner = oauthOwner(OAUTH_TOKENS, r.get("access_token", ""), false);
        String clientId = r.get("client_id", "");
        if (owner == null) return oauthReply(1001, "invalid_token", null);
        if (oauthEntry("clients", "clientId", clientId) == null) return oauthReply(1002, "invalid_client", null);
        JsonObject body = new JsonObject();
        body.addProperty("code", oauthIssue(OAUTH_CODES, "c", owner[0], clientId));
        body.addProperty("state", r.get("state", ""));
        return oauthReply(0, "ok", body);
    }

    /**
     * A token for a code issued to the client (grant_type authorization_code, the client's key as
     * client_secret; a code serves once) or for the account's own password (grant_type password,
     * as the account app signs in).
     */
    private static JsonElement oauthToken(Req r) {
        String clientId = r.get("client_id", "");
        String account = null;
        if ("password".equals(r.get("grant_type", ""))) {
            account = oauthSignIn(r.get("username", ""), r.get("password", "")) != null ? r.get("username", "") : null;
        } else {
            JsonObject client = oauthEntry("clients", "clientId", clientId);
            String[] owner = oauthOwner(OAUTH_CODES, r.get("code", ""), true);
            if (client != null && owner != null && owner[1].equals(clientId)
                    && str(client, "clientKey", "").equals(r.get("client_secret", ""))) {
                account = owner[0];
            }
        }
        if (account == null) return oauthReply(1003, "invalid_grant", null);
        JsonObject body = new JsonObject();
        body.addProperty("access_token", oauthIssue(OAUTH_TOKENS, "at", account, clientId));
        body.addProperty("expires_in", 7200);
        body.addProperty("openId", str(oauthEntry("users", "account", account), "openId", ""));
        return oauthReply(0, "ok", body);
    }

    /** The user a client's token belongs to: open info, or with email and mobile the full info. */
    private static JsonElement oauthUserInfo(Req r, boolean full) {
        String[] owner = oauthOwner(OAUTH_TOKENS, r.get("access_token", ""), false);
        if (owner == null || !owner[1].equals(r.get("client_id", ""))) return oauthReply(1001, "invalid_token", null);
        JsonObject u = oauthEntry("users", "account", owner[0]);
        JsonObject body = new JsonObject();
        body.addProperty("openId", str(u, "openId", ""));
        body.addProperty("nickname", str(u, "nickname", ""));
        body.addProperty("avatar", base + str(u, "avatar", ""));
        if (full) {
            body.addProperty("email", str(u, "email", ""));
            body.addProperty("mobile", str(u, "mobile", ""));
        }
        return oauthReply(0, "ok", body);
    }

    private static JsonElement daTime(Req r) {
        JsonObject body = new JsonObject();
        body.addProperty("sysTime", System.currentTimeMillis() / 1000);
        return oauthReply(0, "ok", body);
    }

    /** The upload policies of the apps named in app_info (a JSON array of {"app_key": ..}). */
    private static JsonElement daPolicy(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement asked : JsonParser.parseString(r.get("app_info", "[]")).getAsJsonArray()) {
            for (JsonElement p : data.getAsJsonObject("analytics").getAsJsonArray("policies")) {
                if (str(p.getAsJsonObject(), "app_key", "").equals(str(asked.getAsJsonObject(), "app_key", null))) list.add(p);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("code", 0);
        out.add("data", list);
        return out;
    }

    /** A batch of encrypted events; the request is kept (tests read it with received("da/api/batch")). */
    private static JsonElement daBatch(Req r) {
        JsonObject body = new JsonObject();
        body.addProperty("count", JsonParser.parseString(r.get("data", "[]")).getAsJsonArray().size());
        return oauthReply(0, "ok", body);
    }

    // ---- catalogue helpers ----

    private static List<JsonObject> apps() {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : data.getAsJsonArray("apps")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonObject app(long id) {
        for (JsonObject a : apps()) {
            if (a.get("id").getAsLong() == id) {
                return a;
            }
        }
        return null;
    }

    private static JsonObject appByPkg(String pkg) {
        for (JsonObject a : apps()) {
            if (a.get("pkg").getAsString().equals(pkg)) {
                return a;
            }
        }
        return null;
    }

    private static JsonObject category(long id) {
        for (JsonElement e : data.getAsJsonArray("categories")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Whether the array holds the value (compared as text). */
    private static boolean listed(JsonArray arr, String value) {
        if (arr != null) {
            for (JsonElement e : arr) {
                if (e.getAsString().equals(value)) return true;
            }
        }
        return false;
    }

    private static String str(JsonObject o, String key, String def) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    private static long num(JsonObject o, String key, long def) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsLong();
    }

    private static boolean hasTag(JsonObject app, long tag) {
        for (JsonElement t : app.getAsJsonArray("tags")) {
            if (t.getAsLong() == tag) {
                return true;
            }
        }
        return false;
    }

    /**
     * Apps matching the filter: kind ("app", "game"; "all" or absent for both), category id, tag id
     * (a category id given as tag means the whole category), gift; sorted by the named field,
     * highest first, and cut to "count" when given.
     */
    private static List<JsonObject> select(JsonObject f) {
        String kind = str(f, "kind", "all");
        long cat = num(f, "category", -1);
        long tag = num(f, "tag", -1);
        boolean gift = f != null && f.has("gift") && f.get("gift").getAsBoolean();
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject a : apps()) {
            if (!"all".equals(kind) && !kind.equals(str(a, "kind", ""))) continue;
            if (cat >= 0 && num(a, "category", -2) != cat) continue;
            if (tag >= 0 && tag != num(a, "category", -2) && !hasTag(a, tag)) continue;
            if (gift && !(a.has("gift") && a.get("gift").getAsBoolean())) continue;
            list.add(a);
        }
        final String sort = str(f, "sort", "downloads");
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                return y.get(sort).getAsString().equals(x.get(sort).getAsString()) ? 0
                        : "updated".equals(sort) ? y.get(sort).getAsString().compareTo(x.get(sort).getAsString())
                        : Double.compare(y.get(sort).getAsDouble(), x.get(sort).getAsDouble());
            }
        });
        int count = (int) num(f, "count", list.size());
        return list.subList(0, Math.min(count, list.size()));
    }

    private static JsonObject filter(String kind, String sort) {
        JsonObject f = new JsonObject();
        f.addProperty("kind", kind);
        f.addProperty("sort", sort);
        return f;
    }

    private static JsonObject selection(String name) {
        JsonObject s = data.getAsJsonObject("selections");
        return s.has(name) ? s.getAsJsonObject(name) : null;
    }

    private static String lookup(String table, String key, String def) {
        JsonObject t = data.getAsJsonObject(table);
        return t.has(key) ? t.get(key).getAsString() : def;
    }

    private static <T> List<T> page(List<T> list, int start, int count) {
        int from = Math.max(0, Math.min(start, list.size()));
        return list.subList(from, Math.max(from, Math.min(list.size(), from + Math.max(0, count))));
    }

    private static String img(String name) {
        return base + "img/" + name + ".png";
    }

    private static String sizeText(long bytes) {
        return String.format(Locale.US, "%.1fMB", bytes / 1048576.0);
    }

    private static String categoryName(JsonObject app) {
        return str(category(num(app, "category", -1)), "name", "");
    }

    /**
     * One app under every key spelling the app's models read: AppEntry (appid, packagename,
     * downloadurl ...), AppEntityBean/AppInfo (aid, pname, durl, vc ...) and AppDetailItem (id,
     * packageName, iconUrl ...).
     */
    private static JsonObject entry(JsonObject a) {
        String id = a.get("id").getAsString();
        String pkg = str(a, "pkg", "");
        String icon = img("app_" + id);
        String url = base + "apk/" + pkg + ".apk";
        String size = sizeText(num(a, "size", 0));
        JsonObject e = new JsonObject();
        e.addProperty("appid", id);
        e.addProperty("aid", id);
        e.addProperty("id", id);
        e.addProperty("name", str(a, "name", ""));
        e.addProperty("packagename", pkg);
        e.addProperty("pname", pkg);
        e.addProperty("packageName", pkg);
        e.addProperty("icon", icon);
        e.addProperty("iconUrl", icon);
        e.addProperty("size", size);
        e.addProperty("version", str(a, "version", ""));
        e.addProperty("vn", str(a, "version", ""));
        e.addProperty("versionName", str(a, "version", ""));
        e.addProperty("versioncode", num(a, "vc", 0));
        e.addProperty("vc", num(a, "vc", 0));
        e.addProperty("versionCode", num(a, "vc", 0));
        e.addProperty("downloadurl", url);
        e.addProperty("durl", url);
        e.addProperty("downloadUrl", url);
        e.addProperty("downloadCount", num(a, "downloads", 0));
        e.addProperty("dc", num(a, "downloads", 0));
        e.addProperty("score", str(a, "score", "0"));
        e.addProperty("brief", str(a, "brief", ""));
        e.addProperty("description", str(a, "brief", ""));
        e.addProperty("desc", str(a, "brief", ""));
        e.addProperty("category_name", categoryName(a));
        JsonArray tags = new JsonArray();
        JsonObject cat = category(num(a, "category", -1));
        if (cat != null) {
            for (JsonElement t : cat.getAsJsonArray("tags")) {
                if (hasTag(a, t.getAsJsonObject().get("id").getAsLong())) {
                    tags.add(t.getAsJsonObject().get("name").getAsString());
                }
            }
        }
        e.add("tags", tags);
        return e;
    }

    private static JsonArray entries(List<JsonObject> list) {
        JsonArray arr = new JsonArray();
        for (JsonObject a : list) {
            arr.add(entry(a));
        }
        return arr;
    }

    private static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static long startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** The promo's window in epoch seconds: from startDay days after today's start, for "days" days. */
    private static long[] window(JsonObject p) {
        long from = startOfToday() + num(p, "startDay", 0) * DAY;
        return new long[] {from, from + num(p, "days", 30) * DAY};
    }

    /** Promos of a place that are live now and, when group is given, listed for that group. */
    private static List<JsonObject> promos(String place, String group) {
        long now = System.currentTimeMillis() / 1000;
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : data.getAsJsonArray("promos")) {
            JsonObject p = e.getAsJsonObject();
            long[] w = window(p);
            if (!place.equals(str(p, "place", "")) || now < w[0] || now >= w[1]) continue;
            if (group != null && !listed(p.getAsJsonArray("groups"), group)) continue;
            list.add(p);
        }
        return list;
    }

    /** A promo as BannerItem (load screen, banner): the app's id goes in web_url for type 4. */
    private static JsonObject bannerItem(JsonObject p, String imageUrl) {
        JsonObject a = app(num(p, "app", -1));
        long[] w = window(p);
        JsonObject b = new JsonObject();
        b.addProperty("id", num(p, "id", 0));
        b.addProperty("type", num(p, "type", 1));
        b.addProperty("url", imageUrl);
        b.addProperty("long_img", imageUrl);
        if (a != null) {
            b.add("appinfo", entry(a));
            b.addProperty("web_url", num(p, "type", 1) == 4 ? a.get("id").getAsString() : "");
        }
        b.addProperty("s", 1);
        b.addProperty("show_t", num(p, "showTime", 0));
        b.addProperty("ts", w[0]);
        b.addProperty("te", w[1]);
        return b;
    }

    /** A receiver of reports (crash archives, ...): kept in RECEIVED; answers how many of its kind it holds. */
    private static JsonElement keptReport(Req r) {
        JsonObject ok = new JsonObject();
        ok.addProperty("code", 0);
        ok.addProperty("kept", received(r.path).size());
        return ok;
    }

    /** The push server's topics per device token. */
    private static final Map<String, Set<String>> PUSH_TOPICS = new HashMap<String, Set<String>>();

    /** Push server: the token follows (op=add) or leaves (op=remove) the topic; answers its topics. */
    private static JsonElement pushSubscribe(Req r) {
        JsonArray out = new JsonArray();
        synchronized (PUSH_TOPICS) {
            Set<String> topics = PUSH_TOPICS.computeIfAbsent(r.get("token", ""), k -> new LinkedHashSet<String>());
            if ("remove".equals(r.get("op", "add"))) {
                topics.remove(r.get("topic", ""));
            } else {
                topics.add(r.get("topic", ""));
            }
            for (String t : topics) out.add(t);
        }
        return obj("topics", out);
    }

    /** Push server: a registering app gets the pushMessages for "all" and for the topics its token follows. */
    private static JsonElement pushRegister(Req r) {
        JsonArray out = new JsonArray();
        synchronized (PUSH_TOPICS) {
            Set<String> topics = PUSH_TOPICS.getOrDefault(r.get("token", ""), Collections.<String>emptySet());
            for (JsonElement e : data.getAsJsonArray("pushMessages")) {
                String topic = str(e.getAsJsonObject(), "topic", "all");
                if ("all".equals(topic) || topics.contains(topic)) out.add(e.deepCopy());
            }
        }
        return obj("messages", out);
    }

    // ---- routes: start-up ----

    /** ServerConfig2: the default values, overlaid with those of the requesting manufacturer (mf). */
    private static JsonElement serverConfig(Req r) {
        JsonObject cfg = data.getAsJsonObject("serverConfig");
        JsonObject out = cfg.getAsJsonObject("defaults").deepCopy();
        JsonObject by = cfg.getAsJsonObject("byManufacturer");
        String mf = r.get("mf", "").toLowerCase(Locale.US);
        if (by.has(mf)) {
            for (Map.Entry<String, JsonElement> e : by.getAsJsonObject(mf).entrySet()) {
                out.add(e.getKey(), e.getValue());
            }
        }
        if (out.has("finance_personal_center")) {
            out.addProperty("finance_personal_center", base + out.get("finance_personal_center").getAsString());
        }
        return out;
    }

    /** AdConfigItem.AdConfigPayload: the configured slots that have a priority list. */
    private static JsonElement adConfig(Req r) {
        JsonArray items = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("adConfig")) {
            if (e.getAsJsonObject().getAsJsonArray("priority").size() > 0) {
                items.add(e.deepCopy());
            }
        }
        return obj("items", items);
    }

    /** AdListResponse: up to "count" ads whose slots match poskey (a trailing '*' matches a prefix). */
    private static JsonElement adList(Req r) {
        String key = r.get("poskey", "");
        int count = r.num("count", 1);
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            boolean match = false;
            for (JsonElement s : ad.getAsJsonArray("slots")) {
                String slot = s.getAsString();
                match |= slot.endsWith("*") ? key.startsWith(slot.substring(0, slot.length() - 1)) : slot.equals(key);
            }
            if (!match || list.size() >= count) continue;
            JsonObject a = app(num(ad, "app", -1));
            String cid = ad.get("creativeId").getAsString();
            String image = img(str(ad, "image", "ad_" + cid));
            JsonObject out = new JsonObject();
            out.addProperty("creativeId", ad.get("creativeId").getAsLong());
            out.addProperty("id", ad.get("creativeId").getAsLong());
            out.addProperty("title", str(ad, "title", ""));
            out.addProperty("summary", str(ad, "summary", ""));
            out.addProperty("source", "ad");
            out.addProperty("primaryImage", image);
            JsonObject pic = new JsonObject();
            pic.addProperty("url", image);
            pic.addProperty("width", 720);
            pic.addProperty("height", 1280);
            JsonArray imgs = new JsonArray();
            imgs.add(pic);
            out.add("imgs", imgs);
            out.add("impTrackUrls", strings(base + "report/ad/show?cid=" + cid + "&poskey=" + key));
            out.add("clickTrackUrls", strings(base + "report/ad/click?cid=" + cid + "&poskey=" + key));
            if (a != null) {
                out.addProperty("downloadAd", 1);
                out.addProperty("link", base + "apk/" + str(a, "pkg", "") + ".apk");
                out.addProperty("matterIcon", img("app_" + a.get("id").getAsString()));
                JsonObject info = new JsonObject();
                info.addProperty("pkgName", str(a, "pkg", ""));
                info.addProperty("icon", img("app_" + a.get("id").getAsString()));
                info.addProperty("size", num(a, "size", 0));
                out.add("appInfo", info);
            }
            list.add(out);
        }
        return obj("adList", list);
    }

    private static JsonArray strings(String... values) {
        JsonArray arr = new JsonArray();
        for (String v : values) {
            arr.add(v);
        }
        return arr;
    }

    /** SplashInfoList: the live load-screen promos, their image sized to the posted screen (WxH) and named by dpi. */
    private static JsonElement loadScreen(Req r) {
        String[] screen = r.get("screen", "720x1280").split("x");
        JsonArray list = new JsonArray();
        for (JsonObject p : promos("load_screen", null)) {
            String url = img(str(p, "image", "splash") + "_" + r.get("dpi", "m")) + "?w=" + screen[0]
                    + "&h=" + (screen.length > 1 ? screen[1] : screen[0]);
            list.add(bannerItem(p, url));
        }
        return list;
    }

    /** BannerResponse: the live banner promos of group gid. */
    private static JsonElement banners(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject p : promos("banner", r.get("gid", "0"))) {
            list.add(bannerItem(p, img(str(p, "image", "banner")) + "?w=720&h=300"));
        }
        return obj("list", list);
    }

    /** WidgetList: the live widget promos of group gid, one per slot (screen, banner, pendant). */
    private static JsonElement widgets(Req r) {
        JsonObject out = new JsonObject();
        for (String slot : new String[] {"screen", "banner", "pendant"}) {
            List<JsonObject> found = promos("widget_" + slot, r.get("gid", "0"));
            if (found.isEmpty()) continue;
            JsonObject p = found.get(0);
            JsonObject a = app(num(p, "app", -1));
            long[] w = window(p);
            JsonObject e = new JsonObject();
            e.addProperty("type", num(p, "type", 1));
            e.addProperty("title", str(p, "title", a == null ? "" : str(a, "name", "")));
            e.addProperty("img", img(str(p, "image", "widget") + "_" + r.get("dpi", "m")));
            e.addProperty("web_url", p.has("page") ? base + str(p, "page", "") : p.has("gift") ? str(p, "gift", "") : a == null ? "" : a.get("id").getAsString());
            if (a != null) e.add("appinfo", entry(a));
            e.addProperty("show_t", num(p, "showTime", 0));
            e.addProperty("ts", w[0]);
            e.addProperty("te", w[1]);
            out.add(slot, e);
        }
        return out;
    }

    /** RecommendDialogListEntry: the live dialog promos as app entries with image, weight and window. */
    private static JsonElement recommendDialog(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject p : promos("dialog", null)) {
            JsonObject a = app(num(p, "app", -1));
            if (a == null) continue;
            long[] w = window(p);
            JsonObject e = entry(a);
            e.addProperty("type", num(p, "type", 1));
            e.addProperty("image", img(str(p, "image", "dialog")));
            e.addProperty("weight", num(p, "weight", 1));
            e.addProperty("stime", w[0]);
            e.addProperty("etime", w[1]);
            list.add(e);
        }
        return obj("list", list);
    }

    /** VoiceGuideInfo: the bubble image, live from today's start for the configured days. */
    private static JsonElement guideBubble(Req r) {
        JsonObject b = data.getAsJsonObject("voiceBubble");
        JsonObject out = new JsonObject();
        out.addProperty("imageUrl", img(str(b, "image", "bubble")));
        out.addProperty("startTime", startOfToday());
        out.addProperty("endTime", startOfToday() + num(b, "days", 1) * DAY);
        return out;
    }

    /**
     * VoiceAppRstBean for "question": the menu whose words it is, else the apps of the category or
     * tag it names ("more" opens that category, and the category's tags follow), else the apps it
     * matches ("more" searches it); an empty list when nothing matches.
     */
    private static JsonElement voiceAnswer(Req r) {
        JsonObject v = data.getAsJsonObject("voiceAssistant");
        String question = r.get("question", "").trim();
        String q = question.toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (JsonElement e : v.getAsJsonArray("menus")) {
            JsonObject m = e.getAsJsonObject();
            if (listed(m.getAsJsonArray("words"), q)) {
                JsonObject menu = new JsonObject();
                menu.addProperty("type", 3);
                menu.addProperty("msg", str(m, "msg", ""));
                menu.addProperty("mode", num(m, "mode", 0));
                menu.add("menuList", m.get("items"));
                list.add(menu);
                return obj("list", list);
            }
        }
        JsonObject cat = null;
        JsonObject tag = null;
        for (JsonElement c : data.getAsJsonArray("categories")) {
            if (!q.isEmpty() && q.contains(str(c.getAsJsonObject(), "name", "").toLowerCase(Locale.ROOT))) {
                cat = c.getAsJsonObject();
            }
            for (JsonElement t : c.getAsJsonObject().getAsJsonArray("tags")) {
                if (!q.isEmpty() && q.contains(str(t.getAsJsonObject(), "name", "").toLowerCase(Locale.ROOT))) {
                    cat = c.getAsJsonObject();
                    tag = t.getAsJsonObject();
                }
            }
        }
        JsonArray apps = new JsonArray();
        for (JsonObject a : select(filter("all", "downloads"))) {
            boolean in = cat == null ? matches(a, question)
                    : num(a, "category", -1) == num(cat, "id", 0) && (tag == null || hasTag(a, num(tag, "id", 0)));
            if (in && apps.size() < num(v, "shown", 3)) {
                apps.add(entry(a));
            }
        }
        if (apps.size() == 0) {
            return obj("list", list);
        }
        JsonObject more = new JsonObject();
        more.addProperty("type", cat == null ? "search" : "cate");
        more.addProperty("keyword", question);
        if (cat != null) {
            JsonObject cate = new JsonObject();
            JsonObject one = new JsonObject();
            for (Map.Entry<String, JsonElement> p : data.getAsJsonObject("categoryPages").entrySet()) {
                if (p.getValue().getAsString().equals(str(cat, "kind", ""))) {
                    one.addProperty("id", Integer.parseInt(p.getKey()));
                }
            }
            cate.add("one", one);
            JsonObject two = new JsonObject();
            two.addProperty("id", num(cat, "id", 0));
            two.addProperty("name", str(cat, "name", ""));
            cate.add("two", two);
            if (tag != null) {
                JsonObject three = new JsonObject();
                three.addProperty("id", num(tag, "id", 0));
                three.addProperty("parentId", num(cat, "id", 0));
                three.addProperty("name", str(tag, "name", ""));
                cate.add("three", three);
            }
            more.add("cate", cate);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("type", 2);
        answer.addProperty("msg", String.format(str(v, "appsText", "%s"), question));
        answer.add("appList", apps);
        answer.add("moreInfo", more);
        list.add(answer);
        if (cat != null) {
            JsonArray names = new JsonArray();
            for (JsonElement t : cat.getAsJsonArray("tags")) {
                names.add(str(t.getAsJsonObject(), "name", ""));
            }
            JsonObject tags = new JsonObject();
            tags.addProperty("type", 4);
            tags.addProperty("msg", str(v, "tagsText", ""));
            tags.add("tagList", names);
            list.add(tags);
        }
        return obj("list", list);
    }

    /** GuideGroupEntity: each guide group's examples, taken from the most downloaded apps' names, the categories or the menus. */
    private static JsonElement voiceGuide(Req r) {
        JsonObject v = data.getAsJsonObject("voiceAssistant");
        JsonArray groups = new JsonArray();
        for (JsonElement e : v.getAsJsonArray("guide")) {
            String from = str(e.getAsJsonObject(), "from", "");
            JsonArray items = new JsonArray();
            if ("apps".equals(from)) {
                for (JsonObject a : select(filter("all", "downloads")).subList(0, 3)) {
                    items.add(str(a, "name", ""));
                }
            } else {
                for (JsonElement c : v.getAsJsonArray(from) == null ? data.getAsJsonArray(from) : v.getAsJsonArray(from)) {
                    JsonObject o = c.getAsJsonObject();
                    items.add(o.has("words") ? o.getAsJsonArray("words").get(0).getAsString() : str(o, "name", ""));
                }
            }
            JsonObject group = new JsonObject();
            group.addProperty("title", str(e.getAsJsonObject(), "title", ""));
            group.add("items", items);
            groups.add(group);
        }
        return obj("list", groups);
    }

    /** TabConfigEntity: p (navigation) and s (pinned) tabs with normal/focused icon URLs and colours. */
    private static JsonElement tabConfig(Req r) {
        JsonObject cfg = data.getAsJsonObject("tabConfig");
        JsonObject out = new JsonObject();
        String[][] groups = {{"p", "nav"}, {"s", "pinned"}};
        for (String[] g : groups) {
            JsonArray list = new JsonArray();
            for (JsonElement e : cfg.getAsJsonArray(g[1])) {
                JsonObject t = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("img", img("tab_" + g[1] + "_" + str(t, "name", "")));
                item.addProperty("img_f", img("tab_" + g[1] + "_" + str(t, "name", "") + "_f"));
                item.addProperty("color", str(t, "color", "#8E929F"));
                item.addProperty("color_f", str(t, "colorFocused", "#3EA6FF"));
                list.add(item);
            }
            out.add(g[0], list);
        }
        return out;
    }

    /** AppDetailsResponse / DetailsData: the app with that id under "data", or null. */
    private static JsonElement appDetail(Req r) {
        JsonObject a = app(r.num("id", -1));
        return obj("data", a == null ? JsonNull.INSTANCE : entry(a));
    }

    /** EssentialData: groups of the catalogue's games and apps, paged by start/limit over the groups. */
    private static JsonElement essential(Req r) {
        List<JsonObject> groups = new ArrayList<JsonObject>();
        for (String kind : new String[]{"game", "app"}) {
            JsonArray apps = new JsonArray();
            for (JsonObject a : apps()) {
                if (kind.equals(str(a, "kind", ""))) {
                    apps.add(entry(a));
                }
            }
            JsonObject group = obj("apps", apps);
            group.addProperty("title", "game".equals(kind) ? "Essential games" : "Essential apps");
            groups.add(group);
        }
        JsonArray out = new JsonArray();
        for (JsonObject g : page(groups, r.num("start", 0), r.num("limit", 8))) {
            out.add(g);
        }
        return out;
    }

    private static JsonObject topicInfo(JsonObject t) {
        JsonObject info = new JsonObject();
        info.addProperty("topic_id", num(t, "id", 0));
        info.addProperty("name", str(t, "name", ""));
        info.addProperty("icon", img("topic_" + num(t, "id", 0)));
        info.addProperty("description", str(t, "description", ""));
        return info;
    }

    /** TopicListActivity.TopicList: {"list": every topic's info}. */
    private static JsonElement topicList(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement t : data.getAsJsonArray("topics")) {
            list.add(topicInfo(t.getAsJsonObject()));
        }
        return obj("list", list);
    }


    /** {"data": UrlShortcutInfo} from data.shortcut (paths made full), null when none is configured. */
    private static JsonElement shortcutLink(Req r) {
        if (!data.has("shortcut")) {
            return obj("data", JsonNull.INSTANCE);
        }
        // Its page and icon are paths on this server.
        JsonObject sc = data.getAsJsonObject("shortcut").deepCopy();
        sc.addProperty("url", base + str(sc, "url", ""));
        sc.addProperty("iconUrl", base + str(sc, "iconUrl", ""));
        return obj("data", sc);
    }

    /** SingleAppThemeEntry from data.theme (app id, days, installedShow); without one, no channel. */
    private static JsonElement singleAppTheme(Req r) {
        JsonObject t = data.has("theme") ? data.getAsJsonObject("theme") : null;
        JsonObject a = t == null ? null : app(num(t, "app", -1));
        if (a == null) {
            return new JsonObject();
        }
        long[] w = window(t);
        JsonObject ch = new JsonObject();
        ch.addProperty("start", String.valueOf(w[0]));
        ch.addProperty("end", String.valueOf(w[1]));
        ch.addProperty("installed_show", str(t, "installedShow", "0"));
        ch.addProperty("icon", img("theme_" + a.get("id").getAsString()));
        ch.addProperty("url", str(t, "url", ""));
        ch.add("app", entry(a));
        return obj("channel", ch);
    }

    /** model.AdListResponse for the clean report: the configured bid cards and ads, each with its app as appinfo. */
    private static JsonElement cleanRecBid(Req r) {
        JsonObject cfg = data.getAsJsonObject("cleanRecBid");
        JsonObject out = new JsonObject();
        for (String key : new String[]{"cards", "adList"}) {
            JsonArray list = new JsonArray();
            for (JsonElement id : cfg.getAsJsonArray(key)) {
                list.add(obj("appinfo", entry(app(id.getAsLong()))));
            }
            out.add(key, list);
        }
        return out;
    }

    /** ChargeLockRecResponse: the lock-screen recommendations of a place, each in its use window (epoch seconds). */
    private static JsonElement lockRec(String place) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("lockRec")) {
            JsonObject p = e.getAsJsonObject();
            if (!listed(p.getAsJsonArray("places"), place)) continue;
            JsonObject a = app(num(p, "app", -1));
            long[] w = window(p);
            JsonObject item = new JsonObject();
            for (String k : new String[]{"id", "title", "sub_title", "button"}) {
                item.addProperty(k, str(p, k, ""));
            }
            // An "article" item is type 2: the lock screen opens its page (the articles' URL).
            String article = str(p, "article", null);
            item.addProperty("type", article != null ? 2 : 1);
            item.addProperty("id_url", article != null ? base + "article/" + article + ".html" : a.get("id").getAsString());
            item.addProperty("pname", article != null ? "" : str(a, "pkg", ""));
            item.addProperty("img_url", img(article != null ? "article_" + article + "_1" : "app_" + a.get("id").getAsString()));
            item.addProperty("use_time_s", w[0]);
            item.addProperty("use_time_e", w[1]);
            list.add(item);
        }
        return obj("list", list);
    }

    /** WeatherInfo of the city nearest to lat/lon: now, and the forecast from yesterday on (today at index 1). */
    private static JsonElement weather(Req r) {
        double lat = Double.parseDouble(r.get("lat", "0"));
        double lon = Double.parseDouble(r.get("lon", "0"));
        JsonObject best = null;
        double bestDist = Double.MAX_VALUE;
        for (JsonElement e : data.getAsJsonArray("weatherCities")) {
            JsonObject c = e.getAsJsonObject();
            double d = Math.pow(c.get("lat").getAsDouble() - lat, 2) + Math.pow(c.get("lon").getAsDouble() - lon, 2);
            if (d < bestDist) {
                bestDist = d;
                best = c;
            }
        }
        JsonObject current = new JsonObject();
        current.addProperty("weather", str(best, "weather", ""));
        current.addProperty("temp", str(best, "temp", ""));
        current.addProperty("img", img("weather_" + str(best, "weather", "")));
        current.addProperty("aq", num(best, "aq", -1));
        JsonObject pm = new JsonObject();
        pm.addProperty("name", str(best, "pm", ""));
        pm.addProperty("value", num(best, "aq", -1));
        current.add("pm", pm);
        JsonArray list = new JsonArray();
        for (JsonElement d : best.getAsJsonArray("days")) {
            JsonArray day = d.getAsJsonArray();
            JsonObject item = new JsonObject();
            item.addProperty("weather", day.get(0).getAsString());
            item.addProperty("img", img("weather_" + day.get(0).getAsString()));
            item.addProperty("high_temp", day.get(1).getAsString());
            item.addProperty("low_temp", day.get(2).getAsString());
            list.add(item);
        }
        JsonObject out = new JsonObject();
        out.addProperty("city", str(best, "city", ""));
        out.add("current", current);
        out.add("list", list);
        return out;
    }

    // ---- routes: home feed ----

    /**
     * RecommendEntity for tab tid: a page [s, s+l) of its apps by downloads (tab 5 splits them into
     * apps and games), plus section titles when m=true and the tab's cards when c=true.
     */
    private static JsonElement recommend(Req r) {
        String tid = r.get("tid", "5");
        String kind = lookup("tabKinds", tid, "all");
        int start = r.num("s", 0);
        int size = r.num("l", 15);
        JsonObject out = new JsonObject();
        if ("all".equals(kind)) {
            int pageNo = start / Math.max(1, size);
            out.add("apps", entries(page(select(filter("app", "downloads")), pageNo * ((size + 1) / 2), (size + 1) / 2)));
            out.add("games", entries(page(select(filter("game", "downloads")), pageNo * (size / 2), size / 2)));
        } else {
            out.add("apps", entries(page(select(filter(kind, "downloads")), start, size)));
        }
        if (!r.q.containsKey("tid")) {
            // The clean report asks with no tab: RecommendListResponse reads the apps by downloads as items.
            out.add("items", entries(page(select(filter("all", "downloads")), start, size)));
        }
        if ("true".equals(r.get("m", "false"))) {
            JsonArray models = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("titles")) {
                JsonObject t = e.getAsJsonObject();
                if (listed(t.getAsJsonArray("tabs"), tid)) {
                    JsonObject m = new JsonObject();
                    m.addProperty("name", str(t, "name", ""));
                    m.addProperty("type", str(t, "type", ""));
                    models.add(m);
                }
            }
            out.add("models", models);
        }
        if ("true".equals(r.get("c", "false"))) {
            JsonArray cards = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("cards")) {
                JsonObject c = e.getAsJsonObject();
                if (!listed(c.getAsJsonArray("tabs"), tid)) continue;
                JsonObject card = new JsonObject();
                card.addProperty("type", str(c, "type", "1"));
                card.addProperty("pos", num(c, "pos", 0));
                card.addProperty("title", str(c, "title", ""));
                if (c.has("group")) card.addProperty("type_group", str(c, "group", ""));
                if (c.has("comments")) {
                    JsonArray comments = new JsonArray();
                    for (JsonElement m : c.getAsJsonArray("comments")) {
                        JsonObject cm = m.getAsJsonObject().deepCopy();
                        if ("image".equals(str(cm, "type", ""))) cm.addProperty("content", img(str(cm, "content", "")));
                        comments.add(cm);
                    }
                    card.add("comments", comments);
                }
                card.addProperty("path", img(str(c, "image", "card")) + "?w=720&h=360");
                card.add("apps", entries(select(c.getAsJsonObject("filter"))));
                cards.add(card);
            }
            out.add("cards", cards);
        }
        return out;
    }

    /** LikeItemBean: the "like" selection narrowed to tab tid's kind, at the configured feed position. */
    private static JsonElement guessLike(Req r) {
        JsonObject f = selection("like").deepCopy();
        f.addProperty("kind", lookup("tabKinds", r.get("tid", "5"), "all"));
        JsonObject out = obj("list", entries(select(f)));
        out.addProperty("pos", num(f, "pos", 4));
        return out;
    }

    /** GiftAppList: apps that carry a gift, of the kind named by type (1 apps, 2 games, else all). */
    private static JsonElement gifts(Req r) {
        JsonObject f = filter(lookup("giftTypes", r.get("type", ""), "all"), "downloads");
        f.addProperty("gift", true);
        return entries(select(f));
    }

    /** RecommendItem.RelatedApps for ac=detail_rec: other apps of aid's category first, then of its kind. */
    private static JsonElement related(Req r) {
        JsonObject a = app(r.num("aid", -1));
        if (!"detail_rec".equals(r.get("ac", "")) || a == null) {
            return obj("data", new JsonArray());
        }
        Set<JsonObject> picked = new LinkedHashSet<JsonObject>();
        JsonObject f = filter(str(a, "kind", "all"), "score");
        f.addProperty("category", num(a, "category", -1));
        picked.addAll(select(f));
        picked.addAll(select(filter(str(a, "kind", "all"), "score")));
        picked.remove(a);
        return obj("data", entries(page(new ArrayList<JsonObject>(picked), 0, 4)));
    }

    /**
     * AppDetailsResponse2 for the page after an install: the installed app (aid, else pkg) left out,
     * apps of its category first, then of its kind (any kind for an app not in the catalogue), and
     * the packages whose installs get no page (data.setupUnShow).
     */
    private static JsonElement setupRecomm(Req r) {
        JsonObject a = app(r.num("aid", -1));
        if (a == null) {
            a = appByPkg(r.get("pkg", ""));
        }
        Set<JsonObject> picked = new LinkedHashSet<JsonObject>();
        if (a != null) {
            JsonObject f = filter(str(a, "kind", "all"), "score");
            f.addProperty("category", num(a, "category", -1));
            picked.addAll(select(f));
        }
        picked.addAll(select(filter(a == null ? "all" : str(a, "kind", "all"), "downloads")));
        picked.remove(a);
        JsonObject out = obj("items", entries(new ArrayList<JsonObject>(picked)));
        out.add("unShowList", data.get("setupUnShow"));
        return out;
    }

    /** TopicResponse: data.topics' topic_id with its groups' selections; an unknown id has no info and no groups. */
    private static JsonElement topicDetail(Req r) {
        JsonObject out = obj("list", new JsonArray());
        for (JsonElement e : data.getAsJsonArray("topics")) {
            JsonObject t = e.getAsJsonObject();
            if (num(t, "id", -1) != r.num("topic_id", -2)) continue;
            JsonObject info = new JsonObject();
            info.addProperty("topic_id", num(t, "id", 0));
            info.addProperty("name", str(t, "name", ""));
            info.addProperty("icon", img("topic_" + num(t, "id", 0)));
            info.addProperty("description", str(t, "description", ""));
            out.add("info", info);
            for (JsonElement g : t.getAsJsonArray("groups")) {
                JsonObject group = obj("list", entries(select(g.getAsJsonObject().getAsJsonObject("filter"))));
                group.addProperty("name", str(g.getAsJsonObject(), "name", ""));
                out.getAsJsonArray("list").add(group);
            }
        }
        return out;
    }

    /**
     * GiftListData: a page [offset, offset+limit) of data.gifts, each as its app's entry under the
     * gift's id, name and contents (appid, name, description).
     */
    private static JsonElement giftList(Req r) {
        List<JsonObject> gifts = new ArrayList<JsonObject>();
        for (JsonElement e : data.getAsJsonArray("gifts")) gifts.add(e.getAsJsonObject());
        JsonArray list = new JsonArray();
        for (JsonObject g : page(gifts, r.num("offset", 0), r.num("limit", 10))) {
            JsonObject e = entry(app(num(g, "app", -1)));
            e.addProperty("appid", num(g, "id", 0));
            e.addProperty("name", str(g, "name", ""));
            e.addProperty("description", str(g, "contents", ""));
            list.add(e);
        }
        return list;
    }

    private static final Map<String, Integer> GIFT_CLAIMS = new HashMap<String, Integer>();

    /** PresentKey: the next of gift pid's "keys" keys (ret 0), an empty key once all are claimed (ret 1). */
    private static synchronized JsonElement giftKey(Req r) {
        for (JsonElement e : data.getAsJsonArray("gifts")) {
            JsonObject g = e.getAsJsonObject();
            String pid = String.valueOf(num(g, "id", 0));
            if (!pid.equals(r.get("pid", ""))) continue;
            int claimed = GIFT_CLAIMS.containsKey(pid) ? GIFT_CLAIMS.get(pid) : 0;
            JsonObject out = new JsonObject();
            boolean left = claimed < num(g, "keys", 0);
            out.addProperty("key", left ? "GIFT-" + pid + "-" + (claimed + 1) : "");
            out.addProperty("ret", left ? 0 : 1);
            if (left) GIFT_CLAIMS.put(pid, claimed + 1);
            return out;
        }
        return null;
    }

    /**
     * HomeRecommend: a page [start, start+limit) of rank id's selection, with category, group and brief;
     * a group (data.rankGroups) keeps the ranking's order for that group's kind of apps only. The first
     * page also carries the promo cards (data.rankCards) of apps in that selection.
     */
    private static JsonElement rank(Req r) {
        JsonObject f = selection("rank:" + r.get("id", "14"));
        if (f == null) {
            return null;
        }
        String group = lookup("rankGroups", r.get("group", "0"), null);
        if (group != null) {
            f = f.deepCopy();
            f.addProperty("kind", group);
        }
        List<JsonObject> ranked = select(f);
        JsonArray apps = entries(page(ranked, r.num("start", 0), r.num("limit", 25)));
        for (JsonElement e : apps) {
            e.getAsJsonObject().addProperty("group_name", lookup("kindNames", str(app(e.getAsJsonObject().get("id").getAsLong()), "kind", ""), ""));
        }
        JsonObject out = obj("recommend_app", apps);
        JsonArray cards = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("rankCards")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject a = app(num(c, "app", -1));
            if (r.num("start", 0) > 0 || !ranked.contains(a)) continue;
            JsonObject card = obj("app_detail", entries(Collections.singletonList(a)));
            card.addProperty("path", img(str(c, "image", "rank_card")));
            card.addProperty("tips", str(c, "tips", ""));
            cards.add(card);
        }
        out.add("recommend_card", cards);
        return out;
    }

    /**
     * FirstPublishEntity: the apps of type's kind (data.firstPublishTypes) grouped by the month of
     * their last update, newest first, two groups a page (page from 1).
     */
    private static JsonElement firstPublish(Req r) {
        Map<String, JsonArray> months = new java.util.TreeMap<String, JsonArray>(Collections.reverseOrder());
        for (JsonObject a : select(filter(lookup("firstPublishTypes", r.get("type", "0"), "all"), "updated"))) {
            String month = str(a, "updated", "").substring(0, 7);
            if (!months.containsKey(month)) months.put(month, new JsonArray());
            months.get(month).add(entry(a));
        }
        JsonArray groups = new JsonArray();
        for (String month : page(new ArrayList<String>(months.keySet()), (r.num("page", 1) - 1) * 2, 2)) {
            JsonObject g = obj("apps", months.get(month));
            g.addProperty("title", month);
            groups.add(g);
        }
        return obj("list", groups);
    }

    /** Game booking: type 1 books, 2 cancels; {"status": 0} for a catalogue game, 1 otherwise. */
    private static JsonElement gameBook(Req r) {
        JsonObject a = app(r.num("gameid", -1));
        JsonObject out = new JsonObject();
        out.addProperty("status", a != null && "game".equals(str(a, "kind", "")) && r.num("type", 0) > 0 ? 0 : 1);
        return out;
    }

    /** ConsoleGameList: a page [start, start+limit) of the console selection. */
    private static JsonElement consoleGames(Req r) {
        return obj("apps", entries(page(select(selection("console")), r.num("start", 0), r.num("limit", 25))));
    }

    // ---- routes: categories ----

    /** A category as TagDetailEntry: its root entry (parent_id == tag_id) leads its child tags in "detail". */
    private static JsonObject categoryEntry(JsonObject c) {
        JsonObject e = tagEntry(c.get("id").getAsLong(), c.get("id").getAsLong(), str(c, "name", ""));
        e.addProperty("icon", img("cat_" + c.get("id").getAsString()));
        e.addProperty("type", str(c, "kind", ""));
        JsonObject inCategory = new JsonObject();
        inCategory.addProperty("category", c.get("id").getAsLong());
        e.addProperty("description", select(inCategory).size() + " apps");
        JsonArray detail = new JsonArray();
        for (JsonElement t : categoryTags(c)) {
            detail.add(t);
        }
        e.add("detail", detail);
        return e;
    }

    private static JsonObject tagEntry(long id, long parent, String name) {
        JsonObject t = new JsonObject();
        t.addProperty("tag_id", id);
        t.addProperty("parent_id", parent);
        t.addProperty("name", name);
        return t;
    }

    private static JsonArray categoryTags(JsonObject c) {
        long id = c.get("id").getAsLong();
        JsonArray list = new JsonArray();
        list.add(tagEntry(id, id, str(c, "name", "")));
        int order = 1;
        for (JsonElement e : c.getAsJsonArray("tags")) {
            JsonObject t = tagEntry(e.getAsJsonObject().get("id").getAsLong(), id, str(e.getAsJsonObject(), "name", ""));
            t.addProperty("sort_order", order++);
            list.add(t);
        }
        return list;
    }

    private static JsonObject cateGroup(String kind) {
        JsonObject g = new JsonObject();
        g.addProperty("name", kind);
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            if ("all".equals(kind) || kind.equals(str(e.getAsJsonObject(), "kind", ""))) {
                list.add(categoryEntry(e.getAsJsonObject()));
            }
        }
        g.add("list", list);
        return g;
    }

    /** CateHomeResponse: all categories under "cate", and split by kind under "taglist". */
    private static JsonElement categoryHome(Req r) {
        JsonObject out = obj("cate", cateGroup("all"));
        JsonObject tags = obj("app", cateGroup("app"));
        tags.add("game", cateGroup("game"));
        out.add("taglist", tags);
        return out;
    }

    /** CateListResponse for page id (3494 apps, 3495 games): that kind's categories. */
    private static JsonElement categoryList(Req r) {
        String kind = lookup("categoryPages", r.get("id", ""), null);
        if (kind == null) {
            return null;
        }
        JsonObject out = obj("applist", cateGroup(kind));
        out.add("taglist", obj(kind, withChoice(cateGroup(kind), r.get("id", ""))));
        return out;
    }

    /** The group with the page's editor's choice (selection "choice:id") first: selected, its list URL in extra. */
    private static JsonObject withChoice(JsonObject group, String id) {
        JsonObject choice = selection("choice:" + id);
        if (choice != null) {
            JsonObject e = tagEntry(0, 0, str(choice, "name", ""));
            e.addProperty("selected", true);
            e.addProperty("extra", base + "category/choice?id=" + id);
            JsonArray list = strings();
            list.add(e);
            list.addAll(group.getAsJsonArray("list"));
            group.add("list", list);
        }
        return group;
    }

    /** CateRecommendDoc: a page [start, start+limit) of the apps of tag (or category) id, as an array. */
    private static JsonElement recommendCategory(Req r) {
        JsonObject f = filter("all", "downloads");
        f.addProperty("tag", r.num("id", -1));
        return entries(page(select(f), r.num("start", 0), r.num("limit", 25)));
    }

    /** CateRecommendList: a page [start, start+limit) of the editor's choice of page id. */
    private static JsonElement categoryChoice(Req r) {
        JsonObject f = selection("choice:" + r.get("id", ""));
        return f == null ? null : obj("list", entries(page(select(f), r.num("start", 0), r.num("limit", 20))));
    }

    /** CategoryDetail for category cg: its entry, its tags and a page [start, start+limit) of apps of tag cid. */
    private static JsonElement tagList(Req r) {
        JsonObject c = category(r.num("cg", -1));
        if (c == null) {
            return null;
        }
        JsonObject out = obj("parent_info", tagEntry(c.get("id").getAsLong(), c.get("id").getAsLong(), str(c, "name", "")));
        out.add("tag_list", categoryTags(c));
        out.add("app_list", categoryApps(c, r));
        return out;
    }

    private static JsonArray categoryApps(JsonObject c, Req r) {
        JsonObject f = filter("all", "top/list".equals(r.path) ? new String[] {"downloads", "updated", "score"}[Math.abs(r.num("type", 0)) % 3] : "downloads");
        f.addProperty("category", c.get("id").getAsLong());
        f.addProperty("tag", r.num("cid", c.get("id").getAsInt()));
        return entries(page(select(f), r.num("start", 0), r.num("limit", 20)));
    }

    /**
     * GET: CategoryDetail with the apps of category cg (or gid) and tag cid, paged by start/limit.
     * POST (a JSON array of package names): {"list": the posted packages that are games}.
     */
    private static JsonElement appList(Req r) {
        if ("POST".equals(r.method)) {
            return gamePackages(r);
        }
        JsonObject c = category(r.num("cg", r.num("cid", -1)));
        if (c == null) {
            JsonObject t = null;
            for (JsonElement e : data.getAsJsonArray("categories")) {
                for (JsonElement tag : e.getAsJsonObject().getAsJsonArray("tags")) {
                    if (tag.getAsJsonObject().get("id").getAsInt() == r.num("cid", -1)) t = e.getAsJsonObject();
                }
            }
            c = t;
        }
        return c == null ? obj("app_list", new JsonArray()) : obj("app_list", categoryApps(c, r));
    }

    /** {"list": the packages of the posted JSON array that the catalogue knows as games}. */
    private static JsonElement gamePackages(Req r) {
        JsonArray list = new JsonArray();
        JsonElement posted = parseBody(r);
        if (posted != null && posted.isJsonArray()) {
            for (JsonElement e : posted.getAsJsonArray()) {
                JsonObject a = appByPkg(e.getAsString());
                if (a != null && "game".equals(str(a, "kind", ""))) list.add(e.getAsString());
            }
        }
        return obj("list", list);
    }

    private static JsonElement parseBody(Req r) {
        try {
            return JsonParser.parseString(r.body);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- routes: updates, downloads ----

    /** Catalogue apps newer than the posted {package: {"vc": n, "o": order}} versions, by posted order. */
    private static List<JsonObject> updatable(Req r) {
        JsonElement posted = parseBody(r);
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (posted == null || !posted.isJsonObject()) {
            return list;
        }
        for (Map.Entry<String, JsonElement> e : posted.getAsJsonObject().entrySet()) {
            JsonObject a = appByPkg(e.getKey());
            JsonObject local = e.getValue().isJsonObject() ? e.getValue().getAsJsonObject() : null;
            if (a != null && num(a, "vc", 0) > num(local, "vc", 0)) {
                a = a.deepCopy();
                a.addProperty("order", num(local, "o", 0));
                list.add(a);
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                return Long.compare(num(x, "order", 0), num(y, "order", 0));
            }
        });
        return list;
    }

    /** Update count: {"count": n, "list": [the apps]}. */
    private static JsonElement versionCheck(Req r) {
        List<JsonObject> list = updatable(r);
        JsonObject out = obj("list", entries(list));
        out.addProperty("count", list.size());
        // The store's own newer version, when the posted packages hold an older store.
        JsonObject self = data.getAsJsonObject("selfUpdate");
        JsonElement posted = parseBody(r);
        JsonElement mine = posted != null && posted.isJsonObject() ? posted.getAsJsonObject().get(str(self, "pkg", "")) : null;
        if (mine != null && mine.isJsonObject() && num(self, "vc", 0) > num(mine.getAsJsonObject(), "vc", 0)) {
            out.addProperty("nvc", String.valueOf(num(self, "vc", 0)));
            out.addProperty("nvs", str(self, "version", ""));
            out.addProperty("nvd", str(self, "brief", ""));
            out.addProperty("nvu", base + "apk/" + str(self, "pkg", "") + ".apk");
        }
        return out;
    }

    /** NotificationResponse: apps with updates, the first three as items, and with recent=1 the first one's summary. */
    private static JsonElement updateNotify(Req r) {
        List<JsonObject> list = updatable(r);
        JsonObject out = obj("apps", entries(list));
        out.add("items", entries(page(list, 0, 3)));
        out.addProperty("total", list.size());
        boolean recent = "1".equals(r.get("recent", "0")) && !list.isEmpty();
        out.addProperty("recent", recent ? 1 : 0);
        if (recent) {
            JsonObject a = list.get(0);
            out.addProperty("aid", a.get("id").getAsString());
            out.addProperty("pname", str(a, "pkg", ""));
            out.addProperty("vc", str(a, "vc", "0"));
            out.addProperty("diffsize", sizeText(num(a, "size", 0)));
            out.addProperty("percent", "100");
        }
        return out;
    }

    /** GameBookData.DownloadData: the booked games (posted "id,id,") that the catalogue has. */
    private static JsonElement autoDownload(Req r) {
        JsonArray list = new JsonArray();
        for (String id : r.body.split(",")) {
            JsonObject a = id.trim().matches("\\d+") ? app(Long.parseLong(id.trim())) : null;
            if (a == null || !"game".equals(str(a, "kind", ""))) continue;
            JsonObject e = entry(a);
            e.addProperty("gameid", a.get("id").getAsString());
            e.addProperty("key", "");
            list.add(e);
        }
        return obj("list", list);
    }

    /** One-key install sheet: {"list": the onekey selection}. */
    private static JsonElement oneKey(Req r) {
        return obj("list", entries(select(selection("onekey"))));
    }

    /**
     * BindRecParam after the download of app "appid": the other apps of its kind, each weighted by
     * its week's downloads in thousands; an unknown app gets an empty list.
     */
    private static JsonElement bindRecommend(Req r) {
        JsonObject asked = app(r.num("appid", -1));
        JsonArray list = new JsonArray();
        for (JsonObject a : select(filter(str(asked, "kind", "none"), "downloads"))) {
            if (a == asked) continue;
            JsonObject e = entry(a);
            e.addProperty("short_desc", str(a, "brief", ""));
            e.addProperty("weights", num(a, "weekDownloads", 0) / 1000);
            list.add(e);
        }
        return obj("list", list);
    }

    /** HotAppListDoc: {"list": {"apps": the catalogue by the week's downloads, each with its brief as tips}}. */
    private static JsonElement hotApps(Req r) {
        JsonArray apps = new JsonArray();
        for (JsonObject a : select(filter("all", "weekDownloads"))) {
            JsonObject e = entry(a);
            e.addProperty("tips", str(a, "brief", ""));
            apps.add(e);
        }
        return obj("list", obj("apps", apps));
    }

    // ---- routes: search, news ----

    /**
     * Hot words as SearchActivity reads them: app tiles for the week's top apps (hot) and the most
     * downloaded (wall); the names of the top apps (app) and top games (game) as words with their app.
     */
    private static JsonElement hotWords(Req r) {
        JsonObject out = obj("hot", entries(page(select(filter("all", "weekDownloads")), 0, 4)));
        out.add("wall", entries(select(filter("all", "downloads"))));
        out.add("app", named(entries(select(filter("app", "weekDownloads")))));
        out.add("game", named(entries(select(filter("game", "weekDownloads")))));
        return out;
    }

    /** The entries, each with its app's name as its word. */
    private static JsonArray named(JsonArray entries) {
        for (JsonElement e : entries) {
            e.getAsJsonObject().addProperty("word", e.getAsJsonObject().get("name").getAsString());
        }
        return entries;
    }

    /** Whether the keyword is in the app's name, tags, category or description (case ignored). */
    private static boolean matches(JsonObject a, String keyword) {
        JsonObject e = entry(a);
        StringBuilder text = new StringBuilder(str(a, "name", "")).append('\n').append(str(a, "brief", ""))
                .append('\n').append(categoryName(a));
        for (JsonElement t : e.getAsJsonArray("tags")) {
            text.append('\n').append(t.getAsString());
        }
        return !keyword.trim().isEmpty() && text.toString().toLowerCase(Locale.ROOT).contains(keyword.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * RemoteKeywordDoc for "keyword": the names of the apps it matches (with their ids), then the
     * configured hot words holding it (no id); the apps whose name holds it are the top apps.
     */
    private static JsonElement searchSuggest(Req r) {
        String k = r.get("keyword", "");
        JsonArray keywords = new JsonArray();
        JsonArray ids = new JsonArray();
        JsonArray top = new JsonArray();
        for (JsonObject a : select(filter("all", "downloads"))) {
            if (matches(a, k)) {
                keywords.add(str(a, "name", ""));
                ids.add(a.get("id").getAsString());
                if (str(a, "name", "").toLowerCase(Locale.ROOT).contains(k.trim().toLowerCase(Locale.ROOT))) {
                    top.add(entry(a));
                }
            }
        }
        for (JsonElement w : data.getAsJsonArray("hotWords")) {
            if (!k.trim().isEmpty() && w.getAsString().contains(k.trim().toLowerCase(Locale.ROOT))) {
                keywords.add(w.getAsString());
                ids.add("");
            }
        }
        JsonObject out = obj("keywords", keywords);
        out.add("appIds", ids);
        out.add("topApps", top);
        return out;
    }

    /** SearchResultDoc: the apps "keyword" matches, most downloaded first; the app named by "appid" leads. */
    private static JsonElement searchApps(Req r) {
        String k = r.get("keyword", "");
        String lead = r.get("appid", "");
        JsonArray apps = new JsonArray();
        for (JsonObject a : select(filter("all", "downloads"))) {
            if (a.get("id").getAsString().equals(lead)) {
                apps.add(entry(a));
            }
        }
        for (JsonObject a : select(filter("all", "downloads"))) {
            if (matches(a, k) && !a.get("id").getAsString().equals(lead)) {
                apps.add(entry(a));
            }
        }
        return obj("apps", apps);
    }

    /**
     * HotwordData for the game folder's search: the configured hot words, the games by the week's
     * downloads, then each game category with its tags and games.
     */
    /** GameRecommendResponse for the game folder: the catalogue's games, most played this week first. */
    private static JsonElement gameFolderRecommend(Req r) {
        return obj("apps", entries(select(filter("game", "weekDownloads"))));
    }

    private static JsonElement gameHotwords(Req r) {
        JsonArray groups = new JsonArray();
        JsonArray hot = data.getAsJsonArray("hotWords").deepCopy();
        groups.add(group("Hot searches", hot));
        JsonArray played = new JsonArray();
        for (JsonObject a : select(filter("game", "weekDownloads"))) {
            played.add(str(a, "name", ""));
        }
        groups.add(group("Most played", played));
        for (JsonElement c : data.getAsJsonArray("categories")) {
            JsonObject cat = c.getAsJsonObject();
            if (!"game".equals(str(cat, "kind", ""))) continue;
            JsonArray words = new JsonArray();
            for (JsonElement t : cat.getAsJsonArray("tags")) {
                words.add(t.getAsJsonObject().get("name").getAsString());
            }
            JsonObject f = new JsonObject();
            f.addProperty("category", cat.get("id").getAsLong());
            for (JsonObject a : select(f)) {
                words.add(str(a, "name", ""));
            }
            groups.add(group(str(cat, "name", ""), words));
        }
        return obj("groups", groups);
    }

    private static JsonObject group(String title, JsonArray words) {
        JsonObject g = new JsonObject();
        g.addProperty("title", title);
        g.add("words", words);
        return g;
    }

    /** ChannelsDoc: the news channels split into shown and hidden. */
    private static JsonElement newsChannels(Req r) {
        JsonArray show = new JsonArray();
        JsonArray hide = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("newsChannels")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("id", str(c, "id", ""));
            o.addProperty("name", str(c, "name", ""));
            (c.get("shown").getAsBoolean() ? show : hide).add(o);
        }
        JsonObject out = obj("show", show);
        out.add("hide", hide);
        return out;
    }

    /** DiscoveryEntry: the articles [start, start+limit); an empty list past the end. */
    private static JsonElement discovery(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : page(articles(-1), r.num("start", 0), r.num("limit", 8))) {
            list.add(article(e.getAsJsonObject()));
        }
        return obj("list", list);
    }

    /** HotSpotsEntry: the hot spot "category_id" (name, brief, icon) and its articles. */
    private static JsonElement hotSpots(Req r) {
        JsonObject out = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("hotSpots")) {
            JsonObject h = e.getAsJsonObject();
            if (str(h, "id", "").equals(r.get("category_id", ""))) {
                out.addProperty("name", str(h, "name", ""));
                out.addProperty("brief", str(h, "brief", ""));
                out.addProperty("icon", img("spot_" + str(h, "id", "")));
                for (JsonElement a : articles(num(h, "id", -1))) {
                    list.add(article(a.getAsJsonObject()));
                }
            }
        }
        out.add("list", list);
        return out;
    }

    /** The articles of one hot spot, or all of them for -1. */
    private static List<JsonElement> articles(long spot) {
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (JsonElement e : data.getAsJsonArray("articles")) {
            if (spot < 0 || num(e.getAsJsonObject(), "spot", 0) == spot) list.add(e);
        }
        return list;
    }

    /** A DiscoveryEntry.ListEntity; a spot of 0 has no category (the plain layout). */
    private static JsonObject article(JsonObject a) {
        String id = str(a, "id", "");
        JsonObject o = new JsonObject();
        o.addProperty("type", num(a, "type", 1));
        o.addProperty("title", str(a, "title", ""));
        JsonArray images = new JsonArray();
        for (int i = 1; i <= num(a, "images", 0); i++) images.add(img("article_" + id + "_" + i));
        o.add("images", images);
        if (a.has("video")) o.addProperty("videoUrl", base + "video/" + str(a, "video", "") + ".mp4");
        o.addProperty("feedsUrl", base + "article/" + id + ".html");
        o.addProperty("categoryId", str(a, "spot", "0"));
        JsonObject spot = null;
        for (JsonElement e : data.getAsJsonArray("hotSpots")) {
            if (str(e.getAsJsonObject(), "id", "").equals(str(a, "spot", "0"))) spot = e.getAsJsonObject();
        }
        o.addProperty("categoryName", str(spot, "name", ""));
        o.add("appInfo", entry(app(num(a, "app", -1))));
        return o;
    }

    private static final List<Map<String, String>> UPLOADS = new ArrayList<Map<String, String>>();

    /** Apk info of an outside download (url, pname, pvc, pvn): kept, and answered with the catalogue app of that package. */
    private static JsonElement uploadApkInfo(Req r) {
        synchronized (UPLOADS) {
            UPLOADS.add(new HashMap<String, String>(r.q));
        }
        JsonObject a = appByPkg(r.get("pname", ""));
        JsonObject out = new JsonObject();
        out.addProperty("code", 0);
        out.addProperty("known", a != null && num(a, "vc", 0) == r.num("pvc", -1));
        return out;
    }

    /** The apk infos reported so far, each as its request parameters. */
    public static List<Map<String, String>> uploads() {
        synchronized (UPLOADS) {
            return new ArrayList<Map<String, String>>(UPLOADS);
        }
    }

    // ---- packages ----

    private static final Map<String, byte[]> APKS = new HashMap<String, byte[]>();

    /**
     * The package file of a catalogue app: an apk whose manifest names the app's package, version
     * and label, made with the build's aapt, so the installer can read it.
     */
    private static synchronized byte[] apk(String pkg) throws IOException {
        JsonObject a = appByPkg(pkg);
        if (a == null && pkg.equals(str(data.getAsJsonObject("selfUpdate"), "pkg", ""))) {
            a = data.getAsJsonObject("selfUpdate");
        }
        if (a == null) {
            return null;
        }
        String key = pkg + "_" + num(a, "vc", 0);
        if (!APKS.containsKey(key)) {
            java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("apk");
            java.nio.file.Path manifest = dir.resolve("AndroidManifest.xml");
            String xml = "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
                    + "\" android:versionCode=\"" + num(a, "vc", 0) + "\" android:versionName=\"" + str(a, "version", "")
                    + "\"><application android:label=\"" + str(a, "name", "").replace("&", "&amp;") + "\" /></manifest>";
            java.nio.file.Files.write(manifest, xml.getBytes(StandardCharsets.UTF_8));
            java.nio.file.Path out = dir.resolve("app.apk");
            try {
                Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.toString(),
                        "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.toString())
                        .redirectErrorStream(true).start();
                readAll(p.getInputStream());
                if (p.waitFor() != 0) {
                    throw new IOException("aapt failed for " + pkg);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException(e);
            }
            APKS.put(key, java.nio.file.Files.readAllBytes(out));
        }
        return APKS.get(key);
    }

    /**
     * Sends the body, or its tail from N on for a "Range: bytes=N-" request (206), at the pace of
     * a slow line: a sixteenth of the file every 60 ms, so a download takes about a second.
     */
    private static void sendRange(HttpExchange ex, byte[] body) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
        if (from >= body.length) {
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        }
        ex.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
        OutputStream out = ex.getResponseBody();
        try {
            for (int at = from, step = Math.max(1, body.length / 16); at < body.length; at += step) {
                out.write(body, at, Math.min(step, body.length - at));
                out.flush();
                Thread.sleep(60);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            return; // the app stopped reading (paused or deleted)
        } finally {
            try {
                out.close();
            } catch (IOException ignored) {
                // the connection is gone already
            }
        }
    }

    // ---- images ----

    /** A w x h solid-colour RGB PNG, scaled down to fit 512 x 512; the colour comes from the name's hash. */
    static byte[] png(String name, int w, int h) throws IOException {
        double scale = Math.min(1.0, 512.0 / Math.max(1, Math.max(w, h)));
        w = Math.max(1, (int) (w * scale));
        h = Math.max(1, (int) (h * scale));
        int hash = name.hashCode() * 0x9E3779B1;
        byte r = (byte) (64 + ((hash >>> 24) & 0x9F));
        byte g = (byte) (64 + ((hash >>> 12) & 0x9F));
        byte b = (byte) (64 + (hash & 0x9F));
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = r;
                raw[i++] = g;
                raw[i++] = b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        byte[] ihdr = new byte[13];
        putInt(ihdr, 0, w);
        putInt(ihdr, 4, h);
        ihdr[8] = 8;
        ihdr[9] = 2;
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] len = new byte[4];
        putInt(len, 0, body.length);
        out.write(len);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        byte[] c = new byte[4];
        putInt(c, 0, (int) crc.getValue());
        out.write(c);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }

    // ---- the passport service and the accounts ----

    /** The last SMS code sent to each phone (what the phone would receive); tests read it with smsCode. */
    private static final Map<String, String> SMS_CODES = new HashMap<String, String>();
    /** Phones bound to accounts (by sgid) through passport/bind. */
    private static final Map<String, String> BOUND_PHONES = new HashMap<String, String>();
    /** sgids signed in at the passport, which the app server accepts (login). */
    private static final Set<String> SESSIONS = new LinkedHashSet<String>();

    /** The code the account server last sent by SMS to the mobile for the type (1 register, 0 password reset), or null. */
    public static String accountSmsCode(String mobile, int type) {
        return AccountServer.smsCode(mobile, type);
    }

    /** The code the phone received by SMS, or null. */
    public static String smsCode(String phone) {
        synchronized (SMS_CODES) {
            return SMS_CODES.get(phone);
        }
    }

    private static JsonObject passportReply(int code, String message, JsonObject data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("message", message);
        out.add("data", data);
        return out;
    }

    /** Sends a fresh five-digit code to the phone. */
    private static JsonElement passportSmsSend(Req r) {
        String code = String.valueOf(10000 + new java.util.Random().nextInt(90000));
        synchronized (SMS_CODES) {
            SMS_CODES.put(r.get("phone", ""), code);
        }
        return passportReply(0, "sent", new JsonObject());
    }

    private static boolean codeMatches(Req r) {
        synchronized (SMS_CODES) {
            String sent = SMS_CODES.get(r.get("phone", ""));
            return sent != null && sent.equals(r.get("code", ""));
        }
    }

    /** The phone's account (sgid "sg" + phone); its secure mobile is the phone unless listed unbound. */
    private static JsonObject passportAccount(String phone) {
        JsonObject u = new JsonObject();
        u.addProperty("sgid", "sg" + phone);
        u.addProperty("userid", phone + "@phone.passport");
        u.addProperty("uniqname", phone);
        u.addProperty("gender", 0);
        u.addProperty("large_avatar", img("avatar_" + phone));
        u.addProperty("mid_avatar", img("avatar_" + phone));
        u.addProperty("tiny_avatar", img("avatar_" + phone));
        u.addProperty("type", "PHONE");
        return u;
    }

    /** Signs in by phone and the code sent to it; a wrong code is refused. */
    private static JsonElement passportLogin(Req r) {
        if (!codeMatches(r)) {
            return passportReply(20221, "验证码错误", null);
        }
        JsonObject u = passportAccount(r.get("phone", ""));
        synchronized (SESSIONS) {
            SESSIONS.add(u.get("sgid").getAsString());
        }
        return passportReply(0, "ok", u);
    }

    /** The signed-in account's union id and secure mobile (empty while an unbound account has bound none). */
    private static JsonElement passportUser(Req r) {
        String sgid = r.get("sgid", "");
        synchronized (SESSIONS) {
            if (!SESSIONS.contains(sgid)) {
                return passportReply(20216, "not signed in", null);
            }
        }
        String phone = sgid.substring(2);
        String mobile = listed(data.getAsJsonObject("passport").getAsJsonArray("unboundPhones"), phone) ? "" : phone;
        synchronized (BOUND_PHONES) {
            if (BOUND_PHONES.containsKey(sgid)) mobile = BOUND_PHONES.get(sgid);
        }
        JsonObject u = new JsonObject();
        u.addProperty("sgunionid", "union" + phone);
        u.addProperty("sec_mobile", mobile);
        return passportReply(0, "ok", u);
    }

    /** Binds the phone (checked by its code) to the account of sgid. */
    private static JsonElement passportBind(Req r) {
        if (!codeMatches(r)) {
            return passportReply(20221, "验证码错误", null);
        }
        String sgid = r.get("sgid", "");
        synchronized (BOUND_PHONES) {
            BOUND_PHONES.put(sgid, r.get("phone", ""));
        }
        JsonObject u = new JsonObject();
        u.addProperty("sgunionid", "union" + sgid.substring(2));
        return passportReply(0, "ok", u);
    }

    /** AccountVerifyResponse: 200 for an sgid signed in at the passport, else 60001. */
    private static JsonElement login(Req r) {
        boolean known;
        synchronized (SESSIONS) {
            known = SESSIONS.contains(r.get("sgid", ""));
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", known ? 200 : 60001);
        return out;
    }

    // ---- coins, the daily sign-in and red envelopes, per signed-in account ----

    private static final Map<String, Integer> COINS = new HashMap<String, Integer>();
    private static final Map<String, Long> SIGN_DAY = new HashMap<String, Long>();

    private static boolean signedIn(String sgid) {
        synchronized (SESSIONS) {
            return SESSIONS.contains(sgid);
        }
    }

    /** AccountCreditsResponse: the account's coin total (status 1), status 0 for an sgid not signed in. */
    private static JsonElement accountCredits(Req r) {
        String sgid = r.get("sgid", "");
        JsonObject out = new JsonObject();
        synchronized (COINS) {
            out.addProperty("status", signedIn(sgid) ? 1 : 0);
            out.addProperty("credits", COINS.getOrDefault(sgid, 0));
        }
        return out;
    }

    /**
     * CoinResponse: credits the account; the daily sign-in (type 1) once a day (-2 after), pushed
     * local coins (type 51) up to pushLimit a time (code 0 beyond); 400 for an sgid not signed in.
     */
    private static JsonElement credit(Req r) {
        String sgid = r.get("sgid", "");
        int type = r.num("type", 0);
        int coins = r.num("credit", 0);
        JsonObject out = new JsonObject();
        synchronized (COINS) {
            int code = 1;
            if (!signedIn(sgid)) {
                code = 400;
            } else if (type == 1 && SIGN_DAY.getOrDefault(sgid, -1L) == startOfToday()) {
                code = -2;
            } else if (type == 51 && coins > data.getAsJsonObject("personalCenter").get("pushLimit").getAsInt()) {
                code = 0;
            } else {
                if (type == 1) SIGN_DAY.put(sgid, startOfToday());
                COINS.put(sgid, COINS.getOrDefault(sgid, 0) + coins);
            }
            out.addProperty("code", code);
            out.addProperty("credits", COINS.getOrDefault(sgid, 0));
        }
        return out;
    }

    /** PersonalCenterEntity: the coins of the sign-in and the speed-up, and the rewarded apps (catalogue entries with their coins). */
    private static JsonElement personalCenterData(Req r) {
        JsonObject pc = data.getAsJsonObject("personalCenter");
        JsonObject d = new JsonObject();
        d.add("userSignCoins", pc.get("userSignCoins"));
        d.add("speedUpCoins", pc.get("speedUpCoins"));
        JsonArray apps = new JsonArray();
        for (JsonElement e : pc.getAsJsonArray("rewardApps")) {
            JsonObject a = appByPkg(str(e.getAsJsonObject(), "pkg", ""));
            if (a == null) continue;
            JsonObject entry = entry(a);
            entry.add("coins", e.getAsJsonObject().get("coins"));
            apps.add(entry);
        }
        d.add("apps", apps);
        JsonObject out = new JsonObject();
        out.addProperty("status", 1);
        out.add("data", d);
        return out;
    }

    /** Each account's red envelope balance; an account opens with personalCenter.redEnvelope. */
    private static final Map<String, java.math.BigDecimal> ENVELOPES = new HashMap<String, java.math.BigDecimal>();

    /**
     * RedEnvelopeData: the balance of the account named in the JSON body (status "0"); "1" for one
     * not signed in. With "action":"withdraw" the whole balance is paid out (status "0", balance
     * 0.00), status "2" when there is nothing to withdraw.
     */
    private static JsonElement redEnvelope(Req r) {
        String sgid = "";
        String action = "";
        try {
            JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
            sgid = body.get("sgid").getAsString();
            action = body.has("action") ? body.get("action").getAsString() : "";
        } catch (RuntimeException e) {
            // no body: nobody
        }
        JsonObject out = new JsonObject();
        String status = signedIn(sgid) ? "0" : "1";
        java.math.BigDecimal sum = java.math.BigDecimal.ZERO;
        synchronized (ENVELOPES) {
            if ("0".equals(status)) {
                sum = ENVELOPES.computeIfAbsent(sgid, k -> data.getAsJsonObject("personalCenter").get("redEnvelope").getAsBigDecimal());
                if ("withdraw".equals(action)) {
                    status = sum.signum() > 0 ? "0" : "2";
                    sum = java.math.BigDecimal.ZERO;
                    ENVELOPES.put(sgid, sum);
                }
            }
        }
        out.addProperty("status", status);
        out.add("result", obj("account", new com.google.gson.JsonPrimitive(sum.setScale(2).toPlainString())));
        return out;
    }

    /**
     * MallUrlInfo: the mall's sign-in URL for the account named in the JSON body (uid empty for
     * nobody), leading to the page given as redirect.
     */
    private static JsonElement mallUrl(Req r) {
        String sgid = "";
        try {
            sgid = JsonParser.parseString(r.body).getAsJsonObject().get("sgid").getAsString();
        } catch (RuntimeException e) {
            // no body: nobody
        }
        String url = base + "mall?uid=" + (signedIn(sgid) ? sgid : "");
        try {
            url += r.q.containsKey("redirect") ? "&redirect=" + java.net.URLEncoder.encode(r.q.get("redirect"), "UTF-8") : "";
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", 1);
        out.addProperty("mall_url", url);
        return out;
    }

    /** The mall page (data.mall) for uid: its coins when signed in, else a sign-in link to the app's bridge; then the goods. */
    private static JsonElement mallPage(Req r) {
        JsonObject mall = data.getAsJsonObject("mall");
        String uid = r.get("uid", "");
        StringBuilder html = new StringBuilder("<html><head><title>" + str(mall, "title", "") + "</title></head><body>");
        synchronized (COINS) {
            html.append(signedIn(uid) ? "<p>Coins: " + COINS.getOrDefault(uid, 0) + "</p>"
                    : "<a href=\"javascript:mallBridge.login()\">Sign in</a>");
        }
        html.append("<ul>");
        for (JsonElement e : mall.getAsJsonArray("goods")) {
            html.append("<li>").append(str(e.getAsJsonObject(), "name", "")).append(": ")
                    .append(num(e.getAsJsonObject(), "coins", 0)).append(" coins</li>");
        }
        return new com.google.gson.JsonPrimitive(html.append("</ul></body></html>").toString());
    }

    /** article/N.html: article N's title, first picture and its app's name and brief; 404 for an unknown N. */
    private static JsonElement articlePage(Req r) {
        String id = r.path.substring("article/".length(), r.path.length() - ".html".length());
        for (JsonElement e : data.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (!str(a, "id", "").equals(id)) continue;
            JsonObject app = app(num(a, "app", -1));
            return new com.google.gson.JsonPrimitive("<html><head><title>" + str(a, "title", "") + "</title></head><body><h1>"
                    + str(a, "title", "") + "</h1><img src=\"" + img("article_" + id + "_1") + "\"><p>" + str(app, "name", "")
                    + ": " + str(app, "brief", "") + "</p></body></html>");
        }
        return null;
    }

    /** An HTML page of data.json's pages, its links following the base URL. */
    private static JsonElement page(Req r) {
        return new com.google.gson.JsonPrimitive(data.getAsJsonObject("pages").get(r.path).getAsString().replace("{base}", base));
    }

    /** The mini-game SDK's list: its games, the cube page's layout and the card data each layout entry names. */
    private static JsonElement cmGameList(Req r) {
        JsonObject game = data.getAsJsonObject("cmGame");
        JsonObject out = new JsonObject();
        for (String key : new String[]{"cubeId", "tabId", "ads", "shortcut", "games", "layout"}) {
            out.add(key, game.get(key).deepCopy());
        }
        JsonObject cards = new JsonObject();
        for (JsonElement e : game.getAsJsonArray("layout")) {
            String id = e.getAsJsonObject().get("id").getAsString();
            if (game.getAsJsonObject("cards").has(id)) {
                cards.add(id, game.getAsJsonObject("cards").get(id).deepCopy());
            }
        }
        out.add("cards", cards);
        return JsonParser.parseString(GSON.toJson(out).replace("{base}", base));
    }

    /** A game's page, by game_id; unknown games get 404. */
    private static JsonElement cmGamePage(Req r) {
        JsonObject game = data.getAsJsonObject("cmGame");
        for (JsonElement e : game.getAsJsonArray("games")) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("gameId").getAsString().equals(r.get("game_id", ""))) {
                return new com.google.gson.JsonPrimitive(game.get("page").getAsString().replace("{name}", g.get("name").getAsString()));
            }
        }
        return null;
    }
}
