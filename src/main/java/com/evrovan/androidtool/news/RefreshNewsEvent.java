package com.evrovan.androidtool.news;

/** Posted when the channel screen closes; changed tells the news list to reload its channels. */
public class RefreshNewsEvent {

    public final boolean changed;

    public RefreshNewsEvent(boolean changed) {
        this.changed = changed;
    }
}
