// Stand-in for the sign-in UI library: its log switch.
package com.evrovan.plus.util;

/** Log level of the library; the stand-in logs nothing itself. */
public final class LogUtils {
    private static int level;

    private LogUtils() {
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }
}
