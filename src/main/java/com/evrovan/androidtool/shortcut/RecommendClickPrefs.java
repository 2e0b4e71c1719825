package com.evrovan.androidtool.shortcut;

import android.content.Context;

import com.evrovan.androidtool.util.PreferenceUtil;

import java.util.HashSet;
import java.util.Set;

/** Package names of the game recommendations the user has tapped, kept in preferences. */
public class RecommendClickPrefs {

    private static final String KEY_CLICKED = "game_recommend_clicked_pkgs";

    /** The stored set (a copy), or null when nothing was saved yet. */
    public static HashSet<String> getClickedPackages(Context context) {
        Set<String> stored = PreferenceUtil.getPreferences(context).getStringSet(KEY_CLICKED, null);
        return stored == null ? null : new HashSet<String>(stored);
    }

    public static void saveClickedPackages(Context context, HashSet<String> packages) {
        PreferenceUtil.getPreferences(context).edit()
                .putStringSet(KEY_CLICKED, new HashSet<String>(packages)).apply();
    }
}
