package com.evrovan.androidtool.shortcut;

import android.content.Context;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.serverconfig.ServerConfig;
import com.evrovan.androidtool.util.PreferenceUtil;

/** Decides whether to offer the one-key clean shortcut when the user leaves the app. */
public class ShortcutGuideHelper {

    /** Allowed by the server, not offered in the last seven days and not on the home screen yet. */
    public static boolean shouldShowGuide() {
        Context context = MobileTools.getInstance();
        if (context == null || !ServerConfig.getCleanRobotExitGuide(context)) {
            return false;
        }
        if (PreferenceUtil.isShownCleanRobotDialog()) {
            return false;
        }
        return !ShortcutChecker.hasShortcut(context, OneKeyCleanTask.SHORTCUT_NAME,
                OneKeyCleanTask.shortcutIntent(context));
    }
}
