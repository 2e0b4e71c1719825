package com.evrovan.androidtool.appmanage;

/**
 * Whether this build can apply incremental (diff) updates. It has no patcher, so it asks for full
 * downloads.
 */
public class Diff {

    public static boolean sCanDiff = false;
}
