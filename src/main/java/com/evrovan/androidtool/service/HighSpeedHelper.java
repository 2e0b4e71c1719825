package com.evrovan.androidtool.service;

import android.net.Uri;

/** Reads "highspeed" download links opened from a browser, e.g. ...://highspeed?url=..&pkg=..&size=.. */
public class HighSpeedHelper {

    /** The file size in bytes given by the link, or 0 when it is missing or not a number. */
    public static long getSize(Uri uri) {
        if (uri == null) {
            return 0;
        }
        try {
            String size = uri.getQueryParameter("size");
            return size == null ? 0 : Long.parseLong(size.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
