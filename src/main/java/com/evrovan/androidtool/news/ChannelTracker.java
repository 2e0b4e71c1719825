package com.evrovan.androidtool.news;

/** Remembers which news channel is selected, by its index among the user's channels. */
public class ChannelTracker {

    private static ChannelTracker sInstance;

    private int channelIndex;

    public static synchronized ChannelTracker getInstance() {
        if (sInstance == null) {
            sInstance = new ChannelTracker();
        }
        return sInstance;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public void setChannelIndex(int channelIndex) {
        this.channelIndex = channelIndex;
    }
}
