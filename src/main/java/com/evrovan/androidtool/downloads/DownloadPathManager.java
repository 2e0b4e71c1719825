package com.evrovan.androidtool.downloads;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.evrovan.androidtool.util.StorageUtil;

import java.io.File;

/**
 * Where downloads are stored: the "AppDownload" folder on external storage when it is mounted,
 * otherwise (or when it cannot be written) the app's own storage.
 */
public class DownloadPathManager {

    public static final String DOWNLOAD_FOLDER = "AppDownload";

    private static DownloadPathManager sInstance;

    private final Context context;

    private DownloadPathManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DownloadPathManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadPathManager(context);
        }
        return sInstance;
    }

    /**
     * The storage root the download folder lives in.
     */
    public String getDownloadPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String path = StorageUtil.getExternalStoragePath();
            if (!TextUtils.isEmpty(path)) {
                return path;
            }
        }
        return getPrivateRoot().getAbsolutePath();
    }

    /**
     * The folder for one kind of download, e.g. "apk", created if needed. Falls back to the app's
     * own storage when the shared folder cannot be created.
     */
    public File getDownloadDir(String kind) {
        File dir = new File(new File(getDownloadPath(), DOWNLOAD_FOLDER), kind);
        if ((dir.isDirectory() || dir.mkdirs()) && dir.canWrite()) {
            return dir;
        }
        dir = new File(new File(getPrivateRoot(), DOWNLOAD_FOLDER), kind);
        dir.mkdirs();
        return dir;
    }

    private File getPrivateRoot() {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return root;
    }
}
