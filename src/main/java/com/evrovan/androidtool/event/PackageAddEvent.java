package com.evrovan.androidtool.event;

/** Posted when a package is installed. */
public class PackageAddEvent {
    public String packageName;
    public int versionCode;

    public PackageAddEvent(String packageName, int versionCode) {
        this.packageName = packageName;
        this.versionCode = versionCode;
    }
}
