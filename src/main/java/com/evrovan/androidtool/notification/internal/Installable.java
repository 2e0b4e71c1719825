package com.evrovan.androidtool.notification.internal;

/** An app package that can be installed, with the details shown for it. */
public interface Installable {

    String getPackageName();

    String getHintName();

    String getSignMd5();

    int getVersionCode();

    String getVersionName();

    String getAppSize();

    float getAppRank();

    int getAppDownloadCount();

    String getAppIconUrl();
}
