package com.evrovan.androidtool.self;

/** Records whether the app runs as the main store or inside another host. */
public class SelfModeSetter {

    private static boolean sIsMain = true;

    public static void setIsMain(boolean isMain) {
        sIsMain = isMain;
    }

    public static boolean isMain() {
        return sIsMain;
    }
}
