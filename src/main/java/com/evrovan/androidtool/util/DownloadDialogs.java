package com.evrovan.androidtool.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.evrovan.androidtool.downloads.DownloadListener;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.model.AppEntry;

/** Dialogs about downloads. */
public class DownloadDialogs {

    /** Tells the user the package is missing or damaged and offers to download it again. */
    public static void show(Context context, final AppEntry entry, final DownloadListener listener) {
        if (context == null || entry == null) {
            return;
        }
        String name = entry.name == null ? "" : entry.name;
        try {
            new AlertDialog.Builder(context)
                    .setTitle(name)
                    .setMessage("安装包已损坏或丢失，是否重新下载？")
                    .setPositiveButton("重新下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DownloadManager.getInstance().reDownload(entry, listener);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        } catch (RuntimeException e) {
            // No window to show a dialog in (not an activity context).
            Utils.showToast(context, name + "安装包已损坏或丢失，请重新下载");
        }
    }
}
