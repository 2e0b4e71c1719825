/*
 * Loads one feed ad for a page by walking the page's configured source priority. Each source is
 * started through the router, and any error or empty result moves on to the next source until one
 * delivers or none are left. loadAd sets callback, router, adConfig, page and pendingSources, and
 * every later callback reads them, so one handler serves one load at a time and a new loadAd
 * replaces the previous state. Show limits are checked once, before the first source, against
 * daily counters kept in preferences.
 */
package com.evrovan.androidtool.ad;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.bykv.vk.openvk.TTNtExpressObject;
import com.bykv.vk.openvk.TTVfObject;
import com.qq.e.ads.nativ.express2.NativeExpressADData2;
import com.evrovan.androidtool.MainApplication;
import com.evrovan.androidtool.adimage.model.AdAppEntry;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.AppUtil;
import com.evrovan.androidtool.util.PreferenceUtil;

import java.util.Deque;
import java.util.List;

public class FeedAdHandler implements AdLoader, AdLoader.AdListCallback<TTVfObject, TTNtExpressObject, AdAppEntry, NativeExpressADData2> {

    private Context context;

    private AdCallback callback;
    private AdSourceRouter router;
    private AdConfig adConfig;
    private String page;

    /**
     * Sources still to try. They are taken from AdConfig.copyPriority at load time and drained by
     * poll as each source fails.
     */
    private Deque<AdConfig.AdSource> pendingSources;

    /**
     * Fails fast on null because onQdLoaded needs the context to check installed packages.
     */
    public FeedAdHandler(Context context) {
        if (context == null) {
            throw new RuntimeException("FeedAdHandler context is null");
        }
        this.context = context;
    }

    @Override
    public void loadAd(String position, AdSourceRouter router, AdCallback callback) {
        this.callback = callback;
        this.router = router;
        page = position;
        // Codes sent to the callback: 502 when there is no config or its status is "0", 404 when
        // no source is left, and 503 when today's show limit is reached.
        adConfig = AdConfigManager.getInstance().getAdConfig(page);
        pendingSources = adConfig != null ? AdConfig.copyPriority(adConfig.priority) : null;
        // adConfig is tested first, so size() below never runs on a null pendingSources.
        if (adConfig == null || TextUtils.equals(adConfig.status, "0")) {
            if (this.callback != null) {
                this.callback.onError(502,"closed");
            }
        } else if (pendingSources.size() == 0) {
            if (this.callback != null) {
                this.callback.onError(404, "");
            }
        } else {
            // A showLimit of 0 skips the daily count check.
            if (adConfig.showLimit == 0 || canShowAd()) {
                AdConfig.AdSource cur = pendingSources.poll();
                routeSource(cur,router);
            } else {
                if (this.callback != null) {
                    this.callback.onError(503, "exceed show count limit");
                }
            }
        }
    }

    /**
     * A null router ends the load with no callback at all. Enum values other than TT, QD and GDT
     * are skipped: the next source is polled, or 404 is reported if none remain. The recursion
     * uses the stored router, not the parameter.
     */
    public void routeSource(AdConfig.AdSource source, AdSourceRouter router) {
        if (router != null) {
            switch (source) {
                case TT:
                    router.loadTt(this);
                    break;
                case QD:
                    router.loadQd(this);
                    break;
                case GDT:
                    router.loadGdt(this);
                    break;
                default:
                    if (pendingSources.size() == 0) {
                        if (callback != null) {
                            callback.onError(404, "");
                        }
                    } else {
                        routeSource(pendingSources.poll(),this.router);
                    }
            }
        }
    }

    /**
     * Every error callback follows this pattern. If the queue is empty, it reports 404 with the
     * source's message; otherwise it tries the next source. The incoming error code is ignored.
     */
    @Override
    public void onTtError(int errorCode, String message) {
        Log.e("feed_ad","onTTError");
        if (pendingSources.size() == 0) {
            if (this.callback != null) {
                this.callback.onError(404, message);
            }
        } else {
            routeSource(pendingSources.poll(),this.router);
        }
    }

    @Override
    public void onTtExpressError(int errorCode, String message) {
        if (pendingSources.size() == 0) {
            if (this.callback != null) {
                this.callback.onError(404, message);
            }
        } else {
            routeSource(pendingSources.poll(),this.router);
        }

    }

    @Override
    public void onQdError(int errorCode, String message) {
        if (pendingSources.size() == 0) {
            if (this.callback != null) {
                this.callback.onError(404, message);
            }
        } else {
            routeSource(pendingSources.poll(),this.router);
        }
    }

    /**
     * Only the first ad of the list is delivered. A null or empty list counts as a TT error and
     * falls through to the next source.
     */
    @Override
    public void onTtLoaded(List<TTVfObject> data) {
        Log.e("feed_ad","onTTAdLoad");
        if(data != null && data.size() > 0) {
            Log.e("feed_ad","onTTAdLoad size");
            AdResult res = new AdResult();
            res.vfObject = data.get(0);
            if (callback != null) {
                callback.onAdLoaded(res);
            }
        } else {
            onTtError(404, "");
        }
    }

    @Override
    public void onTtExpressLoaded(List<TTNtExpressObject> data) {
        Log.e("feed_ad","onTTExpressAdLoad");
        if(data != null && data.size() > 0) {
            AdResult res = new AdResult();
            res.expressObject = data.get(0);
            if (callback != null) {
                callback.onAdLoaded(res);
            }
        } else {
            onTtError(404, "");
        }
    }

