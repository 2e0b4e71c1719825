/*
 * Runs one round of big-picture ad requests for a scene across three sources and reports once all
 * of them have finished. loadAds clears the per-source completed, error and shown flags and
 * rebuilds the source order from AdConfigManager. It then starts a request for each configured
 * source and marks each skipped source as done and failed. Each request's callback records its
 * outcome and calls markCompleted, which ignores a repeat completion and acts after all three
 * flags are set. At that point it either sends REQUEST_FAILED, or de-duplicates the cached Qidian
 * entries, sends a pingback and passes the combined list to the AdCallback. Card views from the
 * other two sources go to the callback as soon as they load, outside the combined list.
 */
package com.evrovan.androidtool.adimage;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.ad.AdConfig;
import com.evrovan.androidtool.ad.AdConfigManager;
import com.evrovan.androidtool.adimage.expressad.AdLoadCallback;
import com.evrovan.androidtool.adimage.expressad.ExpressAdView;
import com.evrovan.androidtool.adimage.expressad.GdtExpressAd;
import com.evrovan.androidtool.adimage.expressad.QidianAdLoader;
import com.evrovan.androidtool.adimage.model.AdAppEntry;
import com.evrovan.androidtool.classic.pingback.PBReporter;
import com.evrovan.androidtool.error.AdError2;
import com.evrovan.androidtool.model.ResultInfo;
import com.evrovan.androidtool.util.AppUtil;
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

public class AdLoadManager {
    private Set<String> requestedKeys = new HashSet<>();

    private Activity activity;
    /**
     * The current scene, used to choose the config key and sent as the page value to loaders, the
     * pingback and the callback.
     */
    private AdConstants.CleanScene position;
    private AdCallback callback;


    /**
     * Per-source completion and error flags. loadAds clears them, a source skipped by config gets
     * both set at once, and a failed request sets its error flag before it marks completion.
     */
    private boolean ttCompleted;
    private boolean qdCompleted;
    private boolean gdtCompleted;
    private boolean ttError;
    private boolean qdError;
    private boolean gdtError;
    /**
     * Copied from the scene config's filter on every rebuild. When it is non-zero,
     * filterQidianDuplicates also removes download ads whose package is already installed.
     */
    private int filterMode;
    /**
     * Set when a card view loads; markCompleted reports these flags to the pingback as 0 or 1.
     */
    private boolean gdtShown;
    private boolean ttShown;
    /**
     * Call setTopContainer and setBottomContainer before loadAds, because each container is given
     * to its loader when the request is built.
     */
    private ViewGroup ttContainer;
    private ViewGroup gdtContainer;
    /**
     * Keyed by source tag. Within this class only "qidian_big_pic" is ever stored, so combineAds
     * finds no TT or GDT entry.
     */
    private Map<String, List<AdAppEntry>> adCache = new HashMap<>();
    /**
     * Any configured source outside this set is dropped when the queue is rebuilt.
     */
    private Set<AdConfig.AdSource> supportedPlatforms = new HashSet<>();
    /**
     * Several public methods refill this deque from config. nextPlatform and combineAds consume it
     * by polling, and getPriorityQueue hands it out as is.
     */
    private Deque<AdConfig.AdSource> priorityQueue;

    public AdLoadManager(Activity activity, AdConstants.CleanScene position) {
        this.activity = activity;
        this.position = position;
        priorityQueue = new LinkedList<>();
        supportedPlatforms.add(AdConfig.AdSource.TT);
        supportedPlatforms.add(AdConfig.AdSource.QD);
        supportedPlatforms.add(AdConfig.AdSource.GDT);
    }

    /**
     * Rebuilds the order, then removes and returns its head. An empty configured order gives TT.
     * Because it rebuilds on every call, repeated calls return the same first source instead of
     * stepping through the list.
     */
    public AdConfig.AdSource nextPlatform() {
        LogUtil.d("advertise_new", "广告请求优先级: getFirstPriority()    page" + position.getValue());
        rebuildPriorityQueue();
        AdConfig.AdSource defaultSource = AdConfig.AdSource.TT;
        return priorityQueue.isEmpty() ? defaultSource : priorityQueue.pollFirst();
    }

