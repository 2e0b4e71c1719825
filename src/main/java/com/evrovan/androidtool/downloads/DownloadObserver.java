package com.evrovan.androidtool.downloads;

import com.evrovan.androidtool.model.AppEntry;

/**
 * Download callbacks that carry the app they are about.
 */
public interface DownloadObserver {

    void onDownloadStart(AppEntry entry);

    void onDownloadResume(AppEntry entry);

    void onDownloadPause(AppEntry entry);

    void onDownloadContinue(AppEntry entry);

    void onDownloadProgress(AppEntry entry, long total, long soFar);

    void onDownloadSuccess(AppEntry entry, String path);

    void onDownloadError(AppEntry entry, Exception exception);

    void onDownloadCancel(AppEntry entry);
}
