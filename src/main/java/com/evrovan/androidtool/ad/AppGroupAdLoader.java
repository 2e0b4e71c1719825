/*
 * Fetches a batch of native ads for a list page and delivers them, wrapped as AdWrapper, to an
 * AdListener. loadAds reads the page's AdConfig and builds a queue of sources from its priority.
 * tryNextAdSource then starts the first TT or GDT source, and each failure callback calls it
 * again, so sources are tried in order until one delivers. GDT results are deduplicated and their
 * titles sent to a filter endpoint before delivery. The page, ids and queue are fields, so a
 * second loadAds call replaces those of the first.
 */
package com.evrovan.androidtool.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bykv.vk.openvk.TTVfNative;
import com.bykv.vk.openvk.TTVfObject;
import com.bykv.vk.openvk.VfSlot;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.evrovan.androidtool.model.AdWrapper;
import com.evrovan.androidtool.model.UrlList;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.NetworkRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.json.JSONArray;

public class AppGroupAdLoader {

    private String page;
    private String pageKey;
    private Context context;
    private AdListener listener;
    /**
     * Empty until setAdIdsForPage matches a page; other pages keep whatever ids an earlier load on
     * this instance set.
     */
    private String ttCodeId = "";
    private String gdtPosId = "";
    private Deque<AdConfig.AdSource> adQueue;
    public interface AdListener {
        void onAdsLoaded(List<AdWrapper> data);
    }

    public AppGroupAdLoader(Context context, AdListener listener) {
        this.context = context;
        this.listener = listener;
    }
    // page: 广告位
    public void loadAds(String page) {
        if(TextUtils.isEmpty(page)){
            return;
        }
        this.page = page;
        this.pageKey = page;
        AdConfig adConfig = AdConfigManager.getInstance().getAdConfig(page);
        // If the status is anything but "1", nothing loads and the listener is never called.
        if(adConfig != null && "1".equals(adConfig.status)) {
            setAdIdsForPage(page);
            adQueue = AdConfig.copyPriority(adConfig.priority);
            tryNextAdSource();
        }
    }

    private void tryNextAdSource() {
        // Polls until it reaches TT or GDT, discarding QD and YY. With {"1","4","3","2"}, TT runs
        // first and a TT failure starts GDT. A GDT failure then drains QD and YY, leaving the
        // queue empty, so the listener is not called.
        while (!adQueue.isEmpty()){
            AdConfig.AdSource as = adQueue.poll();
            if(as == AdConfig.AdSource.TT) {
                requestTTAd();
                break;
            } else if(as == AdConfig.AdSource.GDT) {
                requestGDTAd();
                break;
            } else {
                continue;
            }
        }
    }

    private void setAdIdsForPage(String page) {
        if("jp_tj_list".equals(page)){
            ttCodeId = "YOUR_TT_CODE_ID_1";
            gdtPosId = "YOUR_GDT_POS_ID_1";//广点通广告位ID
        } else if("manage_list".equals(page)){
            ttCodeId = "YOUR_TT_CODE_ID_2";
            gdtPosId = "YOUR_GDT_POS_ID_2";//广点通广告位ID
        }
    }

