package com.evrovan.androidtool.util;

import android.content.Context;

import com.evrovan.androidtool.downloads.DownloadListener;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.model.AppEntry;

/** Used when a finished download cannot be installed: the package is downloaded again. */
public class AppInstallHelper {

    public static void install(Context context, AppEntry entry, DownloadListener listener) {
        if (entry == null) {
            return;
        }
        DownloadManager.getInstance().reDownload(entry, listener);
        Utils.showToast(context, "安装包丢失，正在为您重新下载");
    }
}
