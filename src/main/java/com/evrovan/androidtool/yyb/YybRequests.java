/*
 * Builds and sends signed report requests as HTTP POSTs. Each public report method puts fixed
 * fields (iv, vc) and call-specific fields into a TreeMap. addDeviceParams adds device and Wi-Fi
 * identifiers, and buildQuery appends everything to a base URL in key order. A small JSON body is
 * then serialized, and "m" is appended, a hash of that body followed by SIGN_SUFFIX. The body is
 * posted; responses are only logged, errors are ignored, and any exception inside a report method
 * is printed and swallowed. signUrl computes the same kind of hash over an existing URL's query.
 */
package com.evrovan.androidtool.yyb;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.classic.pingback.PBManager;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.model.AppEntityBean;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.HashUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class YybRequests {
    /**
     * Appended to the signed text before hashing in every signature built here, so changing it
     * changes every "m" value.
     */
    public static final String SIGN_SUFFIX = "YOUR_SIGN_SALT";
    /**
     * Accepts a raw list, but only AppEntityBean and AppEntry elements are examined and others are
     * skipped. A package is reported with value "0" when it has a name, has no running download,
     * its bid is not "1" and it is not installed. Map keys merge duplicates, and nothing is sent
     * when no package qualifies.
     */
    public static void reportUninstalledApps(List list, String url) {
        try {
            Map<String, String> list1 = new HashMap<>();
            for (Object entry : list) {
                if (entry instanceof AppEntityBean) {
                    AppEntityBean bean = (AppEntityBean) entry;
                    if (!TextUtils.isEmpty(bean.pname) &&
                            !DownloadManager.isRunningDownload(DownloadManager.getInstance().queryDownloadStatus(bean)) &&
                            !"1".equals(bean.bid) &&
                            !LocalPackageManager.getInstance().isInstalled(bean.pname)) {
                        list1.put(bean.getPname(), "0");
                    }
                } else if (entry instanceof AppEntry) {
                    AppEntry entry1 = (AppEntry) entry;
                    if (!TextUtils.isEmpty(entry1.packagename) &&
                            !DownloadManager.isRunningDownload(DownloadManager.getInstance().queryDownloadStatus(entry1)) &&
                            !"1".equals(entry1.bid) &&
                            !LocalPackageManager.getInstance().isInstalled(entry1.packagename)) {
                        list1.put(entry1.getPname(), "0");
                    }
                }
            }
            if (list1.size() <= 0) {
                return;
            }
            StringBuilder baseBuilder = new StringBuilder(AppConstants.URL_REPORT_APP_LIST);
            Map<String, String> params = new TreeMap<>();
            params.put("iv", "70");
            params.put("vc", PBManager.getInstance().mVersionCode);
            int start = url.indexOf('/', 8);
            int end = url.indexOf('?', 8);
            // indexOf returns -1 when there is no '?', so the path then runs to the end of the
            // URL.
            if (end <= 0) {
                end = url.length();
            }
            // Without a '/' before the query, the path is empty.
            if (start < 0 || start > end) {
                start = end;
            }
            String path = url.substring(start, end);
            if (!TextUtils.isEmpty(path)) {
                String[] navs = path.split("/");
                if (navs != null) {
                    StringBuilder curpageBuilder = new StringBuilder();
                    for (int i = 0; i < navs.length; i++) {
                        if (curpageBuilder.length() != 0) {
                            curpageBuilder.append("_");
                        }
                        curpageBuilder.append(navs[i]);
                    }
                    params.put("curpage", curpageBuilder.toString());
                }
            }
            addDeviceParams(params);
            baseBuilder.append(buildQuery(params));
            // All keys are strings, so the map serializes as an ordinary object, giving a body
            // such as {"list":{"com.a":"0"}}.
            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
            JsonObject appJson = new JsonObject();
            JsonElement appArrays = gson.toJsonTree(list1);
            appJson.add("list", appArrays);
            String jsonParam = gson.toJson(appJson);
            // The hash covers the exact body string, and the same string is then posted as bytes
            // in the platform default charset. Any change between hashing and sending would make
            // "m" disagree with the body.
            String m = HashUtil.hash(jsonParam + SIGN_SUFFIX);
            baseBuilder.append("&");
            baseBuilder.append("m");
            baseBuilder.append("=");
            baseBuilder.append(m);
            NetworkRequest.post(
                    baseBuilder.toString(),
                    jsonParam.getBytes(),
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            LogUtil.d("YYBUtils", "onResponse: " + response.toString());
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The query carries appid, formatted from the long, and curpage. The JSON body holds only
     * "pn".
     */
    public static void reportPageApp(String curPage, long appId, String pn) {
        try {
            StringBuilder baseBuilder = new StringBuilder(AppConstants.URL_REPORT_PAGE_APP);
            Map<String, String> params = new TreeMap<>();
            params.put("iv", "70");
            params.put("vc", PBManager.getInstance().mVersionCode);
            params.put("appid", appId + "");
            params.put("curpage", curPage);
            addDeviceParams(params);
            baseBuilder.append(buildQuery(params));
            JsonObject appJSon = new JsonObject();
            appJSon.addProperty("pn", pn);
            Gson gson = new Gson();
            String jsonParam = gson.toJson(appJSon);
            String m = HashUtil.hash(jsonParam + SIGN_SUFFIX);
            baseBuilder.append("&");
            baseBuilder.append("m");
            baseBuilder.append("=");
            baseBuilder.append(m);
            sendRequest(baseBuilder.toString(), jsonParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * netdownload is sent as "true" or "false", taken from the boolean.
     */
    public static void reportDownloadPage(String curPage, String appId, String pn, boolean isSelected) {
        try {
            StringBuilder baseBuilder = new StringBuilder(AppConstants.URL_REPORT_DOWNLOAD_PAGE);
            Map<String, String> params = new TreeMap<>();
            params.put("iv", "70");
            params.put("vc", PBManager.getInstance().mVersionCode);
            params.put("appid", appId);
            params.put("curpage", curPage);
            params.put("netdownload", isSelected + "");
            addDeviceParams(params);
            baseBuilder.append(buildQuery(params));
            JsonObject appJSon = new JsonObject();
            appJSon.addProperty("pn", pn);
            Gson gson = new Gson();
            String jsonParam = gson.toJson(appJSon);
            String m = HashUtil.hash(jsonParam + SIGN_SUFFIX);
            baseBuilder.append("&");
            baseBuilder.append("m");
            baseBuilder.append("=");
            baseBuilder.append(m);
            sendRequest(baseBuilder.toString(), jsonParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other report methods, source goes into the signed JSON body rather than the
     * query.
     */
    public static void reportPageSource(String curPage, String appId, String pn, String source) {
        try {
            StringBuilder baseBuilder = new StringBuilder(AppConstants.URL_REPORT_PAGE_SOURCE);
            Map<String, String> params = new TreeMap<>();
            params.put("iv", "70");
            params.put("vc", PBManager.getInstance().mVersionCode);
            params.put("appid", appId);
            params.put("curpage", curPage);
            addDeviceParams(params);
            baseBuilder.append(buildQuery(params));
            JsonObject appJSon = new JsonObject();
            appJSon.addProperty("pn", pn);
            appJSon.addProperty("source", source);
            Gson gson = new Gson();
            String jsonParam = gson.toJson(appJSon);
            String m = HashUtil.hash(jsonParam + SIGN_SUFFIX);
            baseBuilder.append("&");
            baseBuilder.append("m");
            baseBuilder.append("=");
            baseBuilder.append(m);
            sendRequest(baseBuilder.toString(), jsonParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as reportPageApp plus netdownload, but this report sends iv "73" where the others
     * send "70".
     */
    public static void reportPageDownload(String curPage, long appId, String pn, boolean isSelected) {
        try {
            StringBuilder baseBuilder = new StringBuilder(AppConstants.URL_REPORT_PAGE_DOWNLOAD);
            Map<String, String> params = new TreeMap<>();
            params.put("iv", "73");
            params.put("vc", PBManager.getInstance().mVersionCode);
            params.put("appid", appId + "");
            params.put("curpage", curPage);
            params.put("netdownload", isSelected + "");
            addDeviceParams(params);
            baseBuilder.append(buildQuery(params));
            JsonObject appJSon = new JsonObject();
            appJSon.addProperty("pn", pn);
            Gson gson = new Gson();
            String jsonParam = gson.toJson(appJSon);
            String m = HashUtil.hash(jsonParam + SIGN_SUFFIX);
            baseBuilder.append("&");
            baseBuilder.append("m");
            baseBuilder.append("=");
            baseBuilder.append(m);
            sendRequest(baseBuilder.toString(), jsonParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the body bytes; a response is logged through toString, and errors are dropped.
     */
    private static void sendRequest(String url, String param) {
        NetworkRequest.post(
                url,
                param.getBytes(),
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        LogUtil.d("YYBUtils", "onResponse: " + response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );
    }

    /**
     * IMEI, IMSI and MAC are added only when non-empty and not equal to the fixed values compared
     * here. Values that may hold reserved characters are URL-encoded because buildQuery encodes
     * nothing. The SSID is sent under both wifissid and ssid, and the BSSID only needs to be
     * non-null.
     */
    private static void addDeviceParams(Map<String, String> params) {
        final String imei = PBManager.getInstance().mIMEI;
        if (!TextUtils.isEmpty(imei) && !TextUtils.equals("000000000000000", imei)) {
            params.put("imei", imei);
        }
        final String imsi = PBManager.getInstance().mIMSI;
        if (!TextUtils.isEmpty(imsi) && !TextUtils.equals("000000000000000", imsi)) {
            params.put("imsi", imsi);
        }
        String mac = PBManager.getInstance().getMAC();
        if (!TextUtils.isEmpty(mac) && !TextUtils.equals("02:00:00:00:00:00", mac)) {
            params.put("mac", URLEncoder.encode(mac));
        }
        // Manufacturer and model are added on every call, whatever the network state.
        params.put("mfc", URLEncoder.encode(Build.MANUFACTURER));
        params.put("mode", URLEncoder.encode(Build.MODEL));
        String ssid = getSsid(MobileTools.getInstance());
        if (!TextUtils.isEmpty(ssid)) {
            params.put("wifissid", URLEncoder.encode(ssid));
            params.put("ssid", URLEncoder.encode(ssid));
        }

        String bssid = getBssid(MobileTools.getInstance());
        if (bssid != null) {
            params.put("bssid", URLEncoder.encode(bssid));
        }
    }

    /**
     * Joins key=value pairs with '&' in the map's iteration order; with a TreeMap that is sorted
     * key order. A null value becomes empty, and nothing is encoded. For {vc=5, iv=70} the result
     * is "iv=70&vc=5".
     */
    private static String buildQuery(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue() == null ? "" : entry.getValue();
            if (builder.length() != 0) {
                builder.append("&");
            }
            builder.append(entry.getKey());
            builder.append("=");
            builder.append(value);
        }
        return builder.toString();
    }

    /**
     * Returns only the hash of the joined query plus SIGN_SUFFIX, not the query itself.
     */
    private static String buildSignedQuery(Map<String, String> params) {
        String query = buildQuery(params);
        String m = HashUtil.hash(query + SIGN_SUFFIX);
        return m;
    }

    public static String signUrl(String urlString) {
        int start = urlString.indexOf('?', 8);
        int end = urlString.length();
        String query = urlString.substring(start + 1, end);
        String[] pairs = query.split("&");
        Map<String, String> params = new TreeMap<>();
        for (String entry : pairs) {
            String[] pair = entry.split("=");
            String value = "";
            if (pair.length > 1) {
                value = pair[1];
            }
            params.put(pair[0], value);
        }
        String m = buildSignedQuery(params);
        return m;
    }

    /**
     * Returns null when WifiManager gives no connection info; otherwise the BSSID as WifiInfo
     * reports it.
     */
    public static String getBssid(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        String wifiBSSID = null;
        if (wi != null) {
            wifiBSSID = wi.getBSSID();
        }
        return wifiBSSID;
    }

    /**
     * Returns null when there is no connection info; otherwise the SSID exactly as WifiInfo
     * returns it, without trimming.
     */
    public static String getSsid(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        String wifiSSID = null;
        if (wi != null) {
            wifiSSID = wi.getSSID();
        }
        return wifiSSID;
    }
}
