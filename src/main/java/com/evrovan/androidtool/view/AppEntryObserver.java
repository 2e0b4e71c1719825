package com.evrovan.androidtool.view;

import com.evrovan.androidtool.downloads.DownloadListener;
import com.evrovan.androidtool.downloads.DownloadObserver;
import com.evrovan.androidtool.model.AppEntry;

/**
 * Passes the download callbacks of one app on to a DownloadObserver, naming the app each time.
 */
public class AppEntryObserver implements DownloadListener {

    private final AppEntry entry;
    private final DownloadObserver observer;

    public AppEntryObserver(AppEntry entry, DownloadObserver observer) {
        this.entry = entry;
        this.observer = observer;
    }

    public AppEntry getAppEntry() {
        return entry;
    }

    @Override
    public void onReady() {
        observer.onDownloadContinue(entry);
    }

    @Override
    public void onStart() {
        observer.onDownloadStart(entry);
    }

    @Override
    public void onPause() {
        observer.onDownloadPause(entry);
    }

    @Override
    public void onResume() {
        observer.onDownloadResume(entry);
    }

    @Override
    public void onProgress(long total, long current) {
        observer.onDownloadProgress(entry, total, current);
    }

    @Override
    public void onComplete(String path) {
        observer.onDownloadSuccess(entry, path);
    }

    @Override
    public void onError(Exception e) {
        observer.onDownloadError(entry, e);
    }

    @Override
    public void onCancel() {
        observer.onDownloadCancel(entry);
    }
}
