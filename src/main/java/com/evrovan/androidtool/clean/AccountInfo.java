package com.evrovan.androidtool.clean;

/** An apk file found by the junk scan. */
public class AccountInfo {

    public String name;

    public String packageName;

    public String versionName;

    public int versionCode;

    public boolean checked = true;

    private final String path;

    private final long size;

    public AccountInfo(String name, String packageName, String path, long size) {
        this.name = name;
        this.packageName = packageName;
        this.path = path;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }
}
