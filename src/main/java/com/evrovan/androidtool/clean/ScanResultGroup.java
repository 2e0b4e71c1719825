package com.evrovan.androidtool.clean;

import com.evrovan.androidtool.file.FileInfo;

import java.util.ArrayList;
import java.util.List;

/** One group of scan results: 0 processes, 1 caches, 2 files, 3 APKs. */
public class ScanResultGroup {

    public final int type;
    public boolean checked = true;
    public int count;
    public long size;
    public boolean scanFinished;
    public boolean allScanFinished;

    public final List<ProcessInfo> processes = new ArrayList<ProcessInfo>();
    public final List<CacheInfo> caches = new ArrayList<CacheInfo>();
    public final List<FileInfo> files = new ArrayList<FileInfo>();
    public final List<AccountInfo> apks = new ArrayList<AccountInfo>();

    public ScanResultGroup(int type) {
        this.type = type;
    }

    public void reset() {
        checked = true;
        count = 0;
        size = 0;
        scanFinished = false;
        allScanFinished = false;
        processes.clear();
        caches.clear();
        files.clear();
        apks.clear();
    }
}
