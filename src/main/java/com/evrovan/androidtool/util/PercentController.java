package com.evrovan.androidtool.util;

import com.evrovan.androidtool.classic.pingback.PBReporter;
import com.evrovan.androidtool.model.AppEntry;

import java.util.ArrayList;
import java.util.List;

/** Exposure helpers for the install-recommendation and download pages. */
public class PercentController {

    /** The positions in current that were not in previous. */
    public static ArrayList<Integer> diff(List<Integer> previous, List<Integer> current) {
        return new ArrayList<>(AppEntryReporter.filterNew(previous, current));
    }

    public static void report(List<AppEntry> apps, String page) {
        PBReporter.reportShownApps(apps, page);
    }

    public static void reportShownApps(List<AppEntry> apps, String page) {
        PBReporter.reportShownApps(apps, page);
    }
}