    public void setTopContainer(ViewGroup container) {
        this.ttContainer = container;
    }

    public void setBottomContainer(ViewGroup container) {
        this.gdtContainer = container;
    }

    /**
     * The scene passed here replaces the constructor's scene for the config lookup and for the
     * page values.
     */
    public void loadAds(AdConstants.CleanScene position, AdCallback callback) {
        this.position = position;
        this.callback = callback;
        ttCompleted = false;
        qdCompleted = false;
        gdtCompleted = false;
        ttError = false;
        qdError = false;
        gdtError = false;
        ttShown = false;
        gdtShown = false;
        // Dropping last round's Qidian list means a failed request this round cannot reuse stale
        // entries.
        adCache.remove("qidian_big_pic");
        rebuildPriorityQueue();

        // If no source is configured, nothing is requested and no flag is set, so the callback
        // hears nothing for this round.
        if (!priorityQueue.isEmpty()) {
            String bigPicKey;
            // A source missing from the order is marked completed and failed up front, so the
            // remaining requests alone can satisfy markCompleted's all-done check.
            if (priorityQueue.contains(AdConfig.AdSource.TT)) {
                requestTtBigCard();
            } else {
                ttError = true;
                ttCompleted = true;
            }
            if (priorityQueue.contains(AdConfig.AdSource.QD)) {
                bigPicKey = "qidian_big_pic";
                requestQidianBigPic(bigPicKey);
            } else {
                qdError = true;
                qdCompleted = true;
            }
            if (priorityQueue.contains(AdConfig.AdSource.GDT)) {
                requestGdtBigPic();
            } else {
                gdtError = true;
                gdtCompleted = true;
            }
        }
    }

    /**
     * Maps the scene to a config key: the setup scenes use "report_install", clean_report uses
     * "report_clean", and the lock scenes keep the initial key. It then drains the deque from
     * AdConfig.copyPriority and keeps the supported sources in their configured order.
     */
    private void rebuildPriorityQueue() {
        priorityQueue.clear();
        String uniqueKey = "";
        if (position == AdConstants.CleanScene.clean_setup_rec || position == AdConstants.CleanScene.clean_setup_other) {
            uniqueKey = "report_install";
        } else if (position == AdConstants.CleanScene.clean_report) {
            uniqueKey = "report_clean";
        }
        AdConfig adConfig = AdConfigManager.getInstance().getAdConfig(uniqueKey);
        Deque<AdConfig.AdSource> priorityClone = AdConfig.copyPriority(adConfig.priority);

        AdConfig.AdSource source;
        // Example: a configured order of QD, TT, GDT comes out unchanged, since all three are
        // supported.
        while ((source = priorityClone.pollFirst()) != null) {
            if (supportedPlatforms.contains(source)) {
                priorityQueue.add(source);
            }
        }
        filterMode = adConfig.filter;
        LogUtil.d("advertise_new", "广告请求优先级: " + priorityQueue + ",  key = " + uniqueKey);
    }

    /**
     * Only read after isAllCompleted holds. It is true when no source succeeded, and skipped
     * sources count as failed.
     */
    private boolean isAllFailed() {
        return ttError && qdError && gdtError;
    }

    private boolean isAllCompleted() {
        return ttCompleted && qdCompleted && gdtCompleted;
    }

    /**
     * Builds a new loader with the scene value as its page. Each callback path ends in
     * notifyQdCompleted, and the error paths set qdError first so markCompleted sees it.
     */
    private void requestQidianBigPic(final String key) {
        LogUtil.d("advertise_new", "请求奇点大图广告");
        LogUtil.d("advertise_new", "mPage = " + position.getValue());
        QidianAdLoader loader = new QidianAdLoader(position.getValue());
        loader.load(new AdLoadCallback<List<AdAppEntry>>() {

            @Override
            public void onSuccess(int pos, List<AdAppEntry> adAppEntries) {
                LogUtil.d("advertise_new", "请求奇点大图广告：成功: " + adAppEntries.size() + "条： " + pos);
                notifyQdCompleted(true, pos, adAppEntries, null, null);
            }

            @Override
            public void onError(int pos, AdError2 error) {
                LogUtil.d("advertise_new", "请求奇点大图广告：错误: " + error.getMessage());
                qdError = true;
                notifyQdCompleted(false, pos, null, error, null);
            }

            @Override
            public void onFailure(int pos, String error) {
                LogUtil.d("advertise_new", "请求奇点大图广告：失败: " + error);
                qdError = true;
                notifyQdCompleted(false, pos, null, null, error);
            }
        });
    }

