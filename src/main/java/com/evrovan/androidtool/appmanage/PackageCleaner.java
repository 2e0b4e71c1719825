package com.evrovan.androidtool.appmanage;

import android.content.Context;

import com.evrovan.androidtool.appfile.AppFileDao;

/**
 * Drops what the store recorded about a package once it has been removed.
 */
public class PackageCleaner {

    private final Context context;

    public PackageCleaner(Context context) {
        this.context = context;
    }

    public void clean(String packageName) {
        if (packageName == null) {
            return;
        }
        try {
            AppFileDao.getInstance(context).deleteByPackage(packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
