package com.evrovan.androidtool.util;

import android.content.Context;

import java.util.Locale;

/** File sizes with two decimals: "512 B", "1.50 KB", "23.08 MB", "1.25 GB". */
public class FileSizeFormatter {

    public static String formatSizeWithPrecision(Context context, long size) {
        if (size < 1024) {
            return Math.max(size, 0) + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f %s", value, units[unit]);
    }
}
