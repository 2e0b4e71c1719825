// Stand-in for the mini-game SDK: loaded reward video ads shared by all game ad managers.
package com.cmcm.cmgame.ad.cache;

import com.bykv.vk.openvk.TTRdVideoObject;

import java.util.ArrayList;
import java.util.List;

/** Oldest-first store of loaded reward videos; an ad leaves it when it is shown. */
public final class RewardAdCache {
    private static final RewardAdCache INSTANCE = new RewardAdCache();
    private final List<TTRdVideoObject> ads = new ArrayList<>();

    private RewardAdCache() {
    }

    public static RewardAdCache getInstance() {
        return INSTANCE;
    }

    /** The oldest ad, left in the cache; null when empty. */
    public synchronized TTRdVideoObject peek() {
        return ads.isEmpty() ? null : ads.get(0);
    }

    public synchronized void put(TTRdVideoObject ad) {
        if (ad != null && !ads.contains(ad)) {
            ads.add(ad);
        }
    }

    public synchronized void remove(TTRdVideoObject ad) {
        ads.remove(ad);
    }
}
