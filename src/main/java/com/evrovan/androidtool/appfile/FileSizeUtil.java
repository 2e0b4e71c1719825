package com.evrovan.androidtool.appfile;

import java.io.File;

/**
 * Sizes and deletion of files and whole folders.
 */
public class FileSizeUtil {

    /**
     * Bytes taken by the file, or by everything under the folder.
     */
    public static long getSize(File file) {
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
                size += getSize(child);
            }
        }
        return size;
    }

    /**
     * Deletes the file, or the folder with everything in it. Returns the bytes freed.
     */
    public static long deleteFile(String path) {
        if (path == null) {
            return 0;
        }
        return delete(new File(path));
    }

    /**
     * Deletes what the removed app left behind (its folder, or the single file when there is no
     * folder) and records the bytes freed in trashSize.
     */
    public static void clearTrash(AppFileInfo info) {
        if (info == null) {
            return;
        }
        String path = info.packagePath != null ? info.packagePath : info.filePath;
        info.trashSize = deleteFile(path);
    }

    private static long delete(File file) {
        if (!file.exists()) {
            return 0;
        }
        long freed = 0;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    freed += delete(child);
                }
            }
        } else {
            freed = file.length();
        }
        if (!file.delete()) {
            return file.isFile() ? 0 : freed;
        }
        return freed;
    }
}
