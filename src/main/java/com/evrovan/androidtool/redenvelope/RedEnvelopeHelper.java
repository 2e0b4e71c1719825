package com.evrovan.androidtool.redenvelope;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.serverconfig.ServerConfig;
import com.evrovan.androidtool.util.PreferenceUtil;

/**
 * Offers the red envelope page when the user is about to leave the app: only while the server
 * runs the red envelope activity, and at most once a day.
 */
public class RedEnvelopeHelper {

    private static boolean sEnabled;

    /** Reads, once per main screen, whether the red envelope activity is running. */
    public static void init() {
        Context context = MobileTools.getInstance();
        sEnabled = context != null && !TextUtils.isEmpty(ServerConfig.getConfigRedPacketImageUrl(context));
    }

    /** Opens the envelope page and returns true when one is waiting for the user. */
    public static boolean hasPendingEnvelope(Activity activity) {
        if (!sEnabled || activity == null || activity.isFinishing()) {
            return false;
        }
        if (!PreferenceUtil.checkLastShowRedpacketPageTime(activity)) {
            return false;
        }
        PreferenceUtil.setLastShowRedpacketPageTime(activity);
        activity.startActivity(new Intent(activity, RedEnvelopesDetailActivity.class));
        return true;
    }
}
