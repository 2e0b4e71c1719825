package com.evrovan.androidtool.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.evrovan.androidtool.shortcut.ShortcutChecker;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.pingbacktool.PingbackSender;

/**
 * Creates the delayed url shortcut the splash screen scheduled: extras "name", "url" and the
 * encoded "icon".
 */
public class UrlShortcutAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String name = intent.getStringExtra("name");
        String url = intent.getStringExtra("url");
        Bitmap icon = decodeIcon(intent.getExtras() != null ? intent.getExtras().get("icon") : null);
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(url) || icon == null) {
            return;
        }
        Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (ShortcutChecker.hasShortcut(context, name, target)) {
            return;
        }
        ShortcutChecker.createShortcut(context, name, target, icon, false);
        PingbackSender.send("url_shortcut", "create_first");
        long now = System.currentTimeMillis();
        PreferenceUtil.setLastLaunchUrlShortcutTime(context, now);
        PreferenceUtil.setLastCreateUrlTime(context, now);
    }

    private static Bitmap decodeIcon(Object icon) {
        if (!(icon instanceof byte[])) {
            return null;
        }
        byte[] bytes = (byte[]) icon;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
