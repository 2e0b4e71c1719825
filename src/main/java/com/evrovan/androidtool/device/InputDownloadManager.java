package com.evrovan.androidtool.device;

import android.text.TextUtils;

import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.model.AppEntry;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Downloads handed over by another app as a file of app entries (one JSON object or an array of
 * them) at the given path. start() reads the file in the background and queues every entry.
 */
public class InputDownloadManager {

    private static InputDownloadManager sInstance;

    private String path;

    private InputDownloadManager() {
    }

    public static synchronized InputDownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new InputDownloadManager();
        }
        return sInstance;
    }

    public synchronized void setPath(String path) {
        this.path = path;
    }

    public synchronized void start() {
        final String file = path;
        path = null;
        if (TextUtils.isEmpty(file) || !new File(file).isFile()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                Reader reader = null;
                try {
                    reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                    JsonElement root = new JsonParser().parse(reader);
                    JsonArray array;
                    if (root.isJsonArray()) {
                        array = root.getAsJsonArray();
                    } else {
                        array = new JsonArray();
                        array.add(root);
                    }
                    for (JsonElement element : array) {
                        AppEntry entry = gson.fromJson(element, AppEntry.class);
                        if (entry != null && !TextUtils.isEmpty(entry.downloadurl)) {
                            DownloadManager.getInstance().add(entry, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }, "InputDownload").start();
    }
}
