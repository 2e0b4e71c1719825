// Stand-in for the pingback library: builds each ping's URL (base URL plus parameters as a query string) and GETs it in the background.
package com.evrovan.pingbacktool;

import android.content.Context;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends statistics pings. Each ping is the base URL given to {@link #init} with the common
 * parameters, the event (and page) and the call's parameters appended as a query string, sent
 * with an HTTP GET on a background thread; failures are ignored. Pings made before
 * {@link #start} wait and go out when it runs.
 */
public final class PingbackSender {
    private static final int TIMEOUT_MILLIS = 10000;
    private static final int MAX_WAITING = 500;

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "pingback");
            t.setDaemon(true);
            return t;
        }
    });

    private static String baseUrl;
    private static final Map<String, String> commonParams = new LinkedHashMap<>();
    private static boolean started;
    /** Pings (their parameters) made before start. */
    private static final List<Map<String, String>> waiting = new ArrayList<>();
    /** Ad tracking URLs registered with addAdId, sent with the next ping. */
    private static final List<String> trackUrls = new ArrayList<>();

    private PingbackSender() {
    }

    public static synchronized void init(Context context, String url) {
        baseUrl = url;
    }

    public static synchronized void setCommonParams(Map<String, String> params) {
        commonParams.clear();
        if (params != null) {
            commonParams.putAll(params);
        }
    }

    /** Starts sending, including the pings made before. */
    public static synchronized void start(Context context) {
        started = true;
        for (Map<String, String> params : waiting) {
            get(buildUrl(params));
        }
        waiting.clear();
    }

    public static void send(String event) {
        ping(null, event, null);
    }

    public static void send(String event, Map<String, ?> params) {
        ping(null, event, params);
    }

    public static void send(String page, String event) {
        ping(page, event, null);
    }

    public static void send(String page, String event, Map<String, ?> params) {
        ping(page, event, params);
    }

    public static void sendEvent(String event) {
        ping(null, event, null);
    }

    public static void sendEvent(String page, String event) {
        ping(page, event, null);
    }

    public static void sendEvent(String event, Map<String, ?> params) {
        ping(null, event, params);
    }

    public static void sendEventWithParams(String event, Map<String, ?> params) {
        ping(null, event, params);
    }

    public static void sendWithParams(String event, Map<String, ?> params) {
        ping(null, event, params);
    }

    public static void sendPingback(String event, Map<String, ?> params) {
        ping(null, event, params);
    }

    public static void onEvent(String event) {
        ping(null, event, null);
    }

    public static void onEvent(String event, Map<String, ?> params) {
        ping(null, event, params);
    }

    public static void sendPageEvent(String page, String event) {
        ping(page, event, null);
    }

    public static void sendPageEventWithParams(String page, String event, Map<String, ?> params) {
        ping(page, event, params);
    }

    /** GETs a ready-made URL (an ad's tracking URL). */
    public static void pingUrl(String url) {
        get(url);
    }

    /** GETs a ready-made URL (an ad's tracking URL). */
    public static void sendUrl(String url) {
        get(url);
    }

    /** Registers an ad tracking URL; it is sent along with the next ping. */
    public static synchronized void addAdId(String trackUrl) {
        if (trackUrl != null && trackUrl.length() > 0) {
            trackUrls.add(trackUrl);
        }
    }

    private static synchronized void ping(String page, String event, Map<String, ?> params) {
        Map<String, String> all = new LinkedHashMap<>();
        if (page != null) {
            all.put("page", page);
        }
        if (event != null) {
            all.put("event", event);
        }
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                if (e.getKey() != null) {
                    all.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
                }
            }
        }
        for (String url : trackUrls) {
            get(url);
        }
        trackUrls.clear();
        if (started) {
            get(buildUrl(all));
        } else if (waiting.size() < MAX_WAITING) {
            waiting.add(all);
        }
    }

    /** Base URL, then the common parameters and the ping's own, as a query string. */
    private static String buildUrl(Map<String, String> params) {
        if (baseUrl == null) {
            return null;
        }
        Map<String, String> all = new LinkedHashMap<>(commonParams);
        all.putAll(params);
        StringBuilder sb = new StringBuilder(baseUrl);
        char sep = baseUrl.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> e : all.entrySet()) {
            sb.append(sep).append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            sep = '&';
        }
        return sb.toString();
    }

    /**
     * Percent-encodes what a query value may not hold. A '%' is kept, so values the caller has
     * already encoded pass unchanged.
     */
    static String encode(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || "-_.~%".indexOf(c) >= 0) {
                sb.append(c);
            } else {
                int end = i + 1;
                if (Character.isHighSurrogate(c) && end < s.length()) {
                    end++;
                }
                try {
                    for (byte b : s.substring(i, end).getBytes("UTF-8")) {
                        sb.append('%').append(String.format("%02X", b & 0xff));
                    }
                } catch (UnsupportedEncodingException ignored) {
                }
                i = end - 1;
            }
        }
        return sb.toString();
    }

    private static void get(final String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MILLIS);
                    conn.setReadTimeout(TIMEOUT_MILLIS);
                    conn.setRequestMethod("GET");
                    conn.getResponseCode();
                    InputStream in = conn.getInputStream();
                    in.close();
                } catch (Exception ignored) {
                    // a lost ping is not retried
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }
}
