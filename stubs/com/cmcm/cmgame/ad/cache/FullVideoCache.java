// Stand-in for the mini-game SDK: loaded full-screen video ads shared by all loaders.
package com.cmcm.cmgame.ad.cache;

import com.bykv.vk.openvk.TTFullVideoObject;

import java.util.ArrayList;
import java.util.List;

/** Oldest-first store of loaded full-screen videos; an ad leaves it when it is shown. */
public final class FullVideoCache {
    private static final FullVideoCache INSTANCE = new FullVideoCache();
    private final List<TTFullVideoObject> ads = new ArrayList<>();

    private FullVideoCache() {
    }

    public static FullVideoCache getInstance() {
        return INSTANCE;
    }

    /** The oldest ad, left in the cache; null when empty. */
    public synchronized TTFullVideoObject peek() {
        return ads.isEmpty() ? null : ads.get(0);
    }

    public synchronized void add(TTFullVideoObject ad) {
        if (ad != null && !ads.contains(ad)) {
            ads.add(ad);
        }
    }

    public synchronized void remove(TTFullVideoObject ad) {
        ads.remove(ad);
    }
}
