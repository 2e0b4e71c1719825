package com.evrovan.androidtool.notification.internal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.WebPushActivity;
import com.evrovan.androidtool.notification.NotificationUtil;
import com.evrovan.androidtool.util.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;

/** Holds push messages received during quiet hours (22:00-8:00) and posts them later, one every two hours. */
public class CachedPushManager {

    private static final String KEY_CACHED_PUSH = "cached_push_messages";
    private static final long SHOW_INTERVAL = 2 * 60 * 60 * 1000L;
    private static final int NOTIFY_ID_BASE = 0x6000;

    private static CachedPushManager sInstance;

    private int mNextId;

    public static synchronized CachedPushManager getInstance() {
        if (sInstance == null) {
            sInstance = new CachedPushManager();
        }
        return sInstance;
    }

    /** Posts the oldest cached message if quiet hours are over and the interval has passed. */
    public synchronized void initialize() {
        Context context = MobileTools.getInstance();
        if (context == null || isQuietTime()) {
            return;
        }
        if (System.currentTimeMillis() - PreferenceUtil.getLastCachePushShowTime(context) < SHOW_INTERVAL) {
            return;
        }
        JSONArray cached = load(context);
        if (cached.length() == 0) {
            return;
        }
        JSONObject first = cached.optJSONObject(0);
        JSONArray rest = new JSONArray();
        for (int i = 1; i < cached.length(); i++) {
            rest.put(cached.opt(i));
        }
        save(context, rest);
        if (first != null) {
            show(context, first.optString("title"), first.optString("content"), first.optString("url"));
            PreferenceUtil.setLastCachePushShowTime(context, System.currentTimeMillis());
        }
    }

    /** Shows a message now, or keeps it for later during quiet hours. */
    public synchronized void handle(Context context, String title, String content, String url) {
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            return;
        }
        if (!isQuietTime()) {
            show(context, title, content, url);
            return;
        }
        try {
            JSONObject message = new JSONObject();
            message.put("title", title);
            message.put("content", content);
            message.put("url", url);
            JSONArray cached = load(context);
            cached.put(message);
            save(context, cached);
        } catch (Exception e) {
        }
    }

    public static boolean isQuietTime() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 22 || hour < 8;
    }

    private void show(Context context, String title, String content, String url) {
        Intent intent;
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            intent = new Intent(context, WebPushActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            intent.putExtra("key_from", "push");
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        NotificationUtil.show(context, NOTIFY_ID_BASE + (mNextId++ % 16), title, content, intent, false);
    }

    private static JSONArray load(Context context) {
        String json = PreferenceUtil.getPushPreferences(context).getString(KEY_CACHED_PUSH, "");
        try {
            return TextUtils.isEmpty(json) ? new JSONArray() : new JSONArray(json);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private static void save(Context context, JSONArray array) {
        SharedPreferences.Editor editor = PreferenceUtil.getPushPreferences(context).edit();
        editor.putString(KEY_CACHED_PUSH, array.toString());
        editor.apply();
    }
}
