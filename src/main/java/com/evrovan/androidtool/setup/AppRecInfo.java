package com.evrovan.androidtool.setup;

/** A finished install that the post-install recommendation page is opened for. */
public class AppRecInfo {

    public String pkgName;

    public String name;

    public long appId;

    public AppRecInfo(String pkgName, String name, long appId) {
        this.pkgName = pkgName;
        this.name = name;
        this.appId = appId;
    }
}
