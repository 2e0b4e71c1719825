package com.evrovan.androidtool.event;

/** Progress of a local apk install: status 0 installing, 1 installed, 2 failed. */
public class ApkInstallEvent {
    public String mFileName;
    public int mStatus;

    public ApkInstallEvent(String fileName, int status) {
        mFileName = fileName;
        mStatus = status;
    }
}
