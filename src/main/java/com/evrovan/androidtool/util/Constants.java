package com.evrovan.androidtool.util;

import java.io.File;

/** Misc endpoints and folders; the URLs are built from AppConstants' base URL. */
public class Constants {

    public static final String URL_BIND_RECOMMEND = AppConstants.BASE + "bind/recommend?";
    public static final String GIFT_LIST_URL = AppConstants.BASE + "gift/list?";
    public static final String GIFT_KEY_URL = AppConstants.BASE + "gift/key?";

    /** Crash archives are written here by CrashHandler and uploaded from here by CrashReportWorker. */
    public static final String CRASH_LOG_DIR = new File(StorageUtil.getDataDir(), "crash").getAbsolutePath();
    public static final String CRASH_REPORT_DIR = CRASH_LOG_DIR;
}