    private ExpressAdView ttBigCardLoader;

    /**
     * A new loader replaces the field on each call. The loaded view goes straight to the callback
     * through notifyTtCompleted and is not stored in adCache.
     */
    private void requestTtBigCard() {
        LogUtil.d("advertise_new", "请求 穿山甲 广告");
        LogUtil.d("advertise_new", "mPage = " + position.getValue());
        ttBigCardLoader = new ExpressAdView(activity, ttContainer, position.getValue());
        ttBigCardLoader.load(new AdLoadCallback<View>() {
            @Override
            public void onSuccess(int pos, View view) {
                LogUtil.d("advertise_new", "请求 穿山甲 广告: 成功");
                notifyTtCompleted(true, view, null, null);
            }

            @Override
            public void onError(int pos, AdError2 error) {
                LogUtil.d("advertise_new", "请求 穿山甲 广告: 错误" + (error == null ? "" : error.getMessage()));
                ttError = true;
                notifyTtCompleted(false, null, error, null);
            }

            @Override
            public void onFailure(int pos, String error) {
                LogUtil.d("advertise_new", "请求 穿山甲广告: 失败" + error);
                ttError = true;
                notifyTtCompleted(false, null, null, error);
            }
        });
    }

    /**
     * On success this sets ttShown and hands the view to the callback before completion is marked,
     * so the card can appear before the other sources finish.
     */
    private void notifyTtCompleted(boolean success, View view, AdError2 error, String err) {
        if (success) {
            ttShown = true;
            if (callback != null) {
                callback.onBigCardView(view);
            }
        }
        LogUtil.d("advertise_new", "notifyCompleted(TYPE_TT_BIG_CARD) : pos = " + position);
        markCompleted("tt_big_pic");
    }


    /**
     * Acts only for page values 0, 1 and 2 (clean_report and the two setup scenes). For other
     * pages neither the cache nor qdCompleted changes, so this path does not finish the round.
     */
    private void notifyQdCompleted(boolean success, int pos, List<AdAppEntry> result, AdError2 error, String err) {
        LogUtil.d("advertise_new", "notifyCompleted(TYPE_QD_BIG_CARD) : pos = " + pos);
        if (pos == AdConstants.CleanScene.clean_report.getValue() || pos == AdConstants.CleanScene.clean_setup_rec.getValue()
                || pos == AdConstants.CleanScene.clean_setup_other.getValue()) {
            if (success) {
                LogUtil.d("advertise_new", "handleQdBigCardRequestResult: pos = " + pos + " , result size = " + result.size());
                // Only successful results are stored; an entry from an earlier load is dropped by
                // loadAds.
                adCache.put("qidian_big_pic", result);
            }
            // Failures are marked completed too; the caller has already set qdError.
            markCompleted("qidian_big_pic");
            LogUtil.d("advertise_new", "notifyCompleted(TYPE_QD_BIG_CARD)  over");
        }
    }

    /**
     * Same flow as notifyTtCompleted for the second card view: on success it sets gdtShown and
     * hands the view over, then marks completion.
     */
    private void notifyGdtCompleted(boolean success, View view, AdError2 error, String err) {
        if (success) {
            gdtShown = true;
            if (callback != null) {
                callback.onGdtCardView(view);
            }
        }
        markCompleted("gdt_big_pic");
    }

    private GdtExpressAd gdtBigCardLoader;

