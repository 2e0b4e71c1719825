package com.evrovan.androidtool.event;

/** Posted when a package is being replaced by an update. */
public class PackageUpdateEvent {
    public String packageName;

    public PackageUpdateEvent(String packageName) {
        this.packageName = packageName;
    }
}
