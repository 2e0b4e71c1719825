package com.evrovan.androidtool.interfaces;

/** Told after a state button has handled a tap. */
public interface MessageHandleListener {
    void onMessageHandle();
}
