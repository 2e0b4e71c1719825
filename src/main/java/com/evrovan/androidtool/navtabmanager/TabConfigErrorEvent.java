package com.evrovan.androidtool.navtabmanager;

/** Posted when the tab config or its images could not be fetched. */
public class TabConfigErrorEvent {
}
