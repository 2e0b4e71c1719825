package com.evrovan.androidtool.downloads;

/** Anything the download manager can fetch: an app, an app bean or a file pushed from a PC. */
public abstract class DownloadEntry {

    public static final String MIME_APK = "application/vnd.android.package-archive";

    public abstract long getId();

    public abstract String getUrl();

    public abstract String getName();

    public abstract String getPname();

    public abstract String getType();
}
