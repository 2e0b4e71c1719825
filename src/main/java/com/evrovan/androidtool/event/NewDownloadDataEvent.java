package com.evrovan.androidtool.event;

import com.evrovan.androidtool.downloads.DownloadEntry;

/** Posted when a new item is queued for download. */
public class NewDownloadDataEvent {
    public DownloadEntry downloadData;

    public NewDownloadDataEvent(DownloadEntry downloadData) {
        this.downloadData = downloadData;
    }
}
