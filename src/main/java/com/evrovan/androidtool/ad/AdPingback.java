package com.evrovan.androidtool.ad;

import android.text.TextUtils;

import com.evrovan.androidtool.MainApplication;
import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.classic.pingback.PBManager;
import com.evrovan.androidtool.util.HashUtil;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.HashMap;

public class AdPingback {

    public  static  int slotSix = 6;
    public  static  int slotSeven = 7;
    public  static  int slotEight = 8;
    public  static  int slotNine = 9;
    /**
     * YY展示上报
     * @param slot
     * @param adId
     * @param open
     * @param url
     */
    public static void reportYyShow(String slot, String adId, String open, String url) {
        // Values land by position in sendEvent: adId is sent as "adid", open as "appid", and url
        // as "url".
        sendEvent("ad_show", slot, null, adId, "YY", null, open, url);
    }

    /**
     * YY点击
     * @param slot
     * @param type
     * @param appId
     * @param url
     */
    public static void reportYyClick(String slot, String appId, String type, String url) {
        // Values land by position: appId is sent as "adid", type as "open", and url as "appid".
        sendEvent("ad_click", slot, null, appId, "YY", type, url, null);
    }


    /**
     * YY点击，附带url
     * @param slot
     * @param type
     * @param appId
     * @param url
     * @param open
     */
    public static void reportYyClickFull(String slot, String appId, String type, String url, String open) {
        sendEvent("ad_click", slot, null, appId, "YY", type, url, open);
    }

    /**
     * QD展示
     * @param slot
     * @param adId
     */
    public static void reportQdShow(String slot, String adId) {
        sendEvent("ad_show", slot, adId, null, "QD", null, null, null);
    }

    /**
     * QD点击
     * @param slot
     * @param adId
     * @param type
     */
    public static void reportQdClick(String slot, String adId, String type) {
        sendEvent("ad_click", slot, adId, null, "QD", type, null, null);
    }



    /**
     * 穿山甲点击
     * @param slot
     * @param type
     */

    public static void reportTtClick(String slot, String type) {
        sendEvent("ad_click", slot, null, null, "TT", type, null, null);

    }

    /** 穿山甲展示
     *
     * @param slot
     * @param adId
     */
    public static void reportTtShow(String slot, String adId) {
        // adId fills the open position, so it is sent under the "open" key.
        sendEvent("ad_show", slot, null, null, "TT", adId, null, null);
    }

    /**
     * 穿山甲广告请求
     * @param slot
     */

    public static void reportTtRequest(String slot) {
        sendSimple("ad_request", slot, "TT");
    }

    /**
     * 穿山甲广告响应
     * @param slot
     */
    public static void reportTtResponse(String slot) {
        sendSimple("ad_response", slot, "TT");
    }


    /**
     * YY广告请求
     * @param slot
     */
    public static void reportYyRequest(String slot) {
        sendSimple("ad_request",slot,"YY");
    }

    /**
     * YY广告响应
     * @param slot
     */
    public static void reportYyResponse(String slot) {
        sendSimple("ad_response",slot,"YY");
    }


    /**
     * QD广告请求
     * @param slot
     */
    public static void reportQdRequest(String slot) {
        sendSimple("ad_request",slot,"QD");
    }

    /**
     * QD广告响应
     * @param slot
     */
    public static void reportQdResponse(String slot) {
        sendSimple("ad_response",slot,"QD");
    }


    /**
     * Carries only page and channel type, with no device identifiers.
     */
    private static void sendSimple(String event,String slot,String type){
        HashMap<String, String> extra = new HashMap<>();
        extra.put("page", slot);
        extra.put("type", type);
        PingbackSender.send(event, extra);
    }

    /**
     * pingback
     * @param event
     * @param slot
     * @param creativeId
     * @param id
     * @param type
     * @param open
     * @param appId
     * @param url
     */
    private static void sendEvent(String event,String slot,String creativeId,String id,String type, String open, String appId, String url) {
        // Parameters are positional: creativeId goes to "creativeId", id to "adid", open to
        // "open", appId to "appid", and url to "url". The type argument holds the channel name TT,
        // YY or QD.
        HashMap<String, String> extra = new HashMap<>();
        extra.put("oaid", MainApplication.getOaid());
        // MAC and Android ID are sent only as MD5 hashes. An empty value is sent as "" rather than
        // hashed. The oaid is sent as returned.
        String mac = TextUtils.isEmpty(PBManager.getInstance().mMac) ? "" : HashUtil.md5(PBManager.getInstance().mMac);
        extra.put("androidIdMd5", TextUtils.isEmpty(PBManager.getAndroidId(MobileTools.getInstance())) ? "" : HashUtil.md5(PBManager.getAndroidId(MobileTools.getInstance())));
        extra.put("macMd5", mac);
        extra.put("page", slot);
        extra.put("type", type);
        // Optional fields are added only when non-empty, so an absent key means the value was null
        // or "".
        if (!TextUtils.isEmpty(open))
            extra.put("open", open);
        if (!TextUtils.isEmpty(appId))
            extra.put("appid", appId);
        if (!TextUtils.isEmpty(id))
            extra.put("adid", id);
        if (!TextUtils.isEmpty(creativeId))
            extra.put("creativeId", creativeId);
        if(!TextUtils.isEmpty(url)){
            extra.put("url", url);
        }
        PingbackSender.send(event, extra);
    }
}
