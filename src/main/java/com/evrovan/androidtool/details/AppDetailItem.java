package com.evrovan.androidtool.details;

import java.util.List;

/** An app as the detail and install-recommendation endpoints describe it. */
public class AppDetailItem {

    public String id;

    public String name;

    public String packageName;

    public String iconUrl;

    public String size;

    public int downloadCount;

    public String description;

    public String downloadUrl;

    public String versionName;

    public int versionCode;

    public String adFlag;

    public List<String> trackUrls;
}
