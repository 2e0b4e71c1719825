package com.evrovan.androidtool.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrovan.androidtool.MobileTools;

import java.util.ArrayList;
import java.util.List;

/** The user's search history, newest first, kept in shared preferences. */
public class AccountInfo {

    private static final String PREFS = "search_history";
    private static final String KEY_HISTORY = "keywords";
    private static final String SEPARATOR = "\n";
    private static final int MAX_SIZE = 10;

    private static AccountInfo sInstance;

    private final List<String> history = new ArrayList<>();

    private AccountInfo() {
    }

    public static synchronized AccountInfo getInstance() {
        if (sInstance == null) {
            sInstance = new AccountInfo();
            sInstance.load();
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return MobileTools.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized void load() {
        history.clear();
        String stored = prefs().getString(KEY_HISTORY, "");
        if (!TextUtils.isEmpty(stored)) {
            for (String keyword : stored.split(SEPARATOR)) {
                if (!TextUtils.isEmpty(keyword)) {
                    history.add(keyword);
                }
            }
        }
    }

    public synchronized void save() {
        prefs().edit().putString(KEY_HISTORY, TextUtils.join(SEPARATOR, history)).apply();
    }

    public synchronized void addKeyword(String keyword) {
        if (keyword == null) {
            return;
        }
        keyword = keyword.replace(SEPARATOR, " ").trim();
        if (keyword.length() == 0) {
            return;
        }
        history.remove(keyword);
        history.add(0, keyword);
        while (history.size() > MAX_SIZE) {
            history.remove(history.size() - 1);
        }
    }

    public synchronized List<String> getHistory(String prefix) {
        List<String> result = new ArrayList<>();
        for (String keyword : history) {
            if (TextUtils.isEmpty(prefix) || keyword.startsWith(prefix)) {
                result.add(keyword);
            }
        }
        return result;
    }

    public synchronized void clearHistory() {
        history.clear();
    }
}
