package com.evrovan.androidtool.event;

/** Adapter position of the video row. */
public class VideoPosEvent {
    public int position;

    public VideoPosEvent(int position) {
        this.position = position;
    }
}
