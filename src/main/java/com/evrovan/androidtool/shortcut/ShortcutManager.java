package com.evrovan.androidtool.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.os.Build;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.graphics.drawable.IconCompat;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.search.SearchActivity;

import java.util.ArrayList;
import java.util.List;

/** Keeps the app's launcher long-press shortcuts (Android 7.1 and later): one-key clean and search. */
public class ShortcutManager {

    public static void refresh() {
        Context context = MobileTools.getInstance();
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        try {
            android.content.pm.ShortcutManager sm = context.getSystemService(android.content.pm.ShortcutManager.class);
            if (sm == null) {
                return;
            }
            IconCompat icon = IconCompat.createWithBitmap(ShortcutChecker.appIcon(context));
            Intent search = new Intent(context, SearchActivity.class);
            search.setAction(Intent.ACTION_VIEW);
            search.putExtra(SearchActivity.BUNDLE_KEY_REFERER, "launcher_shortcut");
            List<ShortcutInfo> shortcuts = new ArrayList<ShortcutInfo>();
            shortcuts.add(new ShortcutInfoCompat.Builder(context, "dynamic_clean")
                    .setShortLabel(OneKeyCleanTask.SHORTCUT_NAME)
                    .setIcon(icon)
                    .setIntent(OneKeyCleanTask.shortcutIntent(context))
                    .build().toShortcutInfo());
            shortcuts.add(new ShortcutInfoCompat.Builder(context, "dynamic_search")
                    .setShortLabel("搜索")
                    .setIcon(icon)
                    .setIntent(search)
                    .build().toShortcutInfo());
            sm.setDynamicShortcuts(shortcuts);
        } catch (Exception e) {
        }
    }
}
