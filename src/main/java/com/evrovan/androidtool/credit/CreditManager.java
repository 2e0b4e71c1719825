package com.evrovan.androidtool.credit;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Credit bookkeeping kept in preferences: when the personal center was last entered and when the
 * one-time credit reward was given.
 */
public class CreditManager {

    private static final String PREFS = "credit";
    private static final String KEY_LAST_ENTER = "last_enter_time";
    private static final String KEY_LAST_REWARD = "last_reward_time";

    public static void recordEnter(Context context, long time) {
        prefs(context).edit().putLong(KEY_LAST_ENTER, time).apply();
    }

    /**
     * 0 when no reward was given yet.
     */
    public static long getLastRewardTime(Context context) {
        return prefs(context).getLong(KEY_LAST_REWARD, 0);
    }

    public static void setLastRewardTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_LAST_REWARD, time).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
