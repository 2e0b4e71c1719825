package com.evrovan.androidtool.clean;

/** A running app found by the scan; cleaning it kills its process. */
public class ProcessInfo {

    public String name;

    public final String packageName;

    public boolean checked = true;

    private final long size;

    public ProcessInfo(String name, String packageName, long size) {
        this.name = name;
        this.packageName = packageName;
        this.size = size;
    }

    public long getSize() {
        return size;
    }
}
