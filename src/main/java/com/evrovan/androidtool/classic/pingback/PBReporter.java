package com.evrovan.androidtool.classic.pingback;

import android.text.TextUtils;

import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Builds and sends the download, install, exposure and ad-request pingbacks. */
public class PBReporter {

    // ---- download and install ----

    public void reportDownloadFin(long id, int errorCode, long size, String url, String type, String lastUri,
                                  String refer, String finalUri, String packageName, String rawUrl, String match,
                                  DownloadManager.DownloadTask task, boolean isPatch) {
        Map<String, String> map = new HashMap<>();
        map.put("appid", String.valueOf(id));
        map.put("error", String.valueOf(errorCode));
        map.put("size", String.valueOf(size));
        map.put("url", nonNull(url));
        map.put("type", nonNull(type));
        map.put("last_uri", nonNull(lastUri));
        map.put("refer", nonNull(refer));
        map.put("final_uri", nonNull(finalUri));
        map.put("pname", nonNull(packageName));
        map.put("raw_url", nonNull(rawUrl));
        map.put("match", nonNull(match));
        map.put("patch", isPatch ? "1" : "0");
        if (task != null) {
            map.put("net_download", task.isNetDownload ? "1" : "0");
        }
        PingbackSender.send("download_finish", map);
    }

    public void reportInstall(AppEntry entry, long appId, int session) {
        Map<String, String> map = new HashMap<>();
        map.put("appid", String.valueOf(appId));
        map.put("pname", entry == null ? "" : nonNull(entry.packagename));
        map.put("refer", entry == null ? "" : nonNull(entry.refer));
        map.put("page", entry == null ? "" : nonNull(entry.curPage));
        map.put("session", String.valueOf(session));
        PingbackSender.send("install_start", map);
    }

    public void reportInstallFin(String packageName, long appId, boolean isNetDownload) {
        Map<String, String> map = new HashMap<>();
        map.put("appid", String.valueOf(appId));
        map.put("pname", nonNull(packageName));
        map.put("net_download", isNetDownload ? "1" : "0");
        PingbackSender.send("install_finish", map);
    }

    /** Sends one batch of items shown on a page. */
    void reportItemShown(String item, List<String> ids, List<String> hlist, List<String> rlist, List<String> clist,
                         String extra) {
        PingbackSender.send("item_shown", itemShownParams(item, ids, hlist, rlist, clist, extra));
    }

    static Map<String, String> itemShownParams(String item, List<String> ids, List<String> hlist, List<String> rlist,
                                               List<String> clist, String extra) {
        Map<String, String> map = new HashMap<>();
        map.put("item", nonNull(item));
        map.put("list", join(ids));
        map.put("hlist", join(hlist));
        map.put("rlist", join(rlist));
        map.put("clist", join(clist));
        if (!TextUtils.isEmpty(extra)) {
            map.put("extra", extra);
        }
        return map;
    }

    // ---- static reports ----

    /** Clicks on the install-recommendation page; type tells which control. */
    public static void sendRelativePingback(int type) {
        Map<String, String> map = new HashMap<>();
        map.put("type", String.valueOf(type));
        PingbackSender.send("setup_relative_click", map);
    }

    /** Result of one big-picture ad round: which sources filled, and the QD count before/after dedup. */
    public static void bigImgAdRequestCompleted(int gdt, int tt, int qdBefore, int qdAfter, int scene) {
        Map<String, String> map = new HashMap<>();
        map.put("gdt", String.valueOf(gdt));
        map.put("tt", String.valueOf(tt));
        map.put("qd_before", String.valueOf(qdBefore));
        map.put("qd_after", String.valueOf(qdAfter));
        map.put("scene", String.valueOf(scene));
        PingbackSender.send("big_img_ad_request", map);
    }

    public static void bigImgAdRequestCompleted(int tt, int qdBefore, int qdAfter, int scene) {
        bigImgAdRequestCompleted(0, tt, qdBefore, qdAfter, scene);
    }

    /** Exposure of apps shown on the page the url names. */
    public static void reportShownApps(List<AppEntry> apps, String page) {
        if (apps == null || apps.isEmpty()) {
            return;
        }
        StringBuilder ids = new StringBuilder();
        for (AppEntry entry : apps) {
            if (entry == null || TextUtils.isEmpty(entry.appid)) {
                continue;
            }
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(entry.appid);
        }
        if (ids.length() == 0) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("page", nonNull(page));
        map.put("list", ids.toString());
        PingbackSender.send("apps_shown", map);
    }

    public static void reportDownloadClick(String page, long appId, String packageName) {
        Map<String, String> map = new HashMap<>();
        map.put("page", nonNull(page));
        map.put("appid", String.valueOf(appId));
        map.put("pname", nonNull(packageName));
        PingbackSender.send("download_click", map);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static String join(List<String> list) {
        return list == null ? "" : TextUtils.join(",", list);
    }
}
