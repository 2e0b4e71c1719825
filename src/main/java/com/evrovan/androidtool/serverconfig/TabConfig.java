package com.evrovan.androidtool.serverconfig;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The home page tab keys that HomeTabFragment can show.
 */
public class TabConfig {

    private static final Set<String> SUPPORTED_TABS = new HashSet<>(Arrays.asList(
            "recommend", "rank", "essential", "category", "earn_coin", "gift", "new_game"));

    public static boolean isSupportedTab(String tab) {
        return SUPPORTED_TABS.contains(tab);
    }
}
