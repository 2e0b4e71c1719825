package com.evrovan.androidtool.device;

/**
 * Whether the main screen was opened from the device activation entry and is still up.
 */
public class DeviceActivationManager {

    private static DeviceActivationManager sInstance;

    private volatile boolean active;

    private DeviceActivationManager() {
    }

    public static synchronized DeviceActivationManager getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceActivationManager();
        }
        return sInstance;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
