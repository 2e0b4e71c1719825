package com.evrovan.androidtool.notification;

/** Outcome of an attempt to post a notification. */
public interface NotificationStatusListener {

    /** Nothing to show, or the user turned this notification off. */
    void onNotFitRequire();

    /** The data could not be loaded. */
    void onFail();
}
