/*
 * Wraps one list row that holds an express ad object, a native express ad or a plain discovery
 * entry.
 */
package com.evrovan.androidtool.model;

import com.bykv.vk.openvk.TTNtExpressObject;
import com.qq.e.ads.nativ.express2.NativeExpressADData2;

public class AdItem {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_EXPRESS_AD = 1;
    public static final int TYPE_NATIVE_AD = 2;
    /**
     * Only the two ad constructors change this, so a row built from an entry keeps TYPE_NONE;
     * callers can branch on it to find which field was set.
     */
    public int adType = TYPE_NONE;
    public String title;
    public TTNtExpressObject expressAd;
    public NativeExpressADData2 nativeAd;
    public DiscoveryEntry.ListEntity entry;

    public AdItem(TTNtExpressObject expressAd) {
        this.expressAd = expressAd;
        adType = TYPE_EXPRESS_AD;
    }

    public AdItem(NativeExpressADData2 nativeAd) {
        this.nativeAd = nativeAd;
        adType = TYPE_NATIVE_AD;
    }

    public AdItem(DiscoveryEntry.ListEntity entry) {
        this.entry = entry;
    }
}
