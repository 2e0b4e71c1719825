package com.evrovan.androidtool.classic.pingback;

import android.text.TextUtils;

import com.evrovan.androidtool.util.NetworkUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects item-shown records until they are reported. Records that cannot be sent because the
 * device is offline are queued in PBManager's data file, one "event TAB query" line each, for
 * SendPingbackTask to send later. Session ids added as extras go with every record.
 */
public class PingbackDataCenter {

    private static class ShownRecord {
        String item;
        List<String> ids, hlist, rlist, clist;
    }

    private final Set<Long> extras = new LinkedHashSet<>();
    private final List<ShownRecord> pending = new ArrayList<>();

    public synchronized void addExtra(long sessionId) {
        extras.add(sessionId);
    }

    public synchronized void removeExtra(long sessionId) {
        extras.remove(sessionId);
    }

    public synchronized void addItemShown(String item, List<String> ids, List<String> hlist, List<String> rlist,
                                          List<String> clist) {
        ShownRecord record = new ShownRecord();
        record.item = item;
        record.ids = copy(ids);
        record.hlist = copy(hlist);
        record.rlist = copy(rlist);
        record.clist = copy(clist);
        pending.add(record);
    }

    /** Sends (or queues, when offline) the records collected so far. */
    public void report(PBReporter reporter) {
        List<ShownRecord> records;
        String extra;
        synchronized (this) {
            records = new ArrayList<>(pending);
            pending.clear();
            extra = TextUtils.join(",", extras);
        }
        if (records.isEmpty()) {
            return;
        }
        boolean online = NetworkUtil.isOnline(PBManager.getContext());
        for (ShownRecord r : records) {
            if (online) {
                reporter.reportItemShown(r.item, r.ids, r.hlist, r.rlist, r.clist, extra);
            } else {
                queue("item_shown", PBReporter.itemShownParams(r.item, r.ids, r.hlist, r.rlist, r.clist, extra));
            }
        }
    }

    /** Reports the collected records and, when online, sends the queued ones too. */
    public void sendAll(PBReporter reporter) {
        report(reporter);
        if (NetworkUtil.isOnline(PBManager.getContext())) {
            new SendPingbackTask().execute(PBManager.getInstance().getDataFile().getName());
        }
    }

    private static void queue(String event, Map<String, String> params) {
        StringBuilder line = new StringBuilder(event).append('\t');
        boolean first = true;
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!first) {
                line.append('&');
            }
            first = false;
            line.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        synchronized (PBManager.mFileLock) {
            File file = PBManager.getInstance().getDataFile();
            FileWriter writer = null;
            try {
                writer = new FileWriter(file, true);
                writer.write(line.append('\n').toString());
            } catch (IOException ignored) {
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static List<String> copy(List<String> list) {
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }
}
