package com.evrovan.androidtool.appmanage;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovan.androidtool.MobileTools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Update bookkeeping for installed apps: the packages whose updates the user turned off, stored in
 * preferences and cached in memory while the main screen is up.
 */
public class AppManagerController {

    private static final String PREFS = "app_manager";
    private static final String KEY_DISABLED = "disable_update_packages";

    private static AppManagerController sInstance;

    private List<String> disablePackages;

    private AppManagerController() {
    }

    public static synchronized AppManagerController getInstance() {
        if (sInstance == null) {
            sInstance = new AppManagerController();
        }
        return sInstance;
    }

    /**
     * Packages not to be checked for updates. Never null.
     */
    public synchronized List<String> getDisablePackages() {
        if (disablePackages == null) {
            disablePackages = new ArrayList<String>();
            Context context = MobileTools.getInstance();
            if (context != null) {
                Set<String> stored = prefs(context).getStringSet(KEY_DISABLED, null);
                if (stored != null) {
                    disablePackages.addAll(stored);
                }
            }
        }
        return new ArrayList<String>(disablePackages);
    }

    /**
     * The package was removed or updated, so a turned-off update for it no longer applies.
     */
    public synchronized void removeUpdateItem(String packageName, Context context, boolean removed) {
        if (packageName == null || context == null) {
            return;
        }
        SharedPreferences prefs = prefs(context);
        Set<String> stored = prefs.getStringSet(KEY_DISABLED, null);
        if (stored != null && stored.contains(packageName)) {
            Set<String> copy = new HashSet<String>(stored);
            copy.remove(packageName);
            prefs.edit().putStringSet(KEY_DISABLED, copy).apply();
        }
        if (disablePackages != null) {
            disablePackages.remove(packageName);
        }
    }

    /**
     * Drops the in-memory cache; the stored list is read again when next needed.
     */
    public synchronized void clear() {
        disablePackages = null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
