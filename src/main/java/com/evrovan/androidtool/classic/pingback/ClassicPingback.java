package com.evrovan.androidtool.classic.pingback;

import com.evrovan.pingbacktool.PingbackSender;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks the page the user is on (its name, which is also its page id, and its page code) and
 * sends the page pingbacks. Code 1 marks list pages inside the main tabs, 6 the search results.
 */
public class ClassicPingback {

    public static final int PAGE_SEARCH = 6;

    private static String sPageName = "";
    private static int sPageCode;
    private static long sPageStartTime;
    private static String sSearchContext = "";
    private static int sSearchHasResult;

    private static void setPage(String name, int code) {
        sPageName = name == null ? "" : name;
        sPageCode = code;
        sPageStartTime = System.currentTimeMillis();
    }

    private static void sendPage(String event, String name, int code) {
        Map<String, String> map = new HashMap<>();
        map.put("page", name == null ? "" : name);
        map.put("code", String.valueOf(code));
        PingbackSender.send(event, map);
    }

    public static synchronized void onPageEnter(String name, int code) {
        setPage(name, code);
        sendPage("page_enter", sPageName, code);
    }

    public static void onPageResume(String name, int code) {
        onPageEnter(name, code);
    }

    public static void send(String name, int code) {
        onPageEnter(name, code);
    }

    /** Starts timing a page; pageEnd with the same code reports the time spent. */
    public static synchronized void pageStart(String name, int code) {
        setPage(name, code);
        sendPage("page_start", sPageName, code);
    }

    public static synchronized void pageEnd(int code) {
        if (code != sPageCode) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("page", sPageName);
        map.put("code", String.valueOf(code));
        map.put("duration", String.valueOf(System.currentTimeMillis() - sPageStartTime));
        PingbackSender.send("page_end", map);
    }

    /** Reports leaving the page with this code, and forgets it if it is the current one. */
    public static synchronized void onPageDestroy(int code) {
        sendPage("page_leave", code == sPageCode ? sPageName : "", code);
        if (code == sPageCode) {
            setPage("", 0);
        }
    }

    /** Reports an action on the page with this code. */
    public static void report(int code) {
        sendPage("page_report", sPageName, code);
    }

    public static void report(String name, int code) {
        sendPage("page_report", name, code);
    }

    public static void onPageView() {
        sendPage("page_view", sPageName, sPageCode);
    }

    public static synchronized String getPageId() {
        return sPageName;
    }

    public static synchronized void setPageId(String id) {
        sPageName = id == null ? "" : id;
    }

    public static synchronized String getPageName() {
        return sPageName;
    }

    public static synchronized int getPageMode() {
        return sPageCode;
    }

    public static synchronized int getPageType() {
        return sPageCode;
    }

    public static synchronized int getCurrentPage() {
        return sPageCode;
    }

    /** Enters the search results page with the given search context. */
    public static synchronized void setSearchContext(String context, int hasResult) {
        sSearchContext = context == null ? "" : context;
        sSearchHasResult = hasResult;
        setPage("search", PAGE_SEARCH);
        Map<String, String> map = new HashMap<>();
        map.put("loc", sSearchContext);
        map.put("has_result", String.valueOf(hasResult));
        PingbackSender.send("search_result_enter", map);
    }

    public static synchronized String getSearchContext() {
        return sSearchContext;
    }
}
