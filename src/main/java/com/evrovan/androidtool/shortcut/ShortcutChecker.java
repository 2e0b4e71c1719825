package com.evrovan.androidtool.shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.text.TextUtils;

import com.evrovan.androidtool.db.LocalAppDao;
import com.evrovan.androidtool.db.dao.LocalApp;
import com.evrovan.androidtool.serverconfig.ServerConfig;
import com.evrovan.androidtool.util.PreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Creates home-screen shortcuts and remembers which ones exist. */
public class ShortcutChecker {

    public static final String GAME_FOLDER_NAME = "游戏";

    private static final String KEY_CREATED = "created_shortcut_names";
    private static final String KEY_LOCK_ENTRY_CLICK_TIME = "lock_entry_click_time";
    private static final String KEY_LOCK_ENTRY_CLICK_FROM = "lock_entry_click_from";

    /** Whether the lock-screen entry can be offered: pinning works, device admin exists and no lock shortcut was made yet. */
    public boolean isSupported(Context context) {
        if (context == null || !ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return false;
        }
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_DEVICE_ADMIN)) {
            return false;
        }
        if (PreferenceUtil.getInt(context, ServerConfig.CONFIG_SC_LOCKSCREEN_ENABLE, 0) != 1) {
            return false;
        }
        return !PreferenceUtil.getBoolean(context, PreferenceUtil.KEY_SHORTCUT_LOCKSCREEN_CREATED, false);
    }

    public void recordEntryClick(Activity activity, int from) {
        PreferenceUtil.putLong(activity, KEY_LOCK_ENTRY_CLICK_TIME, System.currentTimeMillis());
        PreferenceUtil.putInt(activity, KEY_LOCK_ENTRY_CLICK_FROM, from);
    }

    /** Whether the package is a game already known from an earlier install. */
    public static boolean isInGameBox(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            LocalApp app = LocalAppDao.getInstance(context).findByPackage(pkgName);
            if (app == null) {
                return false;
            }
            Integer type = app.getAppType();
            return Integer.valueOf(1).equals(type);
        } catch (Exception e) {
            return false;
        }
    }

    /** Adds the game folder shortcut once local games exist, if the server allows it. */
    public static void check(Context context) {
        if (context == null || PreferenceUtil.getInt(context, ServerConfig.CONFIG_SC_APP_ENABLE, 0) != 1) {
            return;
        }
        try {
            List<LocalApp> games = LocalAppDao.getInstance(context).getAll();
            if (games == null || games.isEmpty()) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        Intent intent = new Intent(context, GameFolderActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        if (!hasShortcut(context, GAME_FOLDER_NAME, intent)) {
            createShortcut(context, GAME_FOLDER_NAME, intent, appIcon(context), false);
        }
    }

    public static boolean hasShortcut(Context context, String name, Intent intent) {
        if (context == null || TextUtils.isEmpty(name)) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                android.content.pm.ShortcutManager sm = context.getSystemService(android.content.pm.ShortcutManager.class);
                if (sm != null) {
                    for (ShortcutInfo info : sm.getPinnedShortcuts()) {
                        if (info.getShortLabel() != null && name.contentEquals(info.getShortLabel())) {
                            return true;
                        }
                    }
                    return false;
                }
            } catch (Exception e) {
            }
        }
        return createdNames(context).contains(name);
    }

    /** PNG bytes of the icon, small enough to travel in an intent extra. */
    public static byte[] encodeIcon(Context context, Bitmap icon) {
        if (icon == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Asks the launcher to add the shortcut. Returns false if it exists and duplicates are not wanted. */
    public static boolean createShortcut(Context context, String name, Intent intent, Bitmap icon, boolean duplicate) {
        if (context == null || TextUtils.isEmpty(name) || intent == null || icon == null) {
            return false;
        }
        if (!duplicate && hasShortcut(context, name, intent)) {
            return false;
        }
        if (intent.getAction() == null) {
            intent.setAction(Intent.ACTION_VIEW);
        }
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, "sc_" + name.hashCode())
                .setShortLabel(name)
                .setIcon(IconCompat.createWithBitmap(icon))
                .setIntent(intent)
                .build();
        boolean requested;
        try {
            requested = ShortcutManagerCompat.requestPinShortcut(context, info, null);
        } catch (Exception e) {
            requested = false;
        }
        if (requested) {
            Set<String> names = createdNames(context);
            names.add(name);
            PreferenceUtil.getPreferences(context).edit().putStringSet(KEY_CREATED, names).apply();
        }
        return requested;
    }

    /** The app's launcher icon as a bitmap, for shortcuts that open the app itself. */
    public static Bitmap appIcon(Context context) {
        Drawable drawable;
        try {
            drawable = context.getPackageManager().getApplicationIcon(context.getPackageName());
        } catch (Exception e) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    private static Set<String> createdNames(Context context) {
        return new HashSet<String>(PreferenceUtil.getPreferences(context).getStringSet(KEY_CREATED, new HashSet<String>()));
    }
}
