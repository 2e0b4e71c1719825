package com.evrovan.androidtool.downloads.external;

import android.content.ContentValues;

/**
 * Callback for a download started from outside the store's own lists.
 */
public abstract class DownloadCallback {

    public abstract void onValuesChanged(ContentValues values);

    public abstract void onDownloadComplete(String path);
}
