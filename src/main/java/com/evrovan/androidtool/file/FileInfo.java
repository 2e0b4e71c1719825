package com.evrovan.androidtool.file;

/** A junk file found by the scan (logs, temp files, thumbnails). */
public class FileInfo {

    public String name;
    public String path;
    public long size;
    public boolean checked = true;

    public FileInfo(String name, String path, long size) {
        this.name = name;
        this.path = path;
        this.size = size;
    }
}
