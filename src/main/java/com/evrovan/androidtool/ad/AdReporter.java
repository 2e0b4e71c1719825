/*
 * Builds key-value pingback maps for ad request, response, show and click events and passes them
 * to PingbackSender, each tagged with a source type string. Show and click events for most sources
 * go through sendAdPingback, which adds hashed device identifiers and only the optional fields
 * that are non-empty. Request and response events go through sendEvent, which carries just page
 * and type. The TT open variants and the count variants build their maps directly and send no
 * device identifiers.
 */
package com.evrovan.androidtool.ad;

import android.text.TextUtils;

import com.evrovan.androidtool.MainApplication;
import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.classic.pingback.PBManager;
import com.evrovan.androidtool.util.HashUtil;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.HashMap;

public class AdReporter {
    public static int VALUE_SIX = 6;
    public static int VALUE_SEVEN = 7;
    public static int VALUE_EIGHT = 8;
    public static int VALUE_NINE = 9;

    public static void showYy(String page,String adid,String appid,String url) {
        // The url argument is sent under the "url" key, and adid and appid under their own keys;
        // no alliance id is sent.
        sendAdPingback("ad_show",page,null,adid,"YY",null,appid,url,null);
    }

    public static void clickYy(String pid, String adid, String allianceId,String appid) {
        sendAdPingback("ad_click",pid,null,adid,"YY",allianceId,appid,null,null);
    }

    /**
     * extra is passed in the url position of sendAdPingback, so it is reported under the "url"
     * key.
     */
    public static void clickYyWithExtra(String pid, String adid, String allianceId,String appid,String extra) {
        sendAdPingback("ad_click",pid,null,adid,"YY",allianceId,appid,extra,null);
    }

    /**
     * requestId is passed in the creative-id position, so it is sent as "creativeId", not
     * "requestId"; clickQd and clickGdt do the same.
     */
    public static void showQd(String pid,String requestId,String allianceId) {
        sendAdPingback("ad_show",pid,requestId,null,"QD",allianceId,null,null,null);
    }

    public static void clickQd(String pid, String requestId, String allianceId) {
        sendAdPingback("ad_click",pid,requestId,null,"QD",allianceId,null,null,null);
    }

    public static void clickTt(String pid,String allianceId) {
        sendAdPingback("ad_click",pid,null,null,"TT",allianceId,null,null,null);
    }

    public static void showTt(String pid,String allianceId) {
        sendAdPingback("ad_show",pid,null,null,"TT",allianceId,null,null,null);
    }

    /**
     * Here the id goes in the last argument of sendAdPingback and is sent as "requestId".
     */
    public static void clickTtWithRequestId(String pid, String allianceId, String requestId) {
        sendAdPingback("ad_click",pid,null,null,"TT",allianceId,null,null,requestId);
    }

    public static void showTtWithRequestId(String pid, String allianceId, String requestId) {
        sendAdPingback("ad_show",pid,null,null,"TT",allianceId,null,null,requestId);
    }

    /**
     * openValue is sent as decimal text under "open". A null adInfo passes the cast, so request_id
     * is stored with a null value.
     */
    public static void clickTtOpen(String pageName, int openValue, Object adInfo) {
        HashMap<String, String> map = new HashMap<>();
        map.put("open", String.valueOf(openValue));
        map.put("page", pageName);
        map.put("type", "TT");
        try {
            map.put("request_id", (String) adInfo);
        } catch (Exception e) {
            // adInfo is not a String: request_id is left out
        }
        PingbackSender.send("ad_click", map);
    }

    public static void showTtOpen(String pageName, int openValue, Object adInfo) {
        HashMap<String, String> map = new HashMap<>();
        map.put("open", String.valueOf(openValue));
        map.put("page", pageName);
        map.put("type", "TT");
        try{
            map.put("request_id", (String)adInfo);
        }catch(Exception e){
            // adInfo is not a String: request_id is left out
        }
        PingbackSender.send("ad_show", map);
    }

