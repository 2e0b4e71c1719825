package com.evrovan.androidtool.util;

import android.content.Context;
import android.os.SystemClock;

import com.evrovan.pingbacktool.PingbackSender;

import java.util.HashMap;
import java.util.Map;

/**
 * Start-up bookkeeping: init() marks the process start, start() counts a launch from the splash
 * screen and reports it with the time since the process started.
 */
public class AppStartup {

    private static final String KEY_LAUNCH_COUNT = "app_launch_count";
    private static long sInitTime;
    private static boolean sReported;

    public static synchronized void init(Context context) {
        if (sInitTime == 0) {
            sInitTime = SystemClock.elapsedRealtime();
        }
    }

    public static synchronized void start(Context context) {
        int count = PreferenceUtil.getInt(context, KEY_LAUNCH_COUNT, 0) + 1;
        PreferenceUtil.putInt(context, KEY_LAUNCH_COUNT, count);
        Map<String, String> map = new HashMap<>();
        map.put("count", String.valueOf(count));
        if (sInitTime > 0 && !sReported) {
            // Only the first launch in a process is a cold start.
            map.put("cold_ms", String.valueOf(SystemClock.elapsedRealtime() - sInitTime));
            sReported = true;
        }
        PingbackSender.send("app_startup", map);
    }
}
