package com.evrovan.androidtool.notification.weather;

/** How the last weather request went and when it was made (0 before the first one). */
public class WeatherRequestState {

    private boolean lastReqRes;

    private long lastReqTime;

    public boolean isLastReqRes() {
        return lastReqRes;
    }

    public void setLastReqRes(boolean lastReqRes) {
        this.lastReqRes = lastReqRes;
    }

    public long getLastReqTime() {
        return lastReqTime;
    }

    public void setLastReqTime(long lastReqTime) {
        this.lastReqTime = lastReqTime;
    }
}
