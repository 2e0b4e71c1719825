package com.evrovan.androidtool.clean;

import com.evrovan.androidtool.file.FileInfo;

/** Receives the findings and progress of OneKeyCleanTask; called on the scan thread. */
public interface ScanCallback {

    void onCacheScanningProgressUpdate(int percent, String detail);

    void onFileScanningProgressUpdate(int percent, String detail);

    void onProcessScanningProgressUpdate(int percent, String detail);

    void onApkInfoCallBack(AccountInfo accountInfo);

    void onCacheCallBack(CacheInfo cacheInfo);

    void onFileCallBack(FileInfo fileInfo, int type);

    void onProcessCallBack(ProcessInfo processInfo);

    void onCacheScanFinished();

    void onFileScanFinished();

    void onProcessScanFinished();
}
