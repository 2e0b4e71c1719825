package com.dradaria.da.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dradaria.da.common.crypto.AesUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Tracker state: app identity, server clock, switch bits (1 whitelist, 2 sdk, 4 cc, 8 audit), policy bits and daily count. */
public class TrackerSettings {

    private static final String PREFS = "ry";
    private static final long DAY_MILLIS = 24L * 3600 * 1000;
    private static final int MAX_DAILY_EVENTS = 5000;
    private static final int BATCH_LIMIT = 500;

    /** The analytics server follows the app's base URL (system property "appstore.base.url"). */
    private static final String URL_RELEASE = System.getProperty("appstore.base.url", "https://mobile.appstore.example/") + "da";
    private static final String URL_TEST = "https://da-test.server.vendor.example";
    private static final String URL_DEV = "https://da-dev.server.vendor.example";

    private static volatile TrackerSettings sInstance;
    private static int sSwitches = 2 | 4 | 8;
    private static int sPolicies = 2;

    /** Key the events are encrypted with; kept for the install. */
    public String aesKey;
    /** Start of the current session. */
    public long sessionTime;

    private final Context mContext;
    private final String mAppKey;
    private final String mAppId;
    private final String mChannel;
    private volatile String mAccountId;
    private volatile String mAccountType;
    private volatile long mServerTime;
    private volatile long mSyncElapsedTime;
    private volatile int mCacheTime = 3 * 24 * 3600;
    private volatile List<String> mDisabledEvents = new ArrayList<String>();
    private volatile int mPostBatchCount = 50;
    private volatile int mPostInterval = 90;
    private volatile boolean mUploadEnabled = true;
    private volatile boolean mSecret;
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private volatile PointTracker mTracker;

    private TrackerSettings(Context context, String appKey, String appId, String channel,
            String accountId) {
        mContext = context.getApplicationContext();
        mAppKey = appKey;
        mAppId = appId;
        mChannel = channel;
        mAccountId = accountId;
        sessionTime = System.currentTimeMillis();
        SharedPreferences prefs = prefs();
        sPolicies = prefs.getInt("policies", sPolicies);
        aesKey = prefs.getString("aes_key", null);
        if (TextUtils.isEmpty(aesKey)) {
            aesKey = AesUtil.generateKey();
            prefs.edit().putString("aes_key", aesKey).apply();
        }
    }

    /** Creates the settings on the first call; later calls return the same instance. */
    static synchronized TrackerSettings init(Context context, String appKey, String appId,
            String channel, String accountId) {
        if (sInstance == null) {
            sInstance = new TrackerSettings(context, appKey, appId, channel, accountId);
        }
        return sInstance;
    }

    public static TrackerSettings getInstance() {
        return sInstance;
    }

