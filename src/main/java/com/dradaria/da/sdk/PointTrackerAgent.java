package com.dradaria.da.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Entry of the points tracker: server environment, init, signed-in account and events. */
public class PointTrackerAgent {

    public enum Environment {
        Release, Test, Dev
    }

    private static volatile Environment sEnvironment = Environment.Release;
    private static final PointTrackerAgent sInstance = new PointTrackerAgent();

    private TrackerSettings mSettings;
    private PointTracker mTracker;

    private PointTrackerAgent() {
    }

    public static PointTrackerAgent getInstance() {
        return sInstance;
    }

    /** Chooses the server environment; call before init. */
    public static void setEnvironment(Environment environment) {
        if (environment != null) {
            sEnvironment = environment;
        }
    }

    static Environment getEnvironment() {
        return sEnvironment;
    }

    /** Starts the tracker once (later calls are ignored) and asks the server for time and policy. */
    public synchronized void init(Context context, String appKey, String appId, String channel,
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
    public synchronized void setAccount(String accountId, String accountType) {
        if (mSettings != null) {
            mSettings.setAccount(accountId, accountType);
        }
    }

    /** Tracks an event: its properties plus key = value. Ignored before init. */
    public void track(String eventName, String key, String value, HashMap<String, Object> properties) {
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
