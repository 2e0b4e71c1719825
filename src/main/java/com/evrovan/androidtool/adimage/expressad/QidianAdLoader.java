/*
 * Fetches big-image ad entries for the install and clean report pages over HTTP and hands them to
 * a callback. load checks the page's config key, then sends a GET with the poskey and a count of
 * 4. It appends the returned entries to an instance buffer, picks each entry's primaryImage, and
 * reports the buffer. getAd and getEntries return the buffer with duplicate primary images removed
 * and then clear it, so each fetched batch is handed out once.
 */
package com.evrovan.androidtool.adimage.expressad;

import com.evrovan.androidtool.ad.AdConfigManager;
import com.evrovan.androidtool.adimage.AdConstants.AdNetwork;
import com.evrovan.androidtool.adimage.AdConstants.CleanScene;
import com.evrovan.androidtool.adimage.model.AdAppEntry;
import com.evrovan.androidtool.adimage.model.AdListResponse;
import com.evrovan.androidtool.classic.pingback.PBManager;
import com.evrovan.androidtool.error.AdError2;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.Utils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Raw AdLoader, so getAd returns Object and the callback is untyped; the result is a
 * List<AdAppEntry>.
 */
public class QidianAdLoader implements AdLoader{
    public static final String REQ_COUNT_KEY = "req_count";
    public static final String AD_POSITION_KEY = "ad_position";

    private int position;
    /**
     * Filled by load and emptied by filterDuplicates. Because load appends, results from several
     * loads pile up until they are read.
     */
    private List<AdAppEntry> entries = new ArrayList<>();

    public QidianAdLoader(int page) {
        this.position = page;
    }

    @Override
    public Object getAd() {
        return getEntries();
    }

    @Override
    public boolean isEnabled() {
        // clean_setup_rec and clean_setup_other share the report_install config, and clean_report
        // uses report_clean; every other page is disabled.
        if (position == CleanScene.clean_setup_rec.getValue() ||
                position == CleanScene.clean_setup_other.getValue()) {
            return AdConfigManager.getInstance().getAdConfig("report_install").status.equals("1");
        } else if (position == CleanScene.clean_report.getValue()) {
            return AdConfigManager.getInstance().getAdConfig("report_clean").status.equals("1");
        }

        return false;
    }

    @Override
    public void load(final AdLoadCallback callback) {
        if (!isEnabled()) {
            if (callback != null) {
                callback.onError(position, AdError2.AD_DISABLED);
            }
            return;
        }
        // Every page that passes isEnabled matches one branch below, so this default is always
        // replaced by the same or the other key.
        String posKey = "report_install";
        if (position == CleanScene.clean_setup_rec.getValue() ||
                position == CleanScene.clean_setup_other.getValue()) {
            posKey = "report_install";
            LogUtil.d("advertise_new", "请求的奇点大图广告：安装完成页");
            AdPingback.logAdRequest(position, 4, AdNetwork.QD.getValue());
        } else if (position == CleanScene.clean_report.getValue()) {
            posKey = "report_clean";
            LogUtil.d("advertise_new", "请求的奇点大图广告：清理报告页");
            AdPingback.logAdRequest(position, 4, AdNetwork.QD.getValue());
        }

        // iv is sent as a fixed value; count 4 matches the count in the request pingback.
        Map<String, String> params = new HashMap<>();
        params.put("iv", "785");
        params.put("poskey", posKey);
        params.put("count", "4");
        params.put("imei", PBManager.getInstance().getIMEI());

        String url = Utils.getUrl(AppConstants.BIG_IMAGE_AD_URL, params);
        LogUtil.d("advertise_new", "请求的奇点大图广告：url = " + url);
        NetworkRequest.get(url, AdListResponse.class, new Response.Listener<AdListResponse>() {
            @Override
            public void onResponse(AdListResponse response) {
                if (response != null && response.adList != null) {
                    LogUtil.d("advertise_new", "请求的奇点大图广告：response " + response.adList.toString());
                    LogUtil.d("advertise_new", "请求的奇点大图广告：response size = " + response.adList.size());
                }
                // An empty list is treated like a missing one and reported through onFailure, not
                // onError.
                if (response != null && response.adList != null && response.adList.size() != 0) {
                    // Appends rather than replaces, so entries from an earlier load that was never
                    // read stay in the buffer.
                    QidianAdLoader.this.entries.addAll(response.adList);
                    try {
                        // prefer the second image when there is one
                        for (AdAppEntry entry : QidianAdLoader.this.entries) {
                            // With two or more images index 1 is used, and with exactly one, index
                            // 0. Entries without images keep whatever primaryImage they had,
                            // possibly null.
                            if (entry.imgs != null && entry.imgs.size() > 0) {
                                String primary = entry.imgs.get(0).url;
                                if (entry.imgs.size() >= 2) {
                                    primary = entry.imgs.get(1).url;
                                }
                                entry.primaryImage = primary;
                            }
                        }
                    } catch (Exception ex) {
                        LogUtil.d("qidian", "获取奇点大图广告报错：    " + ex.getMessage());
                    }

                    if (callback != null) {
                        LogUtil.d("advertise_new", "请求的奇点大图广告完成：page = " + position + "---" + entries.size() + "条---");
                        // Passes the raw buffer with duplicates included; only getEntries removes
                        // them.
                        callback.onSuccess(position, QidianAdLoader.this.entries);
                    }
                    // The success pingback counts this response's entries, not the whole buffer,
                    // and is sent after the callback.
                    AdPingback.logAdRequestSuccess(position, AdNetwork.QD.getValue(), response.adList.size());
                } else {
                    if (callback != null) {
                        LogUtil.d("advertise_new", "奇点大图广告请求出问题了: 空数据");
                        callback.onFailure(position, "奇点大图广告请求失败");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors also go to onFailure, with the Volley message, which may be null.
                LogUtil.d("advertise_new", "奇点大图广告请求出问题了: " + error.getMessage());
                if (callback != null) {
                    callback.onFailure(position, error.getMessage());
                }
            }
        }, false);
    }

    public List<AdAppEntry> getEntries() {
        // Each call consumes the buffer, so a second call without a new load returns an empty
        // list.
        return filterDuplicates();
    }

    // drops entries whose primary image was already seen, then empties the buffer
    private List<AdAppEntry> filterDuplicates() {
        if (entries == null) {
            return null;
        }
        LogUtil.d("advertise_new", "奇点大图广告滤重，原始条数：" + entries.size());
        List<AdAppEntry> filtered = new ArrayList<>();
        Set<String> set = new HashSet<>();

        for (AdAppEntry entry : entries) {
            // The first entry for each primaryImage wins, in buffer order. Null counts as one key,
            // so only the first entry without a primary image is kept. For example, images A, B, A
            // give two entries.
            if (!set.contains(entry.primaryImage)) {
                set.add(entry.primaryImage);
                filtered.add(entry);
            }
        }
        set.clear();
        // Clearing here is what makes getEntries a one-time read.
        entries.clear();
        LogUtil.d("advertise_new", "奇点大图广告滤重后条数：" + filtered.size());
        return filtered;
    }
}
