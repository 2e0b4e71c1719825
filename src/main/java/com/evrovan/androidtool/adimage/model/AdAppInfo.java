package com.evrovan.androidtool.adimage.model;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evrovan.androidtool.interfaces.NonProguard;
import com.google.gson.annotations.SerializedName;

/** The app an ad promotes. */
public class AdAppInfo implements NonProguard {

    @SerializedName("pkgName")
    public String pkgName;

    @SerializedName("icon")
    public String icon;

    @SerializedName("size")
    public long size;

    @SerializedName("deepLink")
    public String deepLink;

    public Intent getDeepLinkIntent() {
        if (TextUtils.isEmpty(deepLink)) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        if (!TextUtils.isEmpty(pkgName)) {
            intent.setPackage(pkgName);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
