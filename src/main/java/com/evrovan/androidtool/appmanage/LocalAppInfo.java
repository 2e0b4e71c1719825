package com.evrovan.androidtool.appmanage;

/**
 * Package facts read from an apk file.
 */
public class LocalAppInfo {
    public String packageName;
    public int versionCode;
    public String versionName;
    public String appName;
}
