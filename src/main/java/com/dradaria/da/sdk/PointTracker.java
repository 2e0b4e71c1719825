package com.dradaria.da.sdk;

import org.json.JSONObject;

/**
 * The Interface PointTracker.
 */
public interface PointTracker {

    /**
     * Track.
     *
     * @param eventName the event name
     * @param properties the properties
     */
    public void track(String eventName, JSONObject properties);

    /**
     * Release.
     */
    public void release();

}
