package com.evrovan.androidtool.util;

import android.text.TextUtils;

import com.evrovan.androidtool.model.AppEntityBean;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.model.BaseItemBean;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Exposure reporting for app lists: finds the positions that became visible since the last pass
 * and sends the apps shown at them.
 */
public class AppEntryReporter {

    /** An app entry at a list position. */
    public static class VisibleItem {
        public final int index;
        public final AppEntry entry;

        public VisibleItem(int index, AppEntry entry) {
            this.index = index;
            this.entry = entry;
        }
    }

    /** A feed item at a list position. */
    public static class VisibleItem2 {
        public final int position;
        public final BaseItemBean item;

        public VisibleItem2(int position, BaseItemBean item) {
            this.position = position;
            this.item = item;
        }
    }

    /** The positions in current that were not in previous, in current's order. */
    public static List<Integer> filterNew(List<Integer> previous, List<Integer> current) {
        List<Integer> result = new ArrayList<>();
        if (current == null) {
            return result;
        }
        for (Integer pos : current) {
            if (previous == null || !previous.contains(pos)) {
                result.add(pos);
            }
        }
        return result;
    }

    public static List<Integer> getNewItems(List<Integer> previous, List<Integer> current) {
        return filterNew(previous, current);
    }

    public static List<Integer> getNewlyVisible(List<Integer> previous, List<Integer> current) {
        return filterNew(previous, current);
    }

    public static List<Integer> diffNewItems(List<Integer> previous, List<Integer> current) {
        return filterNew(previous, current);
    }

    public static List<Integer> getAdded(List<Integer> previous, List<Integer> current) {
        return filterNew(previous, current);
    }

    public static List<Integer> diff(List<Integer> previous, List<Integer> current) {
        return filterNew(previous, current);
    }

    /**
     * Sends one exposure pingback for the items shown on the page. Items may be AppEntry,
     * AppEntityBean, VisibleItem or VisibleItem2; others are skipped.
     */
    public static void report(List<?> items, String page) {
        if (items == null || items.isEmpty()) {
            return;
        }
        StringBuilder ids = new StringBuilder();
        StringBuilder positions = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            Object o = items.get(i);
            String id = null;
            int pos = i;
            if (o instanceof VisibleItem) {
                VisibleItem v = (VisibleItem) o;
                id = v.entry == null ? null : v.entry.appid;
                pos = v.index;
            } else if (o instanceof VisibleItem2) {
                VisibleItem2 v = (VisibleItem2) o;
                id = v.item == null ? null : v.item.aid;
                pos = v.position;
            } else if (o instanceof AppEntry) {
                id = ((AppEntry) o).appid;
            } else if (o instanceof AppEntityBean) {
                id = ((AppEntityBean) o).aid;
            }
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            if (ids.length() > 0) {
                ids.append(',');
                positions.append(',');
            }
            ids.append(id);
            positions.append(pos);
        }
        if (ids.length() == 0) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("page", page == null ? "" : page);
        map.put("list", ids.toString());
        map.put("pos", positions.toString());
        PingbackSender.send("apps_shown", map);
    }

    public static void reportVisible(List<AppEntry> apps, String page) {
        report(apps, page);
    }

    public static void reportShown(List<AppEntry> apps, String page) {
        report(apps, page);
    }

    public static void reportItems(List<?> items, String page) {
        report(items, page);
    }
}
