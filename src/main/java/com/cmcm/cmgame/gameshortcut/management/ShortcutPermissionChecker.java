/*
 * Reports whether the app's declared permissions include every name in ShortcutPermissions;
 * missing even one returns false.
 */
package com.cmcm.cmgame.gameshortcut.management;

import android.content.Context;
import android.support.annotation.NonNull;

import com.cmcm.cmgame.utils.ScreenUtils;

public class ShortcutPermissionChecker  {

    public static boolean hasInstallPermission(@NonNull Context context) {
        return ScreenUtils.getRequestedPermissions(context).containsAll(ShortcutPermissions.INSTALL_SHORTCUT_PERMISSIONS);
    }
}
