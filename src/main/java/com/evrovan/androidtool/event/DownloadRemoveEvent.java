package com.evrovan.androidtool.event;

/** Posted when a download has been removed. */
public class DownloadRemoveEvent {
}