    /**
     * Uses gdtContainer, and as with the other card, the view is delivered through onGdtCardView
     * rather than the cache.
     */
    private void requestGdtBigPic() {
        LogUtil.d("advertise_new", "请求 广点通 广告");
        LogUtil.d("advertise_new", "mPage = " + position.getValue());
        gdtBigCardLoader = new GdtExpressAd(activity, gdtContainer, position.getValue());
        gdtBigCardLoader.load(new AdLoadCallback<View>() {
            @Override
            public void onSuccess(int i, View view) {
                LogUtil.d("advertise_new", "请求  广点通 广告: 成功");
                notifyGdtCompleted(true, view, null, null);
            }

            @Override
            public void onError(int i, AdError2 error) {
                LogUtil.d("advertise_new", "请求  广点通 广告: 错误" + (error == null ? "" : error.getMessage()));
                gdtError = true;
                notifyGdtCompleted(false, null, error, null);
            }

            @Override
            public void onFailure(int i, String s) {
                LogUtil.d("advertise_new", "请求  广点通广告: 失败" + s);
                gdtError = true;
                notifyGdtCompleted(false, null, null, s);
            }
        });
    }

    /**
     * A repeat report for a source that is already completed returns early, so a duplicate loader
     * callback cannot deliver the result twice. An unrecognised type sets no flag but still runs
     * the all-done check.
     */
    private void markCompleted(String type) {
        if (type.equals("tt_big_pic")) {
            if (ttCompleted) {
                return;
            }
            ttCompleted = true;
        } else if (type.equals("qidian_big_pic")) {
            if (qdCompleted) {
                return;
            }
            qdCompleted = true;
        } else if (type.equals("gdt_big_pic")) {
            if (gdtCompleted) {
                return;
            }
            gdtCompleted = true;
        }

        if (isAllCompleted()) {
            LogUtil.d("advertise_new", "大图广告全部请求已经完毕，开始处理数据");
            // REQUEST_FAILED is sent only when all three sources failed or were skipped. A single
            // success, even a card view, leads to the list path, which may deliver an empty list.
            if (isAllFailed()) {
                LogUtil.d("advertise_new", "请求有误，返回错误");
                if (callback != null) {
                    callback.onError(AdError2.REQUEST_FAILED, position.getValue());
                }
            } else {
                LogUtil.d("advertise_new", "准备过滤奇点数据");
                // ttGdt holds the TT shown flag. The pingback gets the Qidian count before and
                // after filtering; for example, 5 entries with 2 duplicates report 5 and 3.
                int ttGdt = ttShown ? 1 : 0;
                int gdt = gdtShown ? 1 : 0;
                int qdCountBefore = adCache.get("qidian_big_pic") != null ? adCache.get("qidian_big_pic").size() : 0;
                // Filters the cached list in place, so combineAds sees the reduced list.
                filterQidianDuplicates();
                PBReporter.bigImgAdRequestCompleted(gdt, ttGdt, qdCountBefore,
                        adCache.get("qidian_big_pic") != null ? adCache.get("qidian_big_pic").size() : 0, position.getValue());
                LogUtil.d("advertise_new", "组合奇点广告数据");
                List<AdAppEntry> resultList = combineAds();
                // The callback gets its own ArrayList holding the combined entries.
                List<AdAppEntry> data = new ArrayList<>();
                data.addAll(resultList);
                if (callback != null) {
                    callback.onListLoaded(data);
                }
            }
        } else {
            LogUtil.d("advertise_new", "有大图广告没有请求完毕，未处理数据： ttBigPicCompleted = " + ttCompleted
                    + "， qdBigPicCompleted = " + qdCompleted + "， gdtBigPicCompleted = " + gdtCompleted);
        }
    }

