package com.evrovan.androidtool.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** In-memory cache of data shared between screens for the life of the process. */
public class DataCacheHelper {

    private static DataCacheHelper sInstance;

    private final Map<String, Object> managerHashMap = new HashMap<>();
    private final Map<String, Integer> pcTotalCoins = new HashMap<>();
    private final Map<String, String> pcExceedLimitDates = new HashMap<>();
    private final List<Object> updateDataCache = new ArrayList<>();
    private boolean unknownShown;
    private boolean widgetRequested;
    private int pcUserSignCoins;
    private int pcSpeedUpCoins;

    public static synchronized DataCacheHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DataCacheHelper();
        }
        return sInstance;
    }

    /** Per-page helper objects, keyed by page name. */
    public Map<String, Object> getManagerHashMap() {
        return managerHashMap;
    }

    public synchronized void setUnknownShown(boolean shown) {
        unknownShown = shown;
    }

    public synchronized void setWidgetRequested(boolean requested) {
        widgetRequested = requested;
    }

    /** The latest list of apps with updates. */
    public synchronized void setUpdateDataCache(List<?> apps) {
        updateDataCache.clear();
        if (apps != null) {
            updateDataCache.addAll(apps);
        }
    }

    public synchronized int getPcTotalCoins(String userId) {
        Integer coins = pcTotalCoins.get(userId);
        return coins == null ? 0 : coins;
    }

    public synchronized void setPcTotalCoins(String userId, int coins) {
        pcTotalCoins.put(userId, coins);
    }

    /** The day ("yyyy-MM-dd") on which the user reached the daily coin limit, or null. */
    public synchronized String getPcExceedLimitDate(String userId) {
        return pcExceedLimitDates.get(userId);
    }

    public synchronized void setPcExceedLimitDate(String userId, String date) {
        pcExceedLimitDates.put(userId, date);
    }

    public synchronized int getPcUserSignCoins() {
        return pcUserSignCoins;
    }

    public synchronized void setPcUserSignCoins(int coins) {
        pcUserSignCoins = coins;
    }

    public synchronized int getPcSpeedUpCoins() {
        return pcSpeedUpCoins;
    }

    public synchronized void setPcSpeedUpCoins(int coins) {
        pcSpeedUpCoins = coins;
    }
}
