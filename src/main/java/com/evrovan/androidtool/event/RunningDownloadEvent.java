package com.evrovan.androidtool.event;

/** Carries the number of running downloads. */
public class RunningDownloadEvent {
    public int runningDownload;

    public RunningDownloadEvent(int runningDownload) {
        this.runningDownload = runningDownload;
    }
}