    private void requestTTAd(){
        LogUtil.i("AppGroupAdManager", "requestTTAd");
        AdReporter.requestTt(pageKey);
        TTVfNative vfNative = TTAdSdkManager.getAdManager().createVfNative(context);
        // Asks for up to 10 ads with deep links and 300x300 images; an error or an empty list
        // moves to the next source.
        vfNative.loadVfList(new VfSlot.Builder()
                .setCodeId(ttCodeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(300, 300).setAdCount(10)
                .build(), new TTVfNative.VfListListener() {
            @Override
            public void onError(int i, String s) {
                tryNextAdSource();
                LogUtil.d("AppGroupAdManager", "onError() called with: i = [" + i + "], s = [" + s + "]");

            }

            @Override
            public void onVfListLoad(List<TTVfObject> ads) {
                if (ads == null || ads.isEmpty()) {
                    tryNextAdSource();
                    LogUtil.d("AppGroupAdManager", "on onVfListLoad: ad is null!");
                } else {
                    // The count is reported before delivery, so it is recorded even when no
                    // listener is set.
                    AdReporter.responseTtCount(pageKey, ads.size());
                    if(listener != null) {
                        listener.onAdsLoaded(toAdItems(ads));
                    }
                    LogUtil.d("AppGroupAdManager", "ads.size:" + ads.size());
                }
            }
        });
    }

    private void requestGDTAd(){
        LogUtil.i("AppGroupAdManager", "requestGDTAd");
        AdReporter.requestGdt(pageKey);
        NativeUnifiedAD nativeUnifiedAD = new NativeUnifiedAD(context, gdtPosId, new NativeADUnifiedListener() {
            @Override
            public void onNoAD(AdError adError) {
                tryNextAdSource();
                LogUtil.d("AppGroupAdManager", "onError() " + adError.getErrorMsg());

            }

            @Override
            public void onADLoaded(final List<NativeUnifiedADData> ads) {
                //优量汇广告去重
                if (ads == null || ads.isEmpty()) {
                    tryNextAdSource();
                    Log.d("AppGroupAdManager", "on onADLoaded: ad is null!");
                } else {
                    LogUtil.d("AppGroupAdManager", "ads.size:" + ads.size());
                    // Repeated ads are removed first, so the titles sent below and the positions
                    // used by buildFilteredItems refer to the deduplicated list.
                    for (int i = 0; i < ads.size(); i++) {
                        removeDuplicateAds(ads, ads.get(i), i + 1);
                    }
                    List<String> adsTitles = new ArrayList<>();
                    for (int i = 0; i < ads.size(); i++) {
                        adsTitles.add(ads.get(i).getTitle());
                    }
                    JSONArray jsonArray = new JSONArray(adsTitles);
                    byte[] postData = null;
                    try {
                        // The titles go out as a UTF-8 JSON array in list order; if encoding
                        // fails, postData stays null.
                        postData = jsonArray.toString().getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    NetworkRequest.post(AppConstants.URL_AD_TITLE_FILTER, postData, UrlList.class,
                            new Response.Listener<UrlList>() {
                                @Override
                                public void onResponse(UrlList response) {
                                    // A null response or an empty urls array counts as a failure
                                    // and moves to the next source, as does a request error.
                                    if (response == null || response.urls == null || response.urls.length == 0) {
                                        tryNextAdSource();
                                    } else {
                                        List<AdWrapper> gdtData = buildFilteredItems(ads, response.urls);
                                        LogUtil.d("AppGroupAdManager", "after filter ads.size:" + gdtData.size());
                                        AdReporter.responseGdtCount(pageKey, gdtData.size());
                                        if (listener != null) {
                                            listener.onAdsLoaded(gdtData);
                                        }
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            tryNextAdSource();
                        }
                    });
                }
            }
        });
        nativeUnifiedAD.loadData(10);
    }

    /**
     * Scans from position onward and removes each entry that equalsAdData reports equal to
     * baseData, stepping i back after a removal so the shifted entry is checked. After each step
     * it recurses with the following entry as base. It returns at once when baseData is null or
     * position is past the end.
     */
    private void removeDuplicateAds(List<NativeUnifiedADData> list, NativeUnifiedADData baseData, int position) {
        if(baseData == null || position >= list.size()) {
            return;
        }
        for(int i = position; i < list.size(); i++) {
            if(baseData.equalsAdData(list.get(i))) {
                list.remove(i);
                i--;
            }
            if(i + 1 >= list.size()) {
                return;
            }
            removeDuplicateAds(list, list.get(i + 1), i + 2);
        }
    }

    /**
     * Pairs by index, so titles[i] goes with ads.get(i), and entries with an empty title are
     * skipped. For titles {"A", "", "C"}, the result wraps ads 0 and 2 with titles A and C.
     */
    private List<AdWrapper> buildFilteredItems(List<NativeUnifiedADData> ads, String[] titles) {
        List<AdWrapper> adWrappers = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            String title = titles[i];
            if (!TextUtils.isEmpty(title)) {
                AdWrapper adWrapper = new AdWrapper(1);
                adWrapper.adPosId = gdtPosId;
                adWrapper.gdtAd = ads.get(i);
                adWrapper.title = title;
                adWrappers.add(adWrapper);
            }
        }
        return adWrappers;
    }

    //广告列表转AdWrapper
    private <V> List<AdWrapper> toAdItems(List<V> list) {
        List<AdWrapper> adWrappers = new ArrayList<>();
        for (V ad: list) {
            AdWrapper adWrapper = null;
            if (ad instanceof TTVfObject) {
                adWrapper = new AdWrapper(0);
                adWrapper.adPosId = ttCodeId;
                adWrapper.ttAd = (TTVfObject) ad;
            } else if (ad instanceof NativeUnifiedADData) {
                adWrapper = new AdWrapper(1);
                adWrapper.adPosId = gdtPosId;
                adWrapper.gdtAd = (NativeUnifiedADData) ad;
            }
            adWrapper.page = page;
            adWrappers.add(adWrapper);
        }
        return adWrappers;
    }
}
