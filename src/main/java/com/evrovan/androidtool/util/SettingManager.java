package com.evrovan.androidtool.util;

import android.content.Context;

/** User settings, kept in the app's preferences. */
public class SettingManager {

    private static final String KEY_MAX_DOWNLOAD_NUMBER = "setting_max_download_number";
    private static final String KEY_UPDATE_NOTIFICATION = "setting_update_notification";
    private static final String KEY_LOCK_MSG_SWITCH = "setting_lock_msg_switch";
    private static final String KEY_PCS_ACTIVITY_SHOW = "setting_pcs_activity_show";
    private static final String KEY_ROOT_QUICK_SETUP = "setting_root_quick_setup";
    private static final String KEY_AUTO_INSTALL = "setting_auto_install";
    private static final String KEY_AUTO_INSTALL_WARN_NUM = "setting_auto_install_warn_num";

    /** How many downloads may run at once; 3 unless changed. */
    public static int getMaxDownloadNumber(Context context) {
        return PreferenceUtil.getInt(context, KEY_MAX_DOWNLOAD_NUMBER, 3);
    }

    /** Whether update notifications are wanted; on unless switched off. */
    public static boolean getUpdateNotification(Context context) {
        return PreferenceUtil.getBoolean(context, KEY_UPDATE_NOTIFICATION, true);
    }

    public static boolean isLockMsgSwitchOn(Context context, boolean defaultValue) {
        return PreferenceUtil.getBoolean(context, KEY_LOCK_MSG_SWITCH, defaultValue);
    }

    public static void setUpdateNotification(Context context, boolean on) {
        PreferenceUtil.putBoolean(context, KEY_UPDATE_NOTIFICATION, on);
    }

    public static void setLockMsgSwitch(Context context, boolean on) {
        PreferenceUtil.putBoolean(context, KEY_LOCK_MSG_SWITCH, on);
    }

    public static void setAutoInstall(Context context, boolean on) {
        PreferenceUtil.putBoolean(context, KEY_AUTO_INSTALL, on);
    }

    /** Whether the personal-center activity popup has been shown already. */
    public static boolean isPcsActivityShow(Context context) {
        return PreferenceUtil.getBoolean(context, KEY_PCS_ACTIVITY_SHOW, false);
    }

    public static void setPcsActivityShow(Context context, boolean shown) {
        PreferenceUtil.putBoolean(context, KEY_PCS_ACTIVITY_SHOW, shown);
    }

    /** Quick setup: installs are confirmed for the user through the accessibility service. */
    public static boolean getRootQuickSetup(Context context) {
        return PreferenceUtil.getBoolean(context, KEY_ROOT_QUICK_SETUP, false);
    }

    public static void setRootQuickSetup(Context context, boolean enabled) {
        PreferenceUtil.putBoolean(context, KEY_ROOT_QUICK_SETUP, enabled);
    }

    /** Whether the accessibility service may click through installs; on unless switched off. */
    public static boolean getAutoInstall(Context context) {
        return PreferenceUtil.getBoolean(context, KEY_AUTO_INSTALL, true);
    }

    public static void setAutoInstallWarnNum(Context context, int num) {
        PreferenceUtil.putInt(context, KEY_AUTO_INSTALL_WARN_NUM, num);
    }
}
