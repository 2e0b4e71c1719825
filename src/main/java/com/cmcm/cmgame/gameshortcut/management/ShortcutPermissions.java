/*
 * Names of the install-shortcut permissions that ShortcutPermissionChecker requires all together,
 * held in an ArrayList filled by an instance initializer.
 */
package com.cmcm.cmgame.gameshortcut.management;

import java.util.ArrayList;
import java.util.List;

public interface ShortcutPermissions {

    static List<String> INSTALL_SHORTCUT_PERMISSIONS = new ArrayList<String>()
    {{
            add("android.permission.INSTALL_SHORTCUT");
            add("com.android.launcher.permission.INSTALL_SHORTCUT");
            add("com.android.launcher2.permission.INSTALL_SHORTCUT");
            add("com.android.launcher3.permission.INSTALL_SHORTCUT");
    }};

}
