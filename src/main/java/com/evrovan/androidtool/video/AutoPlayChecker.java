package com.evrovan.androidtool.video;

import android.app.Activity;
import android.content.Context;

import com.evrovan.androidtool.util.NetworkUtil;
import com.evrovan.androidtool.util.PreferenceUtil;

/** List videos play by themselves only on Wi-Fi and while the user has not switched autoplay off. */
public class AutoPlayChecker {

    private static final String KEY_AUTO_PLAY = "video_auto_play_enabled";

    public static boolean isAutoPlayEnabled(Context context) {
        return context != null
                && PreferenceUtil.getBoolean(context, KEY_AUTO_PLAY, true)
                && NetworkUtil.isWifiConnected(context);
    }

    /** As isAutoPlayEnabled, and the screen asking must still be alive. */
    public static boolean canAutoPlay(Context context) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return false;
        }
        return isAutoPlayEnabled(context);
    }
}
