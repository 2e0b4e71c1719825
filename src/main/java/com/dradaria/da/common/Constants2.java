package com.dradaria.da.common;

/** Shared constants of the points tracker. */
public class Constants2 {
    public static final String LOG_TAG = "PointTracker";
}
