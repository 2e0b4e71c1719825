package com.evrovan.androidtool.event;

/** Posted when a package is uninstalled. */
public class PackageRemoveEvent {
    public String packageName;
    public int versionCode;

    public PackageRemoveEvent(String packageName, int versionCode) {
        this.packageName = packageName;
        this.versionCode = versionCode;
    }
}
