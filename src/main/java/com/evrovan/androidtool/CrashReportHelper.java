package com.evrovan.androidtool;

import android.content.Context;

/**
 * Crash reporting for the app's service processes: CrashHandler writes their crash logs.
 */
public class CrashReportHelper {

    public static void init(Context context) {
        CrashHandler.install(context);
    }
}
