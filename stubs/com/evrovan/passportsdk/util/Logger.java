// Stand-in for the passport sign-in SDK: its log switch.
package com.evrovan.passportsdk.util;

/** Log level of the SDK; the stand-in logs nothing itself. */
public final class Logger {
    private static int logLevel;

    private Logger() {
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }
}
