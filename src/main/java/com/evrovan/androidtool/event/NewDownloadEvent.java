package com.evrovan.androidtool.event;

/** Posted when a new download is added. */
public class NewDownloadEvent {
}