    /**
     * Delivers the first usable entry through onExpressLoaded. Entries that are not download ads
     * are used as they come. Download ads are used directly when adConfig.filter is not 1; when it
     * is 1, they are used only if they carry an AppEntry whose package is not installed.
     */
    @Override
    public void onQdLoaded(List<AdAppEntry> data) {
        Log.e("feed_ad","onQDAdLoad");
        if(data != null && data.size() > 0) {
            for (AdAppEntry t : data) {
                if(t != null && t.isDownloadAd()) {
                    AppEntry appEntry = t.getAppEntry();
                    if(adConfig.filter == 1 ){
                        Log.e("feed_ad","过滤奇点应用");
                        if (appEntry != null && !AppUtil.isInstalled(context, appEntry.packagename)) {
                            if (callback != null) {
                                callback.onExpressLoaded(t);
                                return;
                            }
                        }else{
                            Log.e("feed_ad","奇点应用被过滤掉了");
                        }
                    }else{
                        Log.e("feed_ad","不用过滤奇点应用");
                        if (callback != null) {
                            callback.onExpressLoaded(t);
                            return;
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onExpressLoaded(t);
                        return;
                    }
                }

            }
        }
        // Reached when no entry was delivered. This error routine advances to the next source in
        // the same way as onQdError.
        onTtExpressError(404, "");
    }

    /**
     * A null or empty list is treated as a failure and moves on through onQdError, which advances
     * like the other error callbacks.
     */
    @Override
    public void onGdtLoaded(List<NativeExpressADData2> data) {
        Log.e("feed_ad","onGDTAdLoad");
        if(data != null && data.size() > 0) {
            if (callback != null) {
                callback.onNativeLoaded(data.get(0));
            }
        } else {
            onQdError(404, "");
        }
    }

    /**
     * Each known page has its own last-show time and count in PreferenceUtil. If the last show was
     * not today, the count is treated as 0 and showing is allowed. Example: with showLimit 3,
     * three shows today return false and two return true. Pages matching no branch return true.
     */
    private boolean canShowAd() {
        boolean res = true;
        int shown = 0;
        if (AdSlots.PERSONAL_CENTER.equals(page)) {
            if(!DateUtils.isToday(PreferenceUtil.getLastPersonalCenterAdShowTime())) {
                shown = 0;
            } else {
                shown = PreferenceUtil.getPersonalCenterAdShowNum();
                if (shown >= adConfig.showLimit) {
                    res = false;
                }
            }
        } else if(AdSlots.DETAIL_PAGE.equals(page)) {
            if(!DateUtils.isToday(PreferenceUtil.getLastDetailsPageAdShowTime())) {
                shown = 0;
            } else {
                shown = PreferenceUtil.getDetailsPageAdShowNum();
                if (shown >= adConfig.showLimit) {
                    res = false;
                }
            }
        }else if(AdSlots.CLEAN_CACHE.equals(page)) {
            if(!DateUtils.isToday(PreferenceUtil.getLastCleanCacheAdShowTime())) {
                shown = 0;
            } else {
                shown = PreferenceUtil.getCleanCacheAdShowNum();
                if (shown >= adConfig.showLimit) {
                    res = false;
                }
            }
        }else if(isDiscoverySlot(page)) {
            // Discovery pages keep separate counters per position, keyed by the 1-based index from
            // discoveryIndex.
            int index = discoveryIndex(page);
            if(!DateUtils.isToday(PreferenceUtil.getLastDiscoveryAdShowTime(index))) {
                shown = 0;
            } else {
                shown = PreferenceUtil.getDiscoveryAdShowNum(index);
                if (shown >= adConfig.showLimit) {
                    res = false;
                }
            }
        }

        // Game video positions are checked afterwards with keys built from the page name, such as
        // game_video_2_show_time and game_video_2_show_num. This check can only turn the result to
        // false.
        List<String> gameSlots = AdSlots.GameVideoSlots.getInstance().getSlotIds();
        if (gameSlots != null && gameSlots.contains(page)) {
            if(DateUtils.isToday(PreferenceUtil.getLong(MainApplication.getInstance(), page + "_show_time", 0L))) {
                shown = PreferenceUtil.getInt(MainApplication.getInstance(),page + "_show_num", 0);
                if (shown >= adConfig.showLimit) {
                    res = false;
                }
            }
        }

        // Logs the last count read, which stays 0 for a page with no counter or no show today.
        Log.d("CleanAdItemView","当前次数: "+shown + "， 次数上限： " +adConfig.showLimit);
        return res;
    }

    /**
     * Matches any page containing "discovery_", not only the ten DISCOVERY constants.
     */
    private boolean isDiscoverySlot(String page) {
        return !TextUtils.isEmpty(page) && page.contains("discovery_");
    }

    /**
     * Maps the word after the first underscore to its 1-based position. For example,
     * "discovery_third" splits into discovery and third; third sits at index 2, so the result is
     * 3. Unknown words, or pages with nothing after the underscore, give 0.
     */
    public static int discoveryIndex(String page) {
        String[] POS_NAME = new String[]{"first", "second", "third", "fourth", "fifth", "sixth", "seventh", "eighth", "ninth","tenth"};
        String[] ss = page.split("_");
        if (ss != null && ss.length > 1) {
            for (int i = 0; i < POS_NAME.length; i++) {
                if (POS_NAME[i].equals(ss[1])) {
                    return i + 1;
                }
            }
        }
        return 0;
    }
}
