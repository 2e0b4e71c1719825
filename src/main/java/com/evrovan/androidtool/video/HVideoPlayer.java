package com.evrovan.androidtool.video;

/** Tracks the one list video that is playing, so screens can pause or release it. */
public class HVideoPlayer {

    private static HVideoPlayerNative sCurrent;

    static synchronized void setCurrent(HVideoPlayerNative player) {
        if (sCurrent != null && sCurrent != player) {
            sCurrent.release();
        }
        sCurrent = player;
    }

    static synchronized void clearCurrent(HVideoPlayerNative player) {
        if (sCurrent == player) {
            sCurrent = null;
        }
    }

    public static synchronized void pause() {
        if (sCurrent != null) {
            sCurrent.pause();
        }
    }

    public static synchronized boolean isFullScreen() {
        return sCurrent != null && sCurrent.isFullScreen();
    }

    /** Leaves full screen if the playing video is in it; returns whether the back press was used. */
    public static synchronized boolean backPress() {
        if (sCurrent != null && sCurrent.isFullScreen()) {
            sCurrent.exitFullScreen();
            return true;
        }
        return false;
    }

    public static void stop() {
        releaseAllVideos();
    }

    public static void stopAll() {
        releaseAllVideos();
    }

    public static synchronized void releaseAllVideos() {
        HVideoPlayerNative current = sCurrent;
        sCurrent = null;
        if (current != null) {
            current.release();
        }
    }
}