    /**
     * Walks the cached entries in order. It keeps the first entry for each primaryImage and, among
     * download ads, the first for each package, and removes later matches through the iterator.
     * Example: images A, B, A with packages p, q, p keeps the first two entries.
     */
    private void filterQidianDuplicates() {
        List<AdAppEntry> adAppEntries = adCache.get("qidian_big_pic");
        Set<String> imageUrls = new HashSet<>();
        Set<String> downloadPkgs = new HashSet<>();
        if (adAppEntries != null) {
            LogUtil.d("advertise_new", "奇点大图滤重前: " + adAppEntries.size());
            Iterator<AdAppEntry> iterator = adAppEntries.iterator();
            while (iterator.hasNext()) {
                AdAppEntry entry = iterator.next();
                boolean installed = false;
                boolean filterImage = imageUrls.contains(entry.primaryImage);
                // Only download ads are compared by package; other entries are matched only by
                // image.
                boolean filterPackage = entry.isDownloadAd() && downloadPkgs.contains(entry.appInfo.pkgName);
                // The installed check runs only when the config filter is non-zero.
                if (filterMode != 0) {
                    installed = entry.isDownloadAd() && AppUtil.isAppInstalled(MobileTools.getInstance(), entry.appInfo.pkgName);
                    if (installed) {
                        LogUtil.d("advertise_new", entry.getTitle() + " [已安装过滤]：" + URLDecoder.decode(entry.appInfo.pkgName));
                    }
                }
                if (filterImage || installed || filterPackage) {
                    iterator.remove();
                    LogUtil.d("advertise_new", entry.getTitle() + " [已过滤URL]：" + URLDecoder.decode(entry.primaryImage));
                    continue;
                }
                // Only kept entries are added to the sets, so a removed entry never blocks a later
                // one.
                imageUrls.add(entry.primaryImage);
                if (entry.isDownloadAd()) {
                    downloadPkgs.add(entry.appInfo.pkgName);
                }
            }
            LogUtil.d("advertise_new", "奇点大图滤重后: " + adAppEntries.size());
        }
    }

    /**
     * Rebuilds the order and drains it, appending the filtered Qidian list at the QD position. The
     * TT and GDT branches only log, so the result holds Qidian entries or is empty.
     */
    private List<AdAppEntry> combineAds() {
        rebuildPriorityQueue();
        List<AdAppEntry> filterList = new ArrayList<>();
        if (!priorityQueue.isEmpty()) {
            AdConfig.AdSource current;
            while ((current = priorityQueue.pollFirst()) != null) {
                if (current == AdConfig.AdSource.QD && adCache.containsKey("qidian_big_pic")
                        && adCache.get("qidian_big_pic") != null && !adCache.get("qidian_big_pic").isEmpty()) {
                    filterList.addAll(adCache.get("qidian_big_pic"));
                    LogUtil.d("advertise_new", "组合奇点大图广告");
                } else if (current == AdConfig.AdSource.TT && adCache.containsKey("tt_big_pic")
                        && adCache.get("tt_big_pic") != null && !adCache.get("tt_big_pic").isEmpty()) {
                    LogUtil.d("advertise_new", "组合头条大图广告");
                } else if (current == AdConfig.AdSource.GDT && adCache.containsKey("gdt_big_pic")
                        && adCache.get("gdt_big_pic") != null && !adCache.get("gdt_big_pic").isEmpty()) {
                    LogUtil.d("advertise_new", "组合广点通大图广告");
                }
            }
        }
        return filterList;
    }

    /**
     * Sends one GET per URL through NetworkRequest, parsing each reply into ResultInfo and only
     * logging its message or the Volley error. A null list does nothing, and no result is returned
     * to the caller.
     */
    public static void trackImpressions(List<String> urls) {
        if (urls == null) {
            return;
        }
        for (final String url : urls) {
            LogUtil.d("ad_track", "发送：" + url);
            NetworkRequest.get(url, ResultInfo.class, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            logResponse((ResultInfo) response);
                        }

                        private void logResponse(ResultInfo response) {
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

    /**
     * Returns the internal deque itself after a rebuild, so a caller that polls it drains the
     * manager's queue until the next rebuild refills it.
     */
    public Deque<AdConfig.AdSource> getPriorityQueue() {
        rebuildPriorityQueue();
        return priorityQueue;
    }

    /**
     * Same request pattern as trackImpressions, used for click URLs and logged under the click
     * tag.
     */
    public static void trackClicks(List<String> urls) {
        for (final String url : urls) {
            LogUtil.d("ad_track_click", "发送：" + url);
            NetworkRequest.get(url, ResultInfo.class, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            logResponse((ResultInfo) response);
                        }

                        private void logResponse(ResultInfo response) {
                            LogUtil.d("ad_track_click", response.message);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtil.d("ad_track_click", "error: " + error.getMessage());
                        }
                    }, false);
        }
    }
}
