package com.evrovan.androidtool.shortcut;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.androidtool.util.PreferenceUtil;

import java.util.HashSet;
import java.util.Set;

/** Stored state of the game box folder and of the lock-screen entry shown beside it. */
public class GameBoxPrefs {

    private static final String KEY_LOCK_COUNT = "gamebox_lock_entry_count";
    private static final String KEY_LOCK_EXPIRE = "gamebox_lock_entry_expire";
    private static final String KEY_INS_RECOMMEND = "gamebox_ins_recommend";
    private static final String KEY_LAST_REFRESH = "gamebox_last_refresh_time";
    private static final String KEY_GUIDED = "gamebox_guided";
    private static final String KEY_SPEEDUP_SHOWN = "gamebox_speedup_shown";

    /** The lock entry show count is kept for one day. */
    private static final long LOCK_PERIOD = 24 * 60 * 60 * 1000L;

    public static long getLockCount(Context context) {
        return PreferenceUtil.getLong(context, KEY_LOCK_COUNT, 0);
    }

    public static void setLockCount(Context context, long count) {
        PreferenceUtil.putLong(context, KEY_LOCK_COUNT, count);
    }

    /** The time after which the lock entry count starts over; 0 before the first period. */
    public static long getLockExpire(Context context) {
        return PreferenceUtil.getLong(context, KEY_LOCK_EXPIRE, 0);
    }

    /** Starts a new counting period at the given time; it ends one day later. */
    public static void setLockExpire(Context context, long periodStart) {
        PreferenceUtil.putLong(context, KEY_LOCK_EXPIRE, periodStart + LOCK_PERIOD);
    }

    /** Package names recommended in the folder while downloading, joined with "|". */
    public static String getInsRecommend(Context context) {
        return PreferenceUtil.getString(context, KEY_INS_RECOMMEND, "");
    }

    public static void saveInsRecommend(Context context, String pkgNames) {
        PreferenceUtil.putString(context, KEY_INS_RECOMMEND, pkgNames == null ? "" : pkgNames);
    }

    /** The apps placed in the game box by its recommendations. */
    public static Set<String> getApps(Context context) {
        Set<String> apps = new HashSet<String>();
        String joined = getInsRecommend(context);
        if (!TextUtils.isEmpty(joined)) {
            for (String pkg : joined.split("\\|")) {
                if (!TextUtils.isEmpty(pkg)) {
                    apps.add(pkg);
                }
            }
        }
        return apps;
    }

    /** Time of the last recommendation refresh, or -1 if there was none. */
    public static long getLastTime(Context context) {
        return PreferenceUtil.getLong(context, KEY_LAST_REFRESH, -1);
    }

    public static void updateTime(Context context) {
        PreferenceUtil.putLong(context, KEY_LAST_REFRESH, System.currentTimeMillis());
    }

    public static boolean isGuided(Context context) {
        return PreferenceUtil.getBoolean(context, KEY_GUIDED, false);
    }

    public static void markGuideShown(Context context) {
        PreferenceUtil.putBoolean(context, KEY_GUIDED, true);
    }

    public static void markSpeedupShown(Context context) {
        PreferenceUtil.putBoolean(context, KEY_SPEEDUP_SHOWN, true);
    }
}
