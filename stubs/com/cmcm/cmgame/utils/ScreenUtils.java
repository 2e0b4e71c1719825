// Stand-in for the mini-game SDK: screen size and the app's declared permissions.
package com.cmcm.cmgame.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Reads the display metrics and the package manager. */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    /** Screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The permissions the app's manifest asks for; empty if they cannot be read. */
    public static List<String> getRequestedPermissions(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                return new ArrayList<>(Arrays.asList(info.requestedPermissions));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Falls through to the empty list.
        }
        return new ArrayList<>();
    }
}
