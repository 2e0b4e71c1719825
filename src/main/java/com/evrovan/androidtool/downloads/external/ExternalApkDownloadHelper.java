/*
 * Finishes an externally sourced APK download. It reads the downloaded file's package metadata
 * into the AppEntry and stores that entry through DownloadManager. When the entry asks for it, it
 * sends the URL and package details to the upload endpoint. It then hands the file to SetupHelper
 * for installation unless the package status check returns 100. Progress values passed to
 * onValuesChanged are ignored.
 */
package com.evrovan.androidtool.downloads.external;

import android.content.ContentValues;
import android.text.TextUtils;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.appmanage.LocalAppInfo;
import com.evrovan.androidtool.appmanage.LocalAppScanner;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.SetupHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ExternalApkDownloadHelper extends DownloadCallback {
    AppEntry entry;

    public ExternalApkDownloadHelper(AppEntry entry){
        this.entry = entry;
    }
    @Override
    public void onValuesChanged(ContentValues values) {

    }

    @Override
    public void onDownloadComplete(String path) {
        // When parsing yields null, the entry keeps its earlier fields, but the upload and install
        // steps below still run.
        LocalAppInfo info = LocalAppScanner.parseApkFile(MobileTools.getInstance(), path);
        if (info != null) {
            if (!TextUtils.isEmpty(info.packageName)) {
                entry.packagename = info.packageName;
            }
            // The version code is copied unconditionally, while the string fields below are only
            // replaced when the parsed value is non-empty.
            entry.versioncode = info.versionCode;
            if (!TextUtils.isEmpty(info.appName)) {
                entry.name = info.appName;
            }
            if (!TextUtils.isEmpty(info.versionName)) {
                entry.version = info.versionName;
            }
            DownloadManager.getInstance().updateEntry(entry);
        }

        if (entry.isNeedUploadInfo()) {
            StringBuilder sb = new StringBuilder(AppConstants.URL_UPLOAD_APK_INFO);
            try {
                sb.append("&url=" + URLEncoder.encode(entry.downloadurl, "UTF-8"));
                // String.valueOf turns a null package name or version into the text "null", so
                // encode always receives a string.
                sb.append("&pname=" + URLEncoder.encode(String.valueOf(entry.packagename), "UTF-8")).append("&pvc=" + entry.versioncode).append("&pvn=" + URLEncoder.encode(String.valueOf(entry.version), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The request is sent even if encoding failed part way, carrying only the parameters
            // appended before the exception.
            NetworkRequest.get(sb.toString(),null,null);
        }

        LogUtil.d("PINGBACKTEST","-------------ExternalApkDownloadHelper.onDownloadComplete()----------");

        // Installation is skipped only when the package status is 100 (this version or a newer one is installed).
        if(LocalPackageManager.getInstance().queryPackageStatus(entry) != 100)
            SetupHelper.getInstance().installApk(entry, path,true,1);
    }
}
