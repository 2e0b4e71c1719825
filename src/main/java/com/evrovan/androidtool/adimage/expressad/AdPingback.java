/*
 * Builds analytics events for big-image ads and sends them through PingbackSender. Each method
 * puts its arguments into a fresh string map and sends it under a fixed event name. Most methods
 * put the ad network value under "s" and the page under "page", and most also write a debug log
 * line. The int-page and String-page variants send the same event names and keys, so the receiving
 * side sees one event whichever page form the caller has.
 */
package com.evrovan.androidtool.adimage.expressad;

import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.HashMap;
import java.util.Map;

public class AdPingback {
    public static final String REQ_RESULT_KEY = "big_img_ad_req_result";

    /**
     * Sends start_req_big_img_ad, with num (the count of ads asked for) under "c". GdtExpressAd
     * passes 1 and QidianAdLoader passes 4.
     */
    public static void logAdRequest(int page, int num, int ads) {
        LogUtil.d("big_img_ad", "pb: 开始请求广告: " + ads);
        Map<String, String> params = new HashMap<>();
        params.put("s", String.valueOf(ads));
        params.put("c", String.valueOf(num));
        params.put("page", String.valueOf(page));
        PingbackSender.send("start_req_big_img_ad", params);
    }

    /**
     * Argument order differs from logAdRequest: ads comes before num here, and num is the count
     * received, sent under "count".
     */
    public static void logAdRequestSuccess(int page, int ads, int num) {
        LogUtil.d("big_img_ad", "pb: 广告请求成功：" + ads + ", 条数: " + num);
        Map<String, String> params = new HashMap<>();
        params.put("s", String.valueOf(ads));
        params.put("count", String.valueOf(num));
        params.put("page", String.valueOf(page));
        PingbackSender.send("req_big_img_ad_suc", params);
    }

    /**
     * Same event and keys as logAdRequestSuccess, for callers that name the page by a string,
     * which is put in as given.
     */
    public static void logAdRequestSuccessByPage(String page, int ads, int num) {
        LogUtil.d("big_img_ad", "pb: 广告请求成功：" + ads + ", 条数: " + num);
        Map<String, String> params = new HashMap<>();
        params.put("s", String.valueOf(ads));
        params.put("count", String.valueOf(num));
        params.put("page", page);
        PingbackSender.send("req_big_img_ad_suc", params);
    }

    /**
     * id is put in as given; GdtExpressAd passes null, which a HashMap accepts as a value.
     */
    public static void logAdClick(int page, int ads, int type, String id) {
        LogUtil.d("big_img_ad", "pb: 大图广告点击：" + page);
        Map<String, String> params = new HashMap<>();
        params.put("s", String.valueOf(ads));
        params.put("page", String.valueOf(page));
        params.put("type", String.valueOf(type));
        params.put("id", id);
        PingbackSender.send("big_img_ad_click", params);
    }

    public static void logAdClickByPage(String page, int ads, int type, String id) {
        LogUtil.d("big_img_ad", "pb: 大图广告点击：" + page);
        Map<String, String> params = new HashMap<>();
        params.put("s", String.valueOf(ads));
        params.put("page", page);
        params.put("type", String.valueOf(type));
        params.put("id", id);
        PingbackSender.send("big_img_ad_click", params);
    }

    /**
     * creativeId is sent as text; GdtExpressAd always passes -1.
     */
    public static void logAdPresent(int page, int ads, long creativeId) {
        LogUtil.d("big_img_ad", "pb: 大图广告展现: " + ads);
        Map<String, String> params = new HashMap<>();
        params.put("s", String.valueOf(ads));
        params.put("creativeId", String.valueOf(creativeId));
        params.put("page", String.valueOf(page));
        PingbackSender.send("big_img_ad_present", params);
    }

    public static void logAdPresentByPage(String page, int ads, long creativeId) {
        LogUtil.d("big_img_ad", "pb: 大图广告展现: " + ads);
        Map<String, String> params = new HashMap<>();
        params.put("s", String.valueOf(ads));
        params.put("creativeId", String.valueOf(creativeId));
        params.put("page", page);
        PingbackSender.send("big_img_ad_present", params);
    }

    /**
     * Sends report_tt_ad_download with type under "action" and no network value.
     */
    public static void logAdDownload(int page, int type) {
        LogUtil.d("big_img_ad", "pb: 大图广告展现: " + type);
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("action", String.valueOf(type));
        PingbackSender.send("report_tt_ad_download", params);
    }

    /**
     * Sends tt_unlike_click with the reason and the page as text, and writes no debug log line.
     */
    public static void logUnlikeClick(String reason, int page) {
        Map<String, String> map = new HashMap<>();
        map.put("reason", reason);
        map.put("page", "" + page);
        PingbackSender.send("tt_unlike_click", map);
    }
}
