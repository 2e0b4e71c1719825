package com.evrovan.androidtool.util;

import java.io.File;

/** The app's own folder on shared storage. */
public class PathUtil {

    public static File getRootDir() {
        File dir = new File(StorageUtil.getAppStoragePath(), "MobileTool");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
