package com.evrovan.udp.push;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.udp.push.util.PreferencesUtil;
import com.evrovan.udp.push.util.PushSDKUtil;
import com.evrovan.udp.push.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * The push SDK's entry point. initialize starts this app's PushService; each start (and each time an
 * activity comes to the front) decides with the other apps that embed the SDK which one keeps its
 * service (PushSDKUtil.shouldStopSelf). The kept service registers with the push server, reporting
 * the push apps it sees (RSA-encrypted), and hands each message the server has for it to the app as
 * a METHOD broadcast, which Receiver passes on to the app's push receive service.
 */
public final class PushManager {

    /** Declared by every app that embeds the SDK; carries pushed messages to the app. */
    public static final String ACTION_METHOD = "com.evrovan.pushservice.action.METHOD";
    /** Started with a pushed message (extra "payload", its JSON) in the app's own package. */
    public static final String ACTION_MESSAGE = "com.evrovan.pushservice.action.MESSAGE";
    public static final String EXTRA_PAYLOAD = "payload";

    private static final String SERVER = AppConstants.BASE + "push/";
    private static final String FILE_SETTING = "push_service_setting";

    private static Context appContext;
    private static String channel;
    private static boolean initialized;
    private static boolean active;

    private PushManager() {
    }

    public static void initialize(Context context, String channel) {
        initialize(context, channel, false);
    }

    /** fromForeground: started while an activity of the app is showing. */
    public static synchronized void initialize(Context context, String pushChannel, boolean fromForeground) {
        appContext = context.getApplicationContext();
        channel = pushChannel;
        if (!initialized) {
            initialized = true;
            active = active || fromForeground;
            start();
        }
    }

    /** An activity of the app came to the front: coming back, the service is started (and decided on) again. */
    public static synchronized void active(Context context) {
        boolean back = initialized && !active;
        active = true;
        if (back) {
            start();
        }
    }

    /** The app left the front. */
    public static synchronized void inActive(Context context) {
        active = false;
    }

    /** Follows (add) or leaves a topic at the push server, e.g. a booked game's "newgame_<id>". */
    public static void updateTopic(Context context, final String topic, final boolean add) {
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(SERVER + "subscribe", "token=" + token(app) + "&topic=" + encode(topic)
                        + "&op=" + (add ? "add" : "remove"));
            }
        }, "push-topic").start();
    }

    private static void start() {
        final Context context = appContext;
        try {
            context.startService(new Intent(context, PushService.class));
        } catch (Exception e) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final LiveData<Boolean> stop = PushSDKUtil.shouldStopSelf(context, Utils.mainThreadHandler());
                Utils.mainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        stop.observeForever(new Observer<Boolean>() {
                            @Override
                            public void onChanged(@Nullable Boolean stopSelf) {
                                stop.removeObserver(this);
                                if (stopSelf == null || stopSelf) {
                                    context.stopService(new Intent(context, PushService.class));
                                } else {
                                    register(context);
                                }
                            }
                        });
                    }
                });
            }
        }, "push-start").start();
    }

    private static void register(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String apps = PushSDKUtil.getAllPushAppPackagesInWorkerThread(context);
                String reply = post(SERVER + "register", "token=" + token(context) + "&pkg="
                        + context.getPackageName() + "&channel=" + encode(channel) + "&active="
                        + (active ? 1 : 0) + "&apps=" + encode(apps));
                try {
                    JSONArray messages = new JSONObject(reply).getJSONArray("messages");
                    for (int i = 0; i < messages.length(); i++) {
                        context.sendBroadcast(new Intent(ACTION_METHOD).setPackage(context.getPackageName())
                                .putExtra(EXTRA_PAYLOAD, messages.getJSONObject(i).toString()));
                    }
                } catch (Exception e) {
                    // no messages
                }
            }
        }, "push-register").start();
    }

    /** The device's push token, made once and kept in the push settings. */
    private static synchronized String token(Context context) {
        SharedPreferences prefs = PreferencesUtil.getPreferences(context, FILE_SETTING);
        String token = prefs.getString("token", null);
        if (TextUtils.isEmpty(token)) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** POSTs the form to the push server; the reply body, or "" on failure. */
    private static String post(String url, String form) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Receives METHOD broadcasts: a pushed message goes to the app's push receive service. */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String payload = intent == null ? null : intent.getStringExtra(EXTRA_PAYLOAD);
            if (!TextUtils.isEmpty(payload)) {
                context.startService(new Intent(ACTION_MESSAGE).setPackage(context.getPackageName())
                        .putExtra(EXTRA_PAYLOAD, payload));
            }
        }
    }
}
