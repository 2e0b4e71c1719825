package com.evrovan.androidtool.clean;

/** Cache or leftover data found by the junk scan. */
public class CacheInfo {

    public static final int TYPE_OWN_CACHE = 0;
    public static final int TYPE_APP_CACHE = 1;
    public static final int TYPE_RESIDUAL = 2;

    public String name;

    public String packageName;

    public boolean checked = true;

    private final int type;

    private final String path;

    private final long size;

    public CacheInfo(int type, String name, String packageName, String path, long size) {
        this.type = type;
        this.name = name;
        this.packageName = packageName;
        this.path = path;
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }
}
