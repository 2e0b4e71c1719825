package com.evrovan.androidtool.util;

import java.util.HashMap;
import java.util.Map;

/** Cache of bind-recommend data for the main screen's lifetime; emptied when it quits. */
public class DataBindRecommendCacheHelpler {

    private static DataBindRecommendCacheHelpler sInstance;
    private final Map<String, Object> cache = new HashMap<>();

    public static synchronized DataBindRecommendCacheHelpler getInstance() {
        if (sInstance == null) {
            sInstance = new DataBindRecommendCacheHelpler();
        }
        return sInstance;
    }

    public synchronized void quitMainUI() {
        cache.clear();
    }
}
