package com.evrovan.androidtool.model;

/** An installed package as the local package manager records it. */
public class LocalPackageInfo {

    public String packageName;

    public String appName;

    public String versionName;

    public int versionCode;

    public int flags;
}
