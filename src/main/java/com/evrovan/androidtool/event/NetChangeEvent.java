package com.evrovan.androidtool.event;

/** Posted when connectivity changes. */
public class NetChangeEvent {
    public boolean isConnected;

    public NetChangeEvent(boolean isConnected) {
        this.isConnected = isConnected;
    }
}
