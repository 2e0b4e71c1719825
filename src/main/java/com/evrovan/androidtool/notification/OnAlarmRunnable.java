package com.evrovan.androidtool.notification;

/** Work run each time the notification alarm goes off. */
public interface OnAlarmRunnable {

    void onAlarmRun();
}
