/*
 * Requests big-image ads from two sources for one scene and merges the outcome into listener
 * callbacks. loadAds builds a source order from the scene's config and starts the TT express-view
 * request and the QD list request for whichever sources appear in it. Any source that does not
 * appear is marked as already finished and failed. Each source's callback records a failure if
 * there was one, then notifyCompleted2 marks that source complete. Once both are complete, the
 * loader reports an error if both failed, or else filters the QD list and delivers it.
 */
package com.evrovan.androidtool.adimage;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.ad.AdConfig;
import com.evrovan.androidtool.ad.AdConfigManager;
import com.evrovan.androidtool.adimage.expressad.QidianAdLoader;
import com.evrovan.androidtool.adimage.expressad.AdLoadCallback;
import com.evrovan.androidtool.adimage.expressad.ExpressAdView;
import com.evrovan.androidtool.error.AdError2;
import com.evrovan.androidtool.adimage.model.AdAppEntry;
import com.evrovan.androidtool.classic.pingback.PBReporter;
import com.evrovan.androidtool.model.TrackResponse;
import com.evrovan.androidtool.network.ErrorCode;
import com.evrovan.androidtool.util.AppInstallChecker;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.NetworkRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdLoader {

    /**
     * 广告场景
     */
    private AdDefines.AdScene scene;
    private Activity activity;

    private ViewGroup container;

    /**
     * 穿山甲广告View
     */
    private View ttView;

    private ExpressAdView ttViewLoader;

    /**
     * Not read or written anywhere in this class.
     */
    private Set<String> seenKeys = new HashSet<>();

    /**
     * Holds the QD list under the key qidian_big_pic; filterDuplicates prunes that list in place.
     */
    private Map<String, List<AdAppEntry>> resultsByKey = new HashMap<>();

    /**
     * 回调
     */
    private AdListener listener;

    /**
     * 广告渠道优先级队列
     */
    private Deque<AdConfig.AdSource> priorityQueue;

    /**
     * 是否完成
     */
    private boolean qdCompleted, ttCompleted;

    /**
     * 是否失败
     */
    private boolean qdFailed, ttFailed;

    /**
     * A nonzero value turns on the installed-app filter; it is refreshed on every
     * buildPriorityQueue call.
     */
    private int filterFlags;

    /**
     * 启用的广告渠道：TT 和 QD
     */
    private Set<AdConfig.AdSource> enabledPriorities = new HashSet<>();

    public AdLoader(Activity activity, AdDefines.AdScene scene) {
        this.activity = activity;
        this.scene = scene;
        priorityQueue = new LinkedList<>();
        enabledPriorities.add(AdConfig.AdSource.TT);
        enabledPriorities.add(AdConfig.AdSource.QD);
    }

    /**
     * Rebuilds the queue, which also resets filterFlags, then removes and returns its head. It
     * falls back to TT when the scene's config yields no enabled source.
     */
    public AdConfig.AdSource getFirstPriority2() {
        LogUtil.d("advertise_new", "广告请求优先级: getFirstPriority()" + "    page" + this.scene.getValue());
        buildPriorityQueue();
        AdConfig.AdSource firstPriority = AdConfig.AdSource.TT;
        if (!priorityQueue.isEmpty()) {
            firstPriority = priorityQueue.pollFirst();
        }
        return firstPriority;
    }

    /**
     * 穿山甲广告使用的容器
     */
    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    /**
     * A second call resets all flags and drops the previous QD list, so an earlier run's data is
     * never merged into this one. If the queue is empty, no request starts and the listener is
     * never called.
     */
    public void loadAds(AdDefines.AdScene scene, AdListener listener) {
        this.scene = scene;
        this.listener = listener;
        this.qdFailed = false;
        this.qdCompleted = false;
        this.ttFailed = false;
        this.ttCompleted = false;
        // Clears the old QD list so a failed QD request leaves nothing behind.
        resultsByKey.remove("qidian_big_pic");
        buildPriorityQueue();

        if (!priorityQueue.isEmpty()) {
            if (priorityQueue.contains(AdConfig.AdSource.TT)) {
                // Uses the current container; call setContainer before loadAds.
                requestTtViewAd();
            } else {
                ttFailed = true;
                ttCompleted = true;
            }

            if (priorityQueue.contains(AdConfig.AdSource.QD)) {
                requestQidianBigCard("qidian_big_pic");
            } else {
                qdFailed = true;
                qdCompleted = true;
            }
        }
    }

    /**
     * Scenes map to a config key: both setup scenes use report_install, clean_report uses
     * report_clean, and every other scene uses an empty key.
     */
    private void buildPriorityQueue() {
        priorityQueue.clear();
        String key = "";
        if (this.scene == AdDefines.AdScene.clean_setup_rec
                || this.scene == AdDefines.AdScene.clean_setup_other) {
            key = "report_install";
        } else if (this.scene == AdDefines.AdScene.clean_report) {
            key = "report_clean";
        }

        AdConfig adConfig = AdConfigManager.getInstance().getAdConfig(key);
        // 对优先级深拷贝(防止在pollFirst时改变原始数据)
        Deque<AdConfig.AdSource> queue = AdConfig.copyPriority(adConfig.priority);
        // Keeps the config order but filters it to enabled sources; for example, a config order of
        // QD then TT gives the queue [QD, TT].
        AdConfig.AdSource channel;
        while ((channel = queue.pollFirst()) != null) {
            if (enabledPriorities.contains(channel)) {
                priorityQueue.add(channel);
            }
        }
        filterFlags = adConfig.filter;
        LogUtil.d("advertise_new", "广告请求优先级: " + priorityQueue + ",  key = " + key);
    }

    private boolean hasError() {
        return ttFailed && qdFailed;
    }

    private boolean isAllCompleted() {
        return ttCompleted && qdCompleted;
    }

    /**
     * The key argument is not used; results are always stored under qidian_big_pic.
     */
    private void requestQidianBigCard(String key) {
        LogUtil.d("advertise_new", "请求奇点大图广告");
        LogUtil.d("advertise_new", "mPage = " + this.scene.getValue());
        QidianAdLoader loader = new QidianAdLoader(this.scene.getValue());
        loader.load(new AdLoadCallback<List<AdAppEntry>>() {
            @Override
            public void onSuccess(int requestCount, List<AdAppEntry> list) {
                LogUtil.d("advertise_new", "请求奇点大图广告：成功: " + list.size() + "条： " + requestCount);
                onQidianResult(true, requestCount, list, null, null);
            }

            @Override
            public void onError(int requestCount, AdError2 error) {
                LogUtil.d("advertise_new", "请求奇点大图广告：错误: " + error.getMessage());
                // Marked failed before the result is handled, so notifyCompleted2 can count this
                // as a failure.
                qdFailed = true;
                onQidianResult(false, requestCount, null, error, null);
            }

            @Override
            public void onFailure(int requestCount, String s) {
                LogUtil.d("advertise_new", "请求奇点大图广告：失败: " + s);
                qdFailed = true;
                onQidianResult(false, requestCount, null, null, s);
            }
        });
    }

    private void requestTtViewAd() {
        LogUtil.d("advertise_new", "请求 穿山甲 广告");
        LogUtil.d("advertise_new", "mPage = " + this.scene.getValue());
        // A new view loader is built for each load, with the scene code as its page.
        ttViewLoader = new ExpressAdView(activity, container, scene.getValue());
        ttViewLoader.load(new AdLoadCallback<View>() {
            @Override
            public void onSuccess(int count, View view) {
                LogUtil.d("advertise_new", "请求 穿山甲 广告: 成功");
                onTtViewResult(true, view, null, null);
            }

            @Override
            public void onError(int count, AdError2 errorCode) {
                LogUtil.d("advertise_new", "请求 穿山甲 广告: 错误" + (errorCode == null ? "" : errorCode.getMessage()));
                ttFailed = true;
                onTtViewResult(false, null, errorCode, null);
            }

            @Override
            public void onFailure(int count, String s) {
                LogUtil.d("advertise_new", "请求 穿山甲广告: 失败" + s);
                ttFailed = true;
                onTtViewResult(false, null, null, s);
            }
        });
    }

    /**
     * On success the view goes to the listener right away, before the completion check, so
     * onViewLoaded can come before onListLoaded.
     */
    private void onTtViewResult(boolean success, View view, AdError2 error, String message) {
        if (success) {
            ttView = view;
            if (listener != null) {
                listener.onViewLoaded(ttView);
            }
        }
        notifyCompleted2("tt_big_pic");
    }

    private void onQidianResult(boolean success, int requestCount, List<AdAppEntry> list, AdError2 errorCode, String errorMessage) {
        LogUtil.d("advertise_new", "notifyCompleted(TYPE_QD_BIG_CARD) : pos = " + requestCount);
        // Only callbacks whose value equals scene code 0, 1 or 2 are handled. For example, a value
        // of 3 is ignored, QD is never marked complete, and no final callback fires.
        if (requestCount == AdDefines.AdScene.clean_report.getValue()
                || requestCount == AdDefines.AdScene.clean_setup_rec.getValue()
                || requestCount == AdDefines.AdScene.clean_setup_other.getValue()
                ) {
            if (success) {
                LogUtil.d("advertise_new", "handleQdBigCardRequestResult: pos = " + requestCount + " , result size = " + list.size());
                resultsByKey.put("qidian_big_pic", list);
            }
            notifyCompleted2("qidian_big_pic");
            LogUtil.d("advertise_new", "notifyCompleted(TYPE_QD_BIG_CARD)  over");
        }
    }

    /**
     * Repeat calls for a source that is already complete return early, so the final step runs at
     * most once per load.
     */
    private void notifyCompleted2(String type) {
        if (type.equals("tt_big_pic")) {
            if (ttCompleted) return;
            ttCompleted = true;
        } else if (type.equals("qidian_big_pic")) {
            if (qdCompleted) return;
            qdCompleted = true;
        }

        if (isAllCompleted()) {
            LogUtil.d("advertise_new", "大图广告全部请求已经完毕，开始处理数据");
            // An error is reported only when both sources failed. If just one failed, the flow
            // continues; for example, a successful TT with a failed QD still delivers an empty
            // list.
            if (hasError()) {
                LogUtil.d("advertise_new", "请求有误，返回错误");
                if (listener != null) {
                    listener.onError(ErrorCode.ERROR_UNKNOWN, scene.getValue());
                }
                return;
            }
            LogUtil.d("advertise_new", "准备过滤奇点数据");
            // The size is taken before filtering so the report can show how many entries the
            // filter removed.
            int qdOriginalSize = resultsByKey.get("qidian_big_pic") != null ? resultsByKey.get("qidian_big_pic").size() : 0;
            filterDuplicates();

            PBReporter.bigImgAdRequestCompleted(1, qdOriginalSize,
                    resultsByKey.get("qidian_big_pic") != null ? resultsByKey.get("qidian_big_pic").size() : 0,
                    scene.getValue());
            LogUtil.d("advertise_new", "组合奇点广告数据");
            List<AdAppEntry> collected = collectQidianAds();
            List<AdAppEntry> out = new ArrayList<>();
            out.addAll(collected);

            if (listener != null) {
                listener.onListLoaded(out);
            }
        } else {
            LogUtil.d("advertise_new", "有大图广告没有请求完毕，未处理数据： " + "ttBigPicCompleted = " + ttCompleted
                    + "， qdBigPicCompleted = " + qdCompleted);
        }
    }

    /**
     * Removes entries in place, and the first occurrence wins. An entry is dropped if its primary
     * image was seen before, if it is a download ad whose package was seen before, or, when
     * filterFlags is nonzero, if its package is installed. For example, A(img1, pkgX), B(img2,
     * pkgX) and C(img1, not a download) keep only A. Dropped entries add nothing to the seen sets.
     * The list must support Iterator.remove.
     */
    private void filterDuplicates() {
        List<AdAppEntry> qdAdList = resultsByKey.get("qidian_big_pic");

        Set<String> primaryImageSet = new HashSet<>();
        /* 包名过滤 */
        Set<String> appPkgSet = new HashSet<>();

        if (qdAdList != null) {
            LogUtil.d("advertise_new", "奇点大图滤重前: " + qdAdList.size());
            Iterator<AdAppEntry> it = qdAdList.iterator();
            while (it.hasNext()) {
                AdAppEntry ad = it.next();

                /* 是否已安装过滤 */
                boolean installed = false;
                if (filterFlags != 0) {
                    if (ad.isDownloadAd() && AppInstallChecker.isInstalled(MobileTools.getInstance(), ad.appInfo.pkgName)) {
                        installed = true;
                    }
                    if (installed) {
                        LogUtil.d("advertise_new", ad.getTitle() + " [已安装过滤]：" + URLDecoder.decode(ad.appInfo.pkgName));
                    }
                }

                /* 包名过滤 */
                boolean seenPhoto = false;
                if (ad.isDownloadAd() && appPkgSet.contains(ad.appInfo.pkgName)) {
                    seenPhoto = true;
                }

                /* 图片链接过滤 */
                if (primaryImageSet.contains(ad.primaryImage) || installed || seenPhoto) {
                    it.remove();
                    LogUtil.d("advertise_new", ad.getTitle() + " [已过滤URL]：" + URLDecoder.decode(ad.primaryImage));
                } else {
                    primaryImageSet.add(ad.primaryImage);
                    if (ad.isDownloadAd()) {
                        appPkgSet.add(ad.appInfo.pkgName);
                    }
                }
            }
            LogUtil.d("advertise_new", "奇点大图滤重后: " + qdAdList.size());
        }
    }

    /**
     * 按渠道优先级组合奇点大图数据
     */
    private List<AdAppEntry> collectQidianAds() {
        AdConfig.AdSource channel;
        // Rebuilding refreshes the queue, which also resets filterFlags. After the loop drains it,
        // the queue is left empty.
        buildPriorityQueue();

        List<AdAppEntry> result = new ArrayList<>();
        if (!priorityQueue.isEmpty()) {
            while ((channel = priorityQueue.pollFirst()) != null) {
                // Only the QD source adds entries; the TT result reaches the listener as a view
                // instead.
                if (channel == AdConfig.AdSource.QD && resultsByKey.containsKey("qidian_big_pic") && resultsByKey.get("qidian_big_pic") != null
                        && !resultsByKey.get("qidian_big_pic").isEmpty()) {
                    result.addAll(resultsByKey.get("qidian_big_pic"));
                    LogUtil.d("advertise_new", "组合奇点大图广告");
                }
            }
        }
        return result;
    }

    /**
     * Sends one GET request per URL, and each outcome is only logged. There is no retry, and
     * requests are not awaited.
     */
    public static void sendTrackUrls(List<String> trackUrls) {
        for (String link : trackUrls) {
            LogUtil.d("ad_track", "发送：" + link);
            NetworkRequest.get(link, TrackResponse.class, new Response.Listener<TrackResponse>() {
                @Override
                public void onResponse(TrackResponse response) {
                    LogUtil.d("ad_track", response.message);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.d("ad_track", "error: " + error.getMessage());
                }
            }, false);
        }
    }
}
