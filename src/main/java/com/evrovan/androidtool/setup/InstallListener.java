package com.evrovan.androidtool.setup;

/** Told when SetupRecorder has recorded newly installed apps. */
public interface InstallListener {

    void onInstallfinish();
}
