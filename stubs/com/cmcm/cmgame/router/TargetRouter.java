// Stand-in for the mini-game SDK: opens a card's target address.
package com.cmcm.cmgame.router;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

/** Starts whatever screen handles the target address; does nothing when none does. */
public final class TargetRouter {
    private TargetRouter() {
    }

    public static void open(Context context, String target) {
        if (context == null || TextUtils.isEmpty(target)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("gamesdk_router", "no screen for " + target);
        }
    }
}
