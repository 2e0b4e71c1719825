package com.evrovan.androidtool.util;

/** Endpoints of the update check and the splash screen, built from AppConstants' base URL. */
public class RequestUrlTable {

    public static final String URL_UPDATE_NOTIFY = AppConstants.BASE + "update/notify?";
    public static final String URL_LOAD_SCREEN = AppConstants.BASE + "load/screen?";
}
