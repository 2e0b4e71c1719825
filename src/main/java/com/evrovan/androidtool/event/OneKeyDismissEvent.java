package com.evrovan.androidtool.event;

/** Posted when the one-key install UI closes (isClose) or is dismissed. */
public class OneKeyDismissEvent {
    public boolean isClose;

    public OneKeyDismissEvent(boolean isClose) {
        this.isClose = isClose;
    }
}
