// Stand-in for the mini-game SDK: one entry of an ad chain: which ad source and which ad id.
package com.cmcm.cmgame.adsource.data;

/** The source name matches a key of AdSourceRegistry, such as "穿山甲" or "empty". */
public class AdInfo {
    private final String sourceName;
    private final String adId;

    public AdInfo(String sourceName, String adId) {
        this.sourceName = sourceName;
        this.adId = adId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getAdId() {
        return adId;
    }
}
