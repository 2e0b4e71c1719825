package com.evrovan.androidtool.proxy;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * Base application: subclasses do their start-up work in init(), once per process.
 */
public class MobileToolApp extends Application {

    /**
     * Start-up hook, run once in the main process: from onCreate when the first-start consent was
     * given, else after that consent.
     */
    public void init() {
    }

    /**
     * Name of the process this code runs in; the package name when it cannot be found.
     */
    public String getCurProcessName(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes == null) {
                return context.getPackageName();
            }
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info != null && info.pid == pid) {
                    return info.processName;
                }
            }
        } catch (Exception e) {
            // no process list available
        }
        return context.getPackageName();
    }
}
