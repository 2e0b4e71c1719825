package com.evrovan.androidtool.downloads;

/**
 * Asks for something to be loaded from a downloaded file, keyed by T.
 */
public interface DownloadCallback<T> {

    void load(T key, String path);
}
