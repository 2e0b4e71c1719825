package com.evrovan.androidtool.video.utils;

/** App-wide player state; isExiting is set once the user confirms leaving the app. */
public class PlayerAppInfoManager {

    public static boolean isExiting = false;
}
