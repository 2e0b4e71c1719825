package com.evrovan.androidtool.classic.pingback;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.evrovan.pingbacktool.PingbackSender;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the pingbacks queued in the named file of the data dir ("event TAB query" lines) and
 * empties the file. The result is the number of lines sent.
 */
public class SendPingbackTask extends AsyncTask<String, Void, Integer> {

    @Override
    protected Integer doInBackground(String... names) {
        if (names == null || names.length == 0 || TextUtils.isEmpty(names[0])) {
            return 0;
        }
        List<String> lines = new ArrayList<>();
        synchronized (PBManager.mFileLock) {
            File file = new File(PBManager.getInstance().getDataFile().getParentFile(), names[0]);
            if (!file.isFile() || file.length() == 0) {
                return 0;
            }
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.length() > 0) {
                        lines.add(line);
                    }
                }
            } catch (IOException e) {
                return 0;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            try {
                new FileWriter(file, false).close();
            } catch (IOException ignored) {
            }
        }
        int sent = 0;
        for (String line : lines) {
            int tab = line.indexOf('\t');
            String event = tab < 0 ? line : line.substring(0, tab);
            Map<String, String> params = new HashMap<>();
            if (tab >= 0) {
                for (String pair : line.substring(tab + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq <= 0) {
                        continue;
                    }
                    try {
                        params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                                URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    } catch (Exception ignored) {
                    }
                }
            }
            PingbackSender.send(event, params);
            sent++;
        }
        return sent;
    }
}
