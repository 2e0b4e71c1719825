package com.evrovan.androidtool.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.udp.push.PushManager;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/** Starts the push channel, keeps this install's push client id and the topics it follows. */
public class PushHandler {

    private static final String KEY_CLIENT_ID = "push_client_id";
    private static final String KEY_TOPICS = "push_topics";

    private static PushHandler sInstance;

    private boolean mInitialized;

    public static synchronized PushHandler getInstance() {
        if (sInstance == null) {
            sInstance = new PushHandler();
        }
        return sInstance;
    }

    /**
     * Before Android O the push channel starts here. From O on it is started when the first
     * activity is created, since background apps may not start services.
     */
    public synchronized void init(Context context) {
        if (mInitialized || !Utils.isUnderO()) {
            return;
        }
        PushManager.initialize(context.getApplicationContext(), Utils.getChannel());
        getClientId(context);
        mInitialized = true;
    }

    public synchronized boolean isInitialized() {
        return mInitialized;
    }

    public synchronized void destroy(Context context) {
        mInitialized = false;
    }

    public void subscribe(String topic) {
        updateTopic(topic, true);
    }

    public void unsubscribe(String topic) {
        updateTopic(topic, false);
    }

    /** The client id is made once per install and kept in the push preferences. */
    public static synchronized String getClientId(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = PreferenceUtil.getPushPreferences(context);
        String id = prefs.getString(KEY_CLIENT_ID, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_CLIENT_ID, id).apply();
        }
        return id;
    }

    private synchronized void updateTopic(String topic, boolean add) {
        Context context = MobileTools.getInstance();
        if (context == null || TextUtils.isEmpty(topic)) {
            return;
        }
        SharedPreferences prefs = PreferenceUtil.getPushPreferences(context);
        Set<String> topics = new HashSet<String>(prefs.getStringSet(KEY_TOPICS, new HashSet<String>()));
        if (add) {
            topics.add(topic);
        } else {
            topics.remove(topic);
        }
        prefs.edit().putStringSet(KEY_TOPICS, topics).apply();
        PushManager.updateTopic(context, topic, add);
    }
}
