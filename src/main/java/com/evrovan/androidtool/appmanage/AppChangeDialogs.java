package com.evrovan.androidtool.appmanage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.model.AppEntry;

/**
 * Dialogs for an app whose installed copy cannot simply be replaced by the downloaded one.
 */
public class AppChangeDialogs {

    /**
     * Offers to remove the installed copy first, so the downloaded file can be installed after.
     */
    public static Dialog create(final Activity activity, final DownloadManager.DownloadTask task, final AppEntry entry) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.m_soft_change_title)
                .setMessage(R.string.m_soft_change_message)
                .setPositiveButton(R.string.m_soft_change_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + entry.packagename));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.m_setup_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
