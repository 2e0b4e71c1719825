package com.evrovan.androidtool.clean;

/** Remembers a finished clean for a few minutes, so entry points show the report instead of scanning again. */
public class CleanStateManager {

    private static final long CLEANED_VALID_TIME = 3 * 60 * 1000L;

    private static CleanStateManager sInstance;

    private long mCleanedTime;

    public static synchronized CleanStateManager getInstance() {
        if (sInstance == null) {
            sInstance = new CleanStateManager();
        }
        return sInstance;
    }

    public synchronized void setCleaned(boolean cleaned) {
        mCleanedTime = cleaned ? System.currentTimeMillis() : 0;
    }

    public synchronized boolean isCleaned() {
        return mCleanedTime > 0 && System.currentTimeMillis() - mCleanedTime < CLEANED_VALID_TIME;
    }

    public boolean shouldShowReport() {
        return isCleaned();
    }
}
