// Stand-in for the mini-game SDK: in-memory store of the card data of cube pages.
package com.cmcm.cmgame.gamedata.cache;

import com.cmcm.cmgame.gamedata.bean.BaseCardDescInfo;

import java.util.HashMap;
import java.util.Map;

/** Card data keyed by cube id and layout entry id. */
public final class CubeDataCache {
    private static final CubeDataCache INSTANCE = new CubeDataCache();
    private final Map<String, BaseCardDescInfo> cards = new HashMap<>();

    private CubeDataCache() {
    }

    public static CubeDataCache getInstance() {
        return INSTANCE;
    }

    /** Null until data for that card was put. */
    public synchronized BaseCardDescInfo getCardData(String cubeId, String layoutId) {
        return cards.get(cubeId + "/" + layoutId);
    }

    public synchronized void putCardData(String cubeId, String layoutId, BaseCardDescInfo data) {
        cards.put(cubeId + "/" + layoutId, data);
    }
}
