package com.evrovan.androidtool;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.evrovan.androidtool.util.PreferenceUtil;

import java.util.List;

/**
 * Tells which process the code runs in and whether the first-start consent has been given.
 */
public class ProcessChecker {

    private static String sProcessName;

    /**
     * True in the app's main process. There MainApplication.onCreate runs init() when the
     * first-start consent was given before; otherwise SplashDisplayActivity's consent dialog runs it.
     */
    public static boolean isMainProcess(Context context) {
        return isValidProcess(context);
    }

    /**
     * Whether the first-start consent dialog has been confirmed.
     */
    public static boolean check(Context context) {
        if (context == null) {
            return false;
        }
        return PreferenceUtil.isMiiFilingConfirmed(context, false);
    }

    /**
     * True when running in the main process, whose name equals the package name. When the process
     * name cannot be found it is taken as the main process.
     */
    public static boolean isValidProcess(Context context) {
        if (context == null) {
            return false;
        }
        String name = getProcessName(context);
        return TextUtils.isEmpty(name) || TextUtils.equals(name, context.getPackageName());
    }

    private static String getProcessName(Context context) {
        if (sProcessName != null) {
            return sProcessName;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                if (processes != null) {
                    int pid = Process.myPid();
                    for (ActivityManager.RunningAppProcessInfo info : processes) {
                        if (info != null && info.pid == pid) {
                            sProcessName = info.processName;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sProcessName;
    }
}
