package com.evrovan.androidtool.downloads;

/**
 * Per-entry download callbacks, delivered by DownloadManager on the main thread.
 */
public interface DownloadListener {

    void onReady();

    void onStart();

    void onPause();

    void onResume();

    void onProgress(long total, long current);

    void onComplete(String path);

    void onError(Exception e);

    void onCancel();
}
