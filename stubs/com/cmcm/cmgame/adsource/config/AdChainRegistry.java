// Stand-in for the mini-game SDK: the ad chain configured for each ad position.
package com.cmcm.cmgame.adsource.config;

import com.cmcm.cmgame.adsource.data.AdInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Entries in the order the sources are tried; null for a position with no chain. */
public final class AdChainRegistry {
    private static final AdChainRegistry INSTANCE = new AdChainRegistry();
    private final Map<String, List<AdInfo>> chains = new HashMap<>();

    private AdChainRegistry() {
    }

    public static AdChainRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void setChain(String positionId, List<AdInfo> chain) {
        chains.put(positionId, new ArrayList<>(chain));
    }

    public synchronized List<AdInfo> getChain(String positionId) {
        List<AdInfo> chain = chains.get(positionId);
        return chain == null ? null : new ArrayList<>(chain);
    }
}
