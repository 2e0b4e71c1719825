// Stand-in for the GDT ad SDK: the data bound to an express ad view.
package com.qq.e.comm.pi;

/** What an express ad view shows: its pattern type and optional properties such as a video player. */
public interface AdData {
    /** Pattern type 2 is a video ad. */
    int getAdPatternType();

    /** The property of the given type, or null when the ad has none. */
    <T> T getProperty(Class<T> type);

    interface VideoPlayer {
        int getCurrentPosition();
    }
}
