// Stand-in for the home-screen shortcut library: creates shortcuts and opens the permission page.
package com.cmcm.shortcut.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Asks the launcher to pin the shortcut (or updates the pinned one with the same id) and tells
 * the listeners once the launcher took the request.
 */
public final class ShortcutCreator {
    private static final ShortcutCreator INSTANCE = new ShortcutCreator();
    private final List<ShortcutCallback> listeners = new CopyOnWriteArrayList<>();

    private ShortcutCreator() {
    }

    public static ShortcutCreator getInstance() {
        return INSTANCE;
    }

    public void addListener(ShortcutCallback listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ShortcutCallback listener) {
        listeners.remove(listener);
    }

    public void createShortcut(Context context, ShortcutInfo info) {
        ShortcutInfoCompat compat = new ShortcutInfoCompat.Builder(context, info.getId())
                .setIcon(IconCompat.createWithBitmap(toBitmap(info.getIcon())))
                .setIntent(info.getIntent())
                .setShortLabel(info.getShortLabel())
                .setLongLabel(info.getLongLabel() != null ? info.getLongLabel() : info.getShortLabel())
                .build();
        boolean done;
        if (info.isUpdateIfExists() && isPinned(context, info.getId())) {
            android.content.pm.ShortcutManager manager = context.getSystemService(android.content.pm.ShortcutManager.class);
            done = manager.updateShortcuts(Collections.singletonList(compat.toShortcutInfo()));
        } else {
            done = ShortcutManagerCompat.requestPinShortcut(context, compat, null);
        }
        if (done) {
            String path = info.getIntent() == null ? null : info.getIntent().toUri(0);
            String name = info.getShortLabel() == null ? null : info.getShortLabel().toString();
            for (ShortcutCallback listener : listeners) {
                listener.onShortcutCreated(info.getId(), name, path);
            }
        }
    }

    private static boolean isPinned(Context context, String id) {
        if (Build.VERSION.SDK_INT < 26) {
            return false;
        }
        android.content.pm.ShortcutManager manager = context.getSystemService(android.content.pm.ShortcutManager.class);
        if (manager == null) {
            return false;
        }
        for (android.content.pm.ShortcutInfo pinned : manager.getPinnedShortcuts()) {
            if (pinned.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Opens the app's system settings page, where the shortcut permission is granted. */
    public void openPermissionSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            context.startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
