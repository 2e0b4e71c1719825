package com.evrovan.androidtool.model;

import android.net.Uri;
import android.text.TextUtils;

import com.evrovan.androidtool.downloads.DownloadEntry;

/** A download pushed from the PC client. */
public class PcDownloadEntry extends DownloadEntry {

    public long uniqueID;

    public String type;

    public String subtype;

    public String name;

    public String url;

    public String iconurl;

    public String packageName;

    public String apkVersion;

    public int VerCode;

    public String refer;

    public void postParse() {
        if (type != null) {
            type = type.trim();
        }
        if (subtype != null) {
            subtype = subtype.trim();
        }
        if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(url)) {
            name = Uri.parse(url).getLastPathSegment();
        }
    }

    @Override
    public long getId() {
        return uniqueID;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPname() {
        return packageName;
    }

    @Override
    public String getType() {
        return "app".equalsIgnoreCase(type) ? MIME_APK : type;
    }
}
