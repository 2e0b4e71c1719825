package com.evrovan.androidtool.event;

/** Adapter position of the marquee card. */
public class DanmuPosEvent {
    public int position;

    public DanmuPosEvent(int position) {
        this.position = position;
    }
}
