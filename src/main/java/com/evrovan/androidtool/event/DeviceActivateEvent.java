package com.evrovan.androidtool.event;

/** Posted when device admin has been activated. */
public class DeviceActivateEvent {
}
