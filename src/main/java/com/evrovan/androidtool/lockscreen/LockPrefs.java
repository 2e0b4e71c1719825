package com.evrovan.androidtool.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovan.androidtool.MobileTools;

/** Stored times and daily counts of the lock screens and of the ads they showed. */
public class LockPrefs {

    private static final String PREF_NAME = "lock_screen_prefs";

    private static final String KEY_REQUEST_TIME = "charge_lock_request_time";
    private static final String KEY_AD_TIME = "common_lock_ad_time";
    private static final String KEY_TOOL_TIME = "common_lock_tool_time";
    private static final String KEY_TOOL_COUNT = "common_lock_tool_count";
    private static final String KEY_REC_TIME = "common_lock_rec_time";
    private static final String KEY_REC_COUNT = "common_lock_rec_count";
    private static final String KEY_REC_SHOWN_ID = "common_lock_rec_shown_id";
    private static final String KEY_REC_SHOWN_TIME = "common_lock_rec_shown_time";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** When the charge lock last fetched an ad or recommendation. */
    public static long getRequestTime(Context context) {
        return prefs(context).getLong(KEY_REQUEST_TIME, 0);
    }

    public static void saveRequestTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_REQUEST_TIME, time).apply();
    }

    /** When the common lock last fetched an ad (any source). */
    public static long getAdTime(Context context) {
        return prefs(context).getLong(KEY_AD_TIME, 0);
    }

    public static void saveAdTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_AD_TIME, time).apply();
    }

    /** GDT ads are timed with the common lock's ad time. */
    public static long getGdtAdTime(Context context) {
        return getAdTime(context);
    }

    /** When the tool lock screen was last shown. */
    public static long getToolDate(Context context) {
        return prefs(context).getLong(KEY_TOOL_TIME, 0);
    }

    public static void setToolTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_TOOL_TIME, time).apply();
    }

    public static int getToolCount(Context context) {
        return prefs(context).getInt(KEY_TOOL_COUNT, 0);
    }

    public static void setToolCount(Context context, int count) {
        prefs(context).edit().putInt(KEY_TOOL_COUNT, count).apply();
    }

    /** When the recommendation lock screen was last shown. */
    public static long getRecDate(Context context) {
        return prefs(context).getLong(KEY_REC_TIME, 0);
    }

    public static void setRecTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_REC_TIME, time).apply();
    }

    public static int getRecCount(Context context) {
        return prefs(context).getInt(KEY_REC_COUNT, 0);
    }

    public static void setRecCount(Context context, int count) {
        prefs(context).edit().putInt(KEY_REC_COUNT, count).apply();
    }

    /** Forgets which recommendation was shown last. */
    public static void clearRecState() {
        prefs(MobileTools.getInstance()).edit().remove(KEY_REC_SHOWN_ID).remove(KEY_REC_SHOWN_TIME).apply();
    }

    /** Remembers the recommendation just shown and when. */
    public static void saveRecShownTime(String id, long time) {
        prefs(MobileTools.getInstance()).edit().putString(KEY_REC_SHOWN_ID, id).putLong(KEY_REC_SHOWN_TIME, time).apply();
    }
}
