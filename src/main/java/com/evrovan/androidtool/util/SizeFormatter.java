package com.evrovan.androidtool.util;

import android.content.Context;
import android.text.format.Formatter;

/** Short file size text, in the device's locale. */
public class SizeFormatter {

    public static String formatSize(Context context, long size) {
        return Formatter.formatShortFileSize(context, Math.max(size, 0));
    }
}
