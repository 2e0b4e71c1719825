/*
 * Installs a process-wide handler for uncaught exceptions that writes a crash report into a zip
 * archive in the crash log directory, then clears some cached state and kills the process. install
 * creates the handler, whose constructor saves the previous default handler and registers itself.
 * On a crash, handleCrash checks the throwable and storage state, gathers build and package fields
 * through collectDeviceInfo, and passes them with the flattened stack trace to saveCrashLog. If no
 * log is saved and a previous handler exists, the crash goes to that handler instead.
 */
package com.evrovan.androidtool;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;

import com.evrovan.androidtool.util.Constants;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.StorageDirs;
import com.evrovan.androidtool.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 用于崩溃日志收集
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    /**
     * Default handler in place before this one registered; it may be null, and then the process is
     * ended here even when no log was written.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * No reference is kept; registering with Thread in the constructor keeps the instance
     * reachable.
     */
    public static void install(Context context) {
        new CrashHandler(context);
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        // The cleanup-and-kill path runs when a log was saved or when there is no earlier handler
        // to delegate to.
        if (handleCrash(ex) || (defaultHandler == null)) {
            // 清除热词缓存文件和弹窗偏好后结束进程
            new File(StorageDirs.getCacheDir(), "hotword.txt").delete();
            new File(StorageDirs.getCacheDir(), "s_hotword.txt").delete();
            // commit writes synchronously, so the cleared preferences are stored before the
            // process is killed on the next line.
            PreferenceUtil.getDialogPreferences(context).edit().clear().commit();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } else {
            defaultHandler.uncaughtException(t, ex);
        }
    }

    /**
     * Returns true only when a report was written; a null throwable, storage that is not mounted
     * writable, or an IOException while writing each give false.
     */
    private boolean handleCrash(Throwable ex) {
        if (ex == null) {
            return false;
        } else if (!isExternalStorageMounted()) {
            return false;
        } else {
            try {
                Map<String, String> info = collectDeviceInfo();
                saveCrashLog(info, ex);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * The report is text: a "#" line, a "#"-prefixed GMT time line, one key=value line per info
     * entry, then STACK_TRACE=. It goes into a single entry named crashlog.rc inside a zip named
     * after the current milliseconds, and that zip name is returned.
     */
    private String saveCrashLog(Map<String, String> info, Throwable ex) throws IOException {
        StringBuffer sb = new StringBuffer();
        sb.append("#").append("\n");
        long now = System.currentTimeMillis();
        String crashTime = Utils.toGMT(new Date(now));
        sb.append("#").append(crashTime).append("\n");

        for (Map.Entry<String, String> entry : info.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key).append("=").append(value).append("\n");
        }

        sb.append("STACK_TRACE").append("=").append(getStackTrace(ex, true));
        String findname = now + ".zip";
        String filename = "crashlog.rc";
        File dir = new File(Constants.CRASH_LOG_DIR);
        FileOutputStream fos = null;
        ZipEntry entry = null;
        ZipOutputStream zt = null;
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String path = dir + "/" + findname;
            fos = new FileOutputStream(path);
            entry = new ZipEntry(filename);
            zt = new ZipOutputStream(fos);
            zt.putNextEntry(entry);
            zt.write(sb.toString().getBytes());
            zt.closeEntry();
            // Asks the media scanner to index the new file.
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        } finally {
            if (zt != null) {
                // finish writes the zip's closing records before the stream and its underlying
                // file stream are closed.
                zt.finish();
                zt.close();
            }
        }
        return findname;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private Map<String, String> collectDeviceInfo() {
        // LinkedHashMap keeps insertion order, so the log lists fields in the order they are put
        // here.
        Map<String, String> infos = new LinkedHashMap<String, String>();
        infos.put("MODEL", Build.MODEL);
        infos.put("SDK_INT", String.valueOf(Build.VERSION.SDK_INT));
        infos.put("UID", Build.SERIAL);

        PackageManager pm = context.getPackageManager();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        Date date = new Date();
        try {
            PackageInfo info = pm.getPackageInfo(this.context.getPackageName(), 0);
            infos.put("app_package_name", info.packageName);
            infos.put("VERSION_CODE", String.valueOf(info.versionCode));
            infos.put("VERSION_NAME", info.versionName);
            date.setTime(info.firstInstallTime);
            infos.put("app_first_install_time", formatter.format(date));
            date.setTime(info.lastUpdateTime);
            infos.put("app_last_update_time", formatter.format(date));
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return infos;
    }

    /**
     * Prints the throwable and then each cause in turn. With newLine true, every newline followed
     * by a tab becomes the literal text \n\t, so frame lines are joined onto the line before them.
     */
    private String getStackTrace(Throwable t, boolean newLine) throws IOException {
        String trace = "";
        StringWriter sw = null;
        PrintWriter pw = null;
        try {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            while (t != null) {
                t.printStackTrace(pw);
                t = t.getCause();
            }
            trace = sw.toString().trim();
            if (newLine) {
                trace = trace.replace("\n\t", "\\n\\t");
            }
        } finally {
            if (sw != null) {
                sw.close();
            }
            if (pw != null) {
                pw.close();
            }
        }
        return trace;
    }


    /**
     * Only MEDIA_MOUNTED passes; a read-only mount is readable but fails the writable check.
     */
    private boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        boolean mMountedReadable = Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
        boolean mMountedWriteable = Environment.MEDIA_MOUNTED.equals(state);
        // Can read AND write?
        return mMountedReadable && mMountedWriteable;
    }
}
