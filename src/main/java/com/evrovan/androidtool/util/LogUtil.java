package com.evrovan.androidtool.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Logcat wrapper; toFile also appends the line to a file under the app's log folder. */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    /** Logs the line and appends it, with a time stamp, to logs/fileName in the data dir. */
    public static synchronized void toFile(String tag, String msg, String fileName) {
        d(tag, msg);
        File dir = new File(StorageUtil.getDataDir(), "logs");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(new File(dir, fileName), true);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            writer.write(time + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.w(tag, "cannot write log file " + fileName, e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
