package com.evrovan.androidtool.clean;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Debug;
import android.os.Environment;

import com.evrovan.androidtool.file.FileInfo;

import java.io.File;
import java.util.List;
import java.util.Locale;

/** Scans processes, caches/leftover folders and shared storage (APKs, junk files) in the background, reporting each find to a ScanCallback. */
public class OneKeyCleanTask extends AsyncTask<Integer, Void, Void> {

    /** File types reported with onFileCallBack. */
    public static final int FILE_TYPE_TEMP = 0;
    public static final int FILE_TYPE_THUMBNAIL = 1;

    private static final int MAX_DEPTH = 6;

    private final Context mContext;
    private final ScanCallback mCallback;
    private volatile boolean mCancelled;

    public OneKeyCleanTask(Context context, ScanCallback callback) {
        mContext = context.getApplicationContext();
        mCallback = callback;
    }

    public void cancelTask() {
        mCancelled = true;
        cancel(false);
    }

    @Override
    protected Void doInBackground(Integer... params) {
        scanProcesses();
        if (mCancelled) {
            return null;
        }
        scanCaches();
        if (mCancelled) {
            return null;
        }
        scanFiles();
        return null;
    }

    private void scanProcesses() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = mContext.getPackageManager();
        List<ActivityManager.RunningAppProcessInfo> processes = null;
        try {
            processes = am == null ? null : am.getRunningAppProcesses();
        } catch (Exception e) {
        }
        if (processes != null) {
            int total = processes.size();
            for (int i = 0; i < total && !mCancelled; i++) {
                ActivityManager.RunningAppProcessInfo process = processes.get(i);
                if (process.pkgList == null || process.pkgList.length == 0) {
                    continue;
                }
                String pkg = process.pkgList[0];
                if (pkg.equals(mContext.getPackageName())) {
                    continue;
                }
                try {
                    ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                    if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        continue;
                    }
                    long memory = 0;
                    Debug.MemoryInfo[] memoryInfos = am.getProcessMemoryInfo(new int[]{process.pid});
                    if (memoryInfos != null && memoryInfos.length > 0 && memoryInfos[0] != null) {
                        memory = memoryInfos[0].getTotalPss() * 1024L;
                    }
                    String label = String.valueOf(pm.getApplicationLabel(info));
                    mCallback.onProcessScanningProgressUpdate(i * 100 / total, label);
                    mCallback.onProcessCallBack(new ProcessInfo(label, pkg, memory));
                } catch (Exception e) {
                }
            }
        }
        if (!mCancelled) {
            mCallback.onProcessScanningProgressUpdate(100, "");
            mCallback.onProcessScanFinished();
        }
    }

    private void scanCaches() {
        PackageManager pm = mContext.getPackageManager();
        long ownSize = sizeOf(mContext.getCacheDir()) + sizeOf(mContext.getExternalCacheDir());
        if (ownSize > 0) {
            String label = String.valueOf(mContext.getApplicationInfo().loadLabel(pm));
            mCallback.onCacheCallBack(new CacheInfo(CacheInfo.TYPE_OWN_CACHE, label, mContext.getPackageName(),
                    mContext.getCacheDir().getAbsolutePath(), ownSize));
        }
        File dataDir = new File(Environment.getExternalStorageDirectory(), "Android/data");
        File[] apps = dataDir.listFiles();
        if (apps != null) {
            for (int i = 0; i < apps.length && !mCancelled; i++) {
                File app = apps[i];
                String pkg = app.getName();
                if (!app.isDirectory() || pkg.equals(mContext.getPackageName())) {
                    continue;
                }
                mCallback.onCacheScanningProgressUpdate(i * 100 / apps.length, app.getAbsolutePath());
                String label = installedLabel(pm, pkg);
                if (label != null) {
                    File cache = new File(app, "cache");
                    long size = sizeOf(cache);
                    if (size > 0) {
                        mCallback.onCacheCallBack(new CacheInfo(CacheInfo.TYPE_APP_CACHE, label, pkg,
                                cache.getAbsolutePath(), size));
                    }
                } else {
                    long size = sizeOf(app);
                    if (size > 0) {
                        mCallback.onCacheCallBack(new CacheInfo(CacheInfo.TYPE_RESIDUAL, pkg, pkg,
                                app.getAbsolutePath(), size));
                    }
                }
            }
        }
        if (!mCancelled) {
            mCallback.onCacheScanningProgressUpdate(100, "");
            mCallback.onCacheScanFinished();
        }
    }

    private void scanFiles() {
        File root = Environment.getExternalStorageDirectory();
        File[] tops = root == null ? null : root.listFiles();
        if (tops != null) {
            for (int i = 0; i < tops.length && !mCancelled; i++) {
                File top = tops[i];
                if (top.getName().equals("Android")) {
                    continue;
                }
                mCallback.onFileScanningProgressUpdate(i * 100 / tops.length, top.getAbsolutePath());
                walk(top, 1, false);
            }
        }
        if (!mCancelled) {
            mCallback.onFileScanningProgressUpdate(100, "");
            mCallback.onFileScanFinished();
        }
    }

    private void walk(File file, int depth, boolean inThumbnails) {
        if (mCancelled) {
            return;
        }
        if (file.isDirectory()) {
            if (depth > MAX_DEPTH) {
                return;
            }
            String name = file.getName();
            boolean thumbnails = inThumbnails || name.equalsIgnoreCase(".thumbnails");
            if (name.startsWith(".") && !thumbnails) {
                return;
            }
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    walk(child, depth + 1, thumbnails);
                }
            }
            return;
        }
        long size = file.length();
        if (size <= 0) {
            return;
        }
        String name = file.getName();
        String lower = name.toLowerCase(Locale.US);
        if (lower.endsWith(".apk")) {
            reportApk(file);
        } else if (inThumbnails) {
            mCallback.onFileCallBack(new FileInfo(name, file.getAbsolutePath(), size), FILE_TYPE_THUMBNAIL);
        } else if (lower.endsWith(".log") || lower.endsWith(".tmp") || lower.endsWith(".temp")) {
            mCallback.onFileCallBack(new FileInfo(name, file.getAbsolutePath(), size), FILE_TYPE_TEMP);
        }
    }

    private void reportApk(File file) {
        PackageManager pm = mContext.getPackageManager();
        String path = file.getAbsolutePath();
        AccountInfo apk;
        PackageInfo info = null;
        try {
            info = pm.getPackageArchiveInfo(path, 0);
        } catch (Exception e) {
        }
        if (info != null && info.applicationInfo != null) {
            info.applicationInfo.sourceDir = path;
            info.applicationInfo.publicSourceDir = path;
            String label = String.valueOf(info.applicationInfo.loadLabel(pm));
            apk = new AccountInfo(label, info.packageName, path, file.length());
            apk.versionName = info.versionName;
            apk.versionCode = info.versionCode;
        } else {
            apk = new AccountInfo(file.getName(), null, path, file.length());
        }
        mCallback.onApkInfoCallBack(apk);
    }

    private static String installedLabel(PackageManager pm, String pkg) {
        try {
            return String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)));
        } catch (Exception e) {
            return null;
        }
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