    void setTracker(PointTracker tracker) {
        mTracker = tracker;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public Context getContext() {
        return mContext;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getAccountId() {
        return mAccountId;
    }

    void setAccount(String accountId, String accountType) {
        mAccountId = accountId;
        mAccountType = accountType;
    }

    public Executor getExecutor() {
        return mExecutor;
    }

    // ---- server clock ----

    public void setServerTime(long serverTime) {
        mServerTime = serverTime;
    }

    public void setSyncElapsedTime(long elapsed) {
        mSyncElapsedTime = elapsed;
    }

    /** Server time now: last server time plus the time elapsed since it was read. */
    public long getCurrentTime() {
        if (mServerTime == 0) {
            return System.currentTimeMillis();
        }
        return mServerTime + (SystemClock.elapsedRealtime() - mSyncElapsedTime);
    }

    // ---- switches and policies ----

    public static synchronized void resetSwitches() {
        sSwitches = 0;
    }

    public static synchronized void addSwitch(int bit) {
        sSwitches |= bit;
    }

    public static synchronized boolean hasSwitch(int bits) {
        return (sSwitches & bits) != 0;
    }

    public static synchronized void resetPolicies() {
        sPolicies = 0;
    }

    public static synchronized void addPolicy(int bit) {
        sPolicies |= bit;
    }

    /** True when any of the given policy bits is set. */
    public static synchronized boolean hasPolicy(int bits) {
        return (sPolicies & bits) != 0;
    }

    public static void savePolicies(Context context) {
        int policies;
        synchronized (TrackerSettings.class) {
            policies = sPolicies;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt("policies", policies).apply();
    }

    public boolean isWhitelistEnabled() {
        return hasSwitch(1);
    }

    public boolean isSdkUploadEnabled() {
        return hasSwitch(2);
    }

    public boolean isCcUploadEnabled() {
        return hasSwitch(4);
    }

    public boolean isAuditEnabled() {
        return hasSwitch(8);
    }

    public void setUploadEnabled(boolean enabled) {
        mUploadEnabled = enabled;
    }

    public boolean canPost() {
        return mUploadEnabled && !TextUtils.isEmpty(mAppKey);
    }

    /** In secret mode nothing is sent; events are only stored. */
    public boolean isSecret() {
        return mSecret;
    }

    public void setSecret(boolean secret) {
        mSecret = secret;
    }

    public void setCacheTime(int seconds) {
        mCacheTime = seconds;
    }

    public void setDisabledEvents(List<String> events) {
        mDisabledEvents = events == null ? new ArrayList<String>() : events;
    }

    boolean isEventDisabled(String eventName) {
        return mDisabledEvents.contains(eventName);
    }

    public void setPostBatchCount(int count) {
        mPostBatchCount = count;
    }

    public int getPostBatchCount() {
        return mPostBatchCount;
    }

    /** Seconds between interval sends. */
    public void setPostInterval(int seconds) {
        mPostInterval = seconds;
    }

    public int getPostInterval() {
        return mPostInterval;
    }

    public int getBatchLimit() {
        return BATCH_LIMIT;
    }

    // ---- daily event counter ----

    public int getTrackCount() {
        SharedPreferences prefs = prefs();
        if (prefs.getLong("track_day", -1) != getCurrentTime() / DAY_MILLIS) {
            return 0;
        }
        return prefs.getInt("track_count", 0);
    }

    public void setTrackCount(int count) {
        prefs().edit().putLong("track_day", getCurrentTime() / DAY_MILLIS)
                .putInt("track_count", count).apply();
    }

    public boolean isOutOfMaxCount(int count) {
        return count >= MAX_DAILY_EVENTS;
    }

    // ---- requests ----

    public String getUrl(String command) {
        String base;
        switch (PointTrackerAgent.getEnvironment()) {
            case Test:
                base = URL_TEST;
                break;
            case Dev:
                base = URL_DEV;
                break;
            default:
                base = URL_RELEASE;
                break;
        }
        if ("fetchpolicy".equals(command)) {
            return base + "/api/policy";
        } else if ("fetchtime".equals(command)) {
            return base + "/api/time";
        }
        return base + "/api/batch";
    }

    /**
     * Request fields: the given params, the app and account identity and the time; with data also
     * the records, the event key (RSA-encrypted when the server gave a public key) and its version.
     */
    public HashMap<String, String> buildParams(HashMap<String, String> params, String data) {
        HashMap<String, String> result = params == null
                ? new HashMap<String, String>() : new HashMap<String, String>(params);
        result.put("app_key", mAppKey);
        result.put("app_id", mAppId);
        result.put("channel", mChannel);
        result.put("account_id", mAccountId);
        result.put("account_type", mAccountType);
        result.put("timestamp", String.valueOf(getCurrentTime()));
        if (data != null) {
            result.put("data", data);
            String encryptedKey = AesUtil.encryptKey(aesKey);
            result.put("key", encryptedKey != null ? encryptedKey : aesKey);
            result.put("key_version", String.valueOf(AesUtil.getKeyVersion()));
        }
        return result;
    }

    public String getConfigInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("app_key", mAppKey);
            json.put("app_id", mAppId);
            json.put("channel", mChannel);
            synchronized (TrackerSettings.class) {
                json.put("switches", sSwitches);
                json.put("policies", sPolicies);
            }
            json.put("cache", mCacheTime);
            json.put("batch_count", mPostBatchCount);
            json.put("interval", mPostInterval);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** The last batch before quitting went out: the tracker stops its timer. */
    public void finishQuit() {
        PointTracker tracker = mTracker;
        if (tracker != null) {
            tracker.release();
        }
    }

    /** Tracks an event with its type, value, label and count. */
    public void trackEvent(String eventName, String type, String value, String label, int count) {
        PointTracker tracker = mTracker;
        if (tracker == null || isEventDisabled(eventName)) {
            return;
        }
        JSONObject properties = new JSONObject();
        try {
            properties.put("type", type);
            properties.put("value", value);
            properties.put("label", label);
            properties.put("count", count);
            properties.put("time", getCurrentTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        tracker.track(eventName, properties);
    }
}
