package com.dradaria.da.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Entry of the points tracker: server environment, init, signed-in account and events. */
public class h {

    public enum a_2 {
        Release, Test, Dev
    }

    private static volatile a_2 sEnvironment = a_2.Release;
    private static final h sInstance = new h();

    private TrackerSettings mSettings;
    private PointTracker mTracker;

    private h() {
    }

    public static h a() {
        return sInstance;
    }

    /** Chooses the server environment; call before init. */
    public static void a(a_2 environment) {
        if (environment != null) {
            sEnvironment = environment;
        }
    }

    static a_2 getEnvironment() {
        return sEnvironment;
    }

    /** Starts the tracker once (later calls are ignored) and asks the server for time and policy. */
    public synchronized void a(Context context, String appKey, String appId, String channel,
            String accountId) {
        if (mTracker != null) {
            return;
        }
        mSettings = TrackerSettings.init(context, appKey, appId, channel, accountId);
        mTracker = PointTrackerFactory.create(mSettings);
        mSettings.setTracker(mTracker);
        mTracker.track("fetchtime", null);
        mTracker.track("fetchpolicy", null);
    }

    /** Sets the signed-in account the next events belong to. */
    public synchronized void a(String accountId, String accountType) {
        if (mSettings != null) {
            mSettings.setAccount(accountId, accountType);
        }
    }

    /** Tracks an event: its properties plus key = value. Ignored before init. */
    public void a(String eventName, String key, String value, HashMap<String, Object> properties) {
        PointTracker tracker;
        TrackerSettings settings;
        synchronized (this) {
            tracker = mTracker;
            settings = mSettings;
        }
        if (tracker == null || settings.isEventDisabled(eventName)) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            if (properties != null) {
                for (Map.Entry<String, Object> entry : properties.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
            json.put(key, value);
            json.put("account_id", settings.getAccountId());
            json.put("time", settings.getCurrentTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        tracker.track(eventName, json);
    }
}
