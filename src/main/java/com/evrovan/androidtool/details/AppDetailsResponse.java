package com.evrovan.androidtool.details;

/** Answer of the app detail request; data is null for an unknown app. */
public class AppDetailsResponse {

    public AppDetailItem data;
}
