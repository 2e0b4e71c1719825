package com.evrovan.androidtool.details;

import java.util.HashMap;
import java.util.Map;

/**
 * Detail data cached while the main screen is up, keyed by app id.
 */
public class AppDetailsManager {

    private static AppDetailsManager sInstance;

    private final Map<String, Object> details = new HashMap<String, Object>();

    private AppDetailsManager() {
    }

    public static synchronized AppDetailsManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppDetailsManager();
        }
        return sInstance;
    }

    public synchronized void clear() {
        details.clear();
    }
}
