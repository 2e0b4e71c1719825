package com.evrovan.androidtool.sim;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

/**
 * Remembers the SIM card state so a change can be noticed: updateState() stores the current state,
 * the SIM flag records that a card has to be checked again, reset() forgets both.
 */
public class SimStateManager {

    private static final String PREFS = "sim_state";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_SIM_FLAG = "sim_flag";
    private static final String KEY_STATE = "state";
    private static final String KEY_TIME = "time";

    private static SimStateManager sInstance;
    private final Context context;
    private final SharedPreferences prefs;

    private SimStateManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized SimStateManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SimStateManager(context);
        }
        return sInstance;
    }

    /** Whether SIM watching is on; on unless switched off. */
    public boolean isEnabled() {
        return prefs.getBoolean(KEY_ENABLED, true);
    }

    public void reset() {
        prefs.edit().remove(KEY_SIM_FLAG).remove(KEY_STATE).remove(KEY_TIME).apply();
    }

    public void setSimFlag(boolean flag) {
        prefs.edit().putBoolean(KEY_SIM_FLAG, flag).apply();
    }

    /** Stores the current SIM state and when it was read. */
    public void updateState() {
        int state = TelephonyManager.SIM_STATE_UNKNOWN;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            state = tm.getSimState();
        }
        prefs.edit().putInt(KEY_STATE, state).putLong(KEY_TIME, System.currentTimeMillis()).apply();
    }
}
