/*
 * Hosts one feed ad entry inside an inflated layout that holds a native ad container and a
 * divider. Subclasses bind an AdItem through bindEntry and report a show through recordExposure.
 * setEntry must run before recordAdShow, because the daily show counter is keyed by the entry's
 * title through FeedAdHandler.discoveryIndex. The exposedKeys set and adShownMap map are set only
 * by the three-argument constructor; the other constructors leave them null. clearAdView empties
 * the container and hides the divider, so a reused view starts blank.
 */
package com.evrovan.androidtool.news;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.ad.FeedAdHandler;
import com.evrovan.androidtool.model.AdItem;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.PreferenceUtil;

import java.util.HashMap;
import java.util.HashSet;

public abstract class BaseAdView extends FrameLayout {

    HashSet<String> exposedKeys;
    /**
     * In the subclass, an entry maps to true once its ad is rendered and may be shown, and to
     * false after it is closed or clicked; an entry with no key has not been rendered yet.
     */
    HashMap<AdItem, Boolean> adShownMap;

    AdItem entry;
    /**
     * The entry's title; it selects the daily counter and is the base of the report key.
     */
    String entryKey;
    boolean adRendered;

    NativeAdContainer adContainer;
    View divider;

    public BaseAdView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public BaseAdView(@NonNull Context context, HashSet<String> exposedKeys, HashMap<AdItem, Boolean> adShownMap) {
        super(context);
        this.exposedKeys = exposedKeys;
        this.adShownMap = adShownMap;
        initViews();
    }

    public BaseAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BaseAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    void initViews() {
        // Inflates straight into this FrameLayout; the two lookups below need these ids in that
        // layout, or the fields stay null.
        inflate(getContext(), R.layout.layout_discovery_ad_big, this);
        adContainer = (NativeAdContainer) findViewById(R.id.native_ad_container);
        divider = findViewById(R.id.divider);
    }

    void setEntry(AdItem entry) {
        this.entry = entry;
        entryKey = entry.title;
    }

    void clearAdView() {
        if (adContainer != null && adContainer.getChildCount() != 0) {
            adContainer.removeAllViews();
        }
        if (divider != null) {
            divider.setVisibility(GONE);
        }
    }

    /**
     * For example, a key of "Weather" gives "DiscoveryPage_Weather".
     */
    String getAdKey(String key) {
        return "DiscoveryPage_" + key;
    }

    /**
     * The count restarts each day: if the stored last show time is not today, the count becomes 1,
     * otherwise the stored count plus one. For example, a stored 3 from today becomes 4, while a
     * stored 3 from yesterday becomes 1. The time is then overwritten with now, so the next call
     * compares against this show.
     */
    void recordAdShow() {
        final int adIndex = FeedAdHandler.discoveryIndex(entryKey);
        final boolean isToday = DateUtils.isToday(PreferenceUtil.getLastDiscoveryAdShowTime(adIndex));
        int count = 1;
        if (isToday) {
            count = PreferenceUtil.getDiscoveryAdShowNum(adIndex) + 1;
        }
        PreferenceUtil.setDiscoveryAdShowNum(adIndex, count);
        PreferenceUtil.setLastDiscoveryAdShowTime(adIndex, System.currentTimeMillis());
        LogUtil.d("BaseAdView", "广告展示次数： " + count);
    }

    abstract void recordExposure();
    abstract void bindEntry(AdItem entry);
}
