package com.evrovan.androidtool.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.evrovan.androidtool.notification.internal.CachedPushManager;

import org.json.JSONObject;

/** Receives push messages (title/content/url extras or a JSON "payload") and posts them as notifications. */
public class PushReceiveService extends Service {

    public static final String CLASS_NAME = PushReceiveService.class.getName();

    public static final String EXTRA_PAYLOAD = "payload";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String title = intent.getStringExtra("title");
            String content = intent.getStringExtra("content");
            String url = intent.getStringExtra("url");
            String payload = intent.getStringExtra(EXTRA_PAYLOAD);
            if (!TextUtils.isEmpty(payload)) {
                try {
                    JSONObject json = new JSONObject(payload);
                    title = json.optString("title", title);
                    content = json.optString("content", content);
                    url = json.optString("url", url);
                } catch (Exception e) {
                }
            }
            CachedPushManager.getInstance().handle(getApplicationContext(), title, content, url);
        }
        return START_STICKY;
    }
}