    public static void requestTt(String pid) {
        sendEvent("ad_request",pid,"TT");
    }

    public static void responseTt(String pid) {
        sendEvent("ad_response",pid,"TT");
    }

    /**
     * count is sent as decimal text next to page and type, under the same ad_response event name
     * that responseTt uses.
     */
    public static void responseTtCount(String pid,int count) {
        HashMap<String,String> map = new HashMap<>();
        map.put("page",pid);
        map.put("count",String.valueOf(count));
        map.put("type","TT");
        PingbackSender.send("ad_response", map);
    }

    public static void requestYy(String pid) {
        sendEvent("ad_request",pid,"YY");
    }

    public static void responseYy(String pid) {
        sendEvent("ad_response",pid,"YY");
    }

    public static void requestQd(String pid) {
        sendEvent("ad_request",pid,"QD");
    }

    public static void responseQd(String pid) {
        sendEvent("ad_response",pid,"QD");
    }

    /**
     * Shared by every request and response helper. Unlike sendAdPingback, it adds no device
     * identifiers and no optional fields.
     */
    private static void sendEvent(String event, String pid, String type) {
        HashMap<String,String> map = new HashMap<>();
        map.put("page",pid);
        map.put("type",type);
        PingbackSender.send(event, map);
    }

    /**
     * Parameter names do not match their keys: allianceId goes to "open", requestId to
     * "creativeId" and requestId2 to "requestId". Each optional value is added only when
     * TextUtils.isEmpty is false, so null and "" both leave the key out. page and type are always
     * put, even when null.
     */
    private static void sendAdPingback(String event, String pid, String requestId, String adid, String type, String allianceId, String appid,String url,String requestId2) {
        HashMap<String, String> map = new HashMap<>();
        map.put("oaid", MainApplication.getOaid());
        // Mac and Android id are sent as MD5 digests from HashUtil. When the raw value is null or
        // empty, the field is sent as an empty string instead of a hash.
        String mac = TextUtils.isEmpty(PBManager.getInstance().mMac) ? "" : HashUtil.md5(PBManager.getInstance().mMac);
        String androidId = TextUtils.isEmpty(PBManager.getAndroidId(MobileTools.getInstance())) ? "" : HashUtil.md5(PBManager.getAndroidId(MobileTools.getInstance()));
        map.put("androidIdMd5", androidId);
        map.put("macMd5", mac);

        map.put("page", pid);
        map.put("type", type);
        if(!TextUtils.isEmpty(allianceId))
            map.put("open", allianceId);
        if(!TextUtils.isEmpty(appid))
            map.put("appid", appid);
        if (!TextUtils.isEmpty(adid))
            map.put("adid", adid);
        if (!TextUtils.isEmpty(requestId))
            map.put("creativeId", requestId);
        if(!TextUtils.isEmpty(url))
            map.put("url",url);
        if(!TextUtils.isEmpty(requestId2))
            map.put("requestId",requestId2);
        PingbackSender.send(event, map);
    }

    public static void clickGdt(String pid, String requestId, String allianceId) {
        sendAdPingback("ad_click",pid,requestId,null,"GDT",allianceId,null,null,null);
    }

    public static void showGdt(String pid,String allianceId) {
        sendAdPingback("ad_show",pid,null,null,"GDT",allianceId,null,null,null);
    }

    /**
     * Lets callers report any event name with the GDT type and the same device fields that show
     * and click send.
     */
    public static void sendGdtEvent(String event, String pid, String allianceId) {
        sendAdPingback(event,pid,null,null,"GDT",allianceId,null,null,null);
    }


    public static void requestGdt(String pid) {
        sendEvent("ad_request",pid,"GDT");
    }

    public static void responseGdt(String pid) {
        sendEvent("ad_response",pid,"GDT");
    }

    public static void responseGdtCount(String pid,int count) {
        HashMap<String,String> map = new HashMap<>();
        map.put("page",pid);
        map.put("count",String.valueOf(count));
        map.put("type","GDT");
        PingbackSender.send("ad_response", map);
    }
}
