/*
 * Shows an express ad from the entry's expressAd object inside adContainer, and reuses the already
 * rendered view when an item is bound again. The shared adShownMap holds state per ad: absent
 * means never rendered, true means a render was requested and the view can be reused, and false
 * means clicked, failed or dismissed, so later binds keep the container hidden. A first bind
 * installs interaction, dislike and download listeners and calls render. onRenderSuccess attaches
 * the view only if this view is still bound to the same entry. exposedKeys, also shared, limits
 * the show report to one per key.
 */
package com.evrovan.androidtool.news;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.bykv.vk.openvk.FilterWord;
import com.bykv.vk.openvk.TTNtExpressObject;
import com.bykv.vk.openvk.TTVfDislike;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.evrovan.androidtool.ad.AdReporter;
import com.evrovan.androidtool.ad.TTDownloadListener;
import com.evrovan.androidtool.adimage.CustomDislikeDialog;
import com.evrovan.androidtool.model.AdItem;
import com.evrovan.androidtool.util.LogUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class TTExpressAdView extends BaseAdView {

    public TTExpressAdView(@NonNull Context context) {
        super(context);
    }

    public TTExpressAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TTExpressAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Lets several views share one exposedKeys set and one adShownMap, so exposure and render
     * state outlive view recycling.
     */
    public TTExpressAdView(@NonNull Context context, HashSet<String> exposedKeys, HashMap<AdItem, Boolean> adShownMap) {
        super(context, exposedKeys, adShownMap);
    }

    @Override
    void bindEntry(AdItem entry) {
        setEntry(entry);
        bindExpressAd();
    }

    @Override
    void recordExposure() {
        recordAdShow();
    }

    /**
     * Synchronized on this view instance; entry and key are copied into finals because listeners
     * fire later, possibly after the view was rebound to another item.
     */
    private synchronized void bindExpressAd() {
        final TTNtExpressObject expressAd = entry.expressAd;
        final AdItem adEntry = entry;
        final String adKey = entryKey;
        // Hidden by default; only a reused true entry or a successful render makes it visible.
        adContainer.setVisibility(GONE);
        if (adShownMap.containsKey(entry)) {
            if (adShownMap.get(entry)) {
                clearAdView();
                adContainer.setVisibility(VISIBLE);
                // A view can have only one parent, so the express view is emptied out of its
                // previous container before being added here; the cast assumes that parent is a
                // NativeAdContainer.
                if (expressAd.getExpressNtView().getParent() != null) {
                    ((NativeAdContainer)expressAd.getExpressNtView().getParent()).removeAllViews();
                }
                adContainer.addView(expressAd.getExpressNtView());
                divider.setVisibility(VISIBLE);
            }
        } else {
            LogUtil.d("DiscoveryPage", "bindTTExpressData() called with: ad = [" + expressAd + "]");
            expressAd.setExpressInteractionListener(new TTNtExpressObject.ExpressNtInteractionListener() {
                @Override
                public void onClicked(View view, int i) {
                    LogUtil.d("DiscoveryPage", "TT广告 onAdClicked() called with: i = [" + i + "]");
                    // A clicked ad is destroyed and marked false so later binds never show it; the
                    // view is cleared only if it still holds that ad.
                    expressAd.destroy();
                    if (entry == adEntry) {
                        clearAdView();
                    }
                    adShownMap.put(adEntry, false);
                    // Uses the key captured at bind time, so the click is reported for this ad
                    // even after rebinding.
                    AdReporter.clickTt(getAdKey(adKey), "" + toAdType(i));
                }

                @Override
                public void onShow(View view, int i) {
                    LogUtil.d("DiscoveryPage", "TT广告 onAdShow() called with: i = [" + i + "]");
                    // Reports showTt only the first time a key enters the shared set.
                    if (!exposedKeys.contains(entryKey)) {
                        exposedKeys.add(entryKey);
                        AdReporter.showTt(getAdKey(entryKey), "" + toAdType(i));
                    }
                }

                @Override
                public void onRenderFail(View view, String s, int i) {
                    LogUtil.d("DiscoveryPage", "TT广告 onRenderFail() called with: s = [" + s + "], i = [" + i + "]");
                    adShownMap.put(adEntry, false);
                }

                @Override
                public void onRenderSuccess(View view, float v, float v1) {
                    LogUtil.d("DiscoveryPage", "TT广告 onRenderSuccess() called with: w = [" + view.getWidth() + "], h = [" + view.getHeight() + "]");
                    // Skips attaching when the view was rebound to another entry before rendering
                    // finished.
                    if (entry != adEntry) {
                        return;
                    }
                    clearAdView();
                    adContainer.setVisibility(VISIBLE);
                    if (view.getParent() != null) {
                        ((NativeAdContainer)view.getParent()).removeAllViews();
                    }
                    adContainer.addView(view);
                    divider.setVisibility(VISIBLE);
                    recordExposure();
                }
            });
            // Passes false, so the SDK's built-in dislike dialog branch is used.
            setupDislike(expressAd, false);
            if (expressAd.getInteractionType() == 4) { //判断是否是下载型广告
                expressAd.setDownloadListener(new TTDownloadListener(getContext(), "DiscoveryPage"));
            }
            // Marked true before render so that a rebind during rendering reuses the view instead
            // of rendering again; the failure or click callbacks may later set it to false.
            adShownMap.put(entry, true);
            expressAd.render();
            adRendered = true;
        }
    }

    private void setupDislike(TTNtExpressObject expressAd, boolean useUser) {
        if (useUser) { //使用应用自己的不喜欢对话框
            List<FilterWord> words = expressAd.getFilterWords();
            // With no filter words no custom dialog is installed.
            if (words == null || words.isEmpty()) {
                return;
            }
            final CustomDislikeDialog customDislikeDialog = new CustomDislikeDialog(getContext(), words);
            customDislikeDialog.setListener(new CustomDislikeDialog.FilterSelectListener() {

                @Override
                public void onFilterSelected(FilterWord filterWord) {
                    clearAdView();
                    adShownMap.put(entry, false);
                }
            });
            expressAd.setDislikeDialog(customDislikeDialog);
        } else { //使用sdk内置dislike对话框
            // The cast requires the view's context to be an Activity.
            Activity activity = (Activity)getContext();
            if (activity != null) {
                expressAd.setDislikeCallback(activity, new TTVfDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int which, String data) {
                        clearAdView();
                        // Reads the current entry field, so it marks whichever entry the view
                        // holds when the choice is made.
                        adShownMap.put(entry, false);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onRefuse() {

                    }
                });
            }
        }
    }

    /**
     * Maps interaction types 2 to 5 to AdReporter constants, e.g. 4 gives VALUE_SIX; any other
     * value gives 0.
     */
    private int toAdType(int interactionType) {
        switch (interactionType) {
            case 2:
                return AdReporter.VALUE_NINE;
            case 3:
                return AdReporter.VALUE_EIGHT;
            case 4:
                return AdReporter.VALUE_SIX;
            case 5:
                return AdReporter.VALUE_SEVEN;
        }
        return 0;
    }
}
