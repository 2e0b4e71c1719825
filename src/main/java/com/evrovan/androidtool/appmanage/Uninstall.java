/*
 * Singleton that builds an uninstall page URL and keeps a process id in proc_id.dat so that a
 * later run can kill the process recorded earlier. The constructor sets up a main-looper handler:
 * MSG_CHECK calls the onKill hook, and MSG_TIMEOUT, posted once eight seconds after construction,
 * sets timedOut. saveProcessId works on a new thread and calls killProcess, then onPreKill, then
 * writes the current processId.
 */
package com.evrovan.androidtool.appmanage;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.classic.pingback.PBManager;
import com.evrovan.androidtool.util.PathUtil;
import com.evrovan.androidtool.util.StorageUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;

public class Uninstall {

    private static Uninstall instance;

    public static final String PROCESS_FILE_PATH = "/data/data/com.mobiletool.appstore/files/process";
    public final static int MSG_CHECK = 1;
    public final static int MSG_TIMEOUT = 2;
    public final static boolean DEBUG = false;

    private final String uninstallUrl;
    /**
     * Stays -1 unless set elsewhere; saveProcessId writes it only when it is positive.
     */
    private int processId = -1;

    private Handler handler;
    private boolean timedOut = false;

    private static String TAG = "com_evrovan_androidtool_appmanage_uninstall.init";

    private Uninstall() {

        // Bound to the main looper, so both messages are handled on the main thread whichever
        // thread built the instance.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_CHECK) {
                    onKill();
                } else if (msg.what == MSG_TIMEOUT) {
                    timedOut = true;
                }
            }
        };

        // Sent only here, so the timeout is counted from the first getInstance call.
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 8000L);

        // The OS release and device model are URL-encoded in the platform charset, so a model
        // "Pixel 3" becomes "Pixel+3", and the pingback parameters are appended after them.
        StringBuilder buf = new StringBuilder();

        buf.append("http://mobile.market.example/android/uninstall.html");
        buf.append("?sdkVersion=").append(URLEncoder.encode(Build.VERSION.RELEASE));
        buf.append("&model=").append(URLEncoder.encode(Build.MODEL));

        buf.append("&").append(PBManager.getInstance().getRequestAppendStr());
        uninstallUrl = buf.toString();
    }

    /**
     * Takes a cache directory, a user agent and the uninstall URL, and returns an int.
     */
    native
    private int init(
            String cacheDir,
            String ua,
            String uninstallUrl
    );

    /**
     * The first call builds the instance, which also starts the eight-second timeout.
     */
    public static Uninstall getInstance() {
        if (instance == null) {
            instance = new Uninstall();
        }
        return instance;
    }


    /**
     * Runs on a new thread. It first kills the process recorded by the previous run, then writes
     * the processId field as decimal text to proc_id.dat when it holds a valid pid. Any failure is swallowed.
     */
    public void saveProcessId() {
        new Thread(new Runnable() {

            @Override
            public void run() {

                FileOutputStream out = null;
                try {
                    // The earlier pid is killed and its file deleted before the new id is written.
                    killProcess();
                    onPreKill();
                    File processId_file = new File(PathUtil.getRootDir(), "proc_id.dat");
                    if (!processId_file.exists()) {
                        processId_file.createNewFile();
                    }
                    // Opening the stream truncates the file, so a processId of zero or less leaves
                    // it empty.
                    out = new FileOutputStream(processId_file);
                    if (processId > 0) {
                        out.write(String.valueOf(processId).getBytes());
                    }
                } catch (Exception e) {
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                }
                Log.d(TAG, "result" + String.valueOf(processId));
            }
        }).start();
    }

    /**
     * The directory depends on the storage permission: app storage without it, external storage
     * with it. If the file's content is empty or not a number, NumberFormatException is caught and
     * the file is not deleted.
     */
    public  void killProcess() {
        String rootPath = "";
        if (PermissionChecker.checkSelfPermission(MobileTools.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            rootPath = StorageUtil.getAppStoragePath() + "/MobileTool";
        } else {
            rootPath = Environment.getExternalStorageDirectory() + "/MobileTool";
        }
        File processId_file = new File(rootPath, "proc_id.dat");
        if (processId_file.exists()) {
            InputStreamReader reader = null;
            BufferedReader bufferedReader = null;
            StringBuffer content = new StringBuffer();
            try {
                reader = new InputStreamReader(new FileInputStream(
                        processId_file));
                bufferedReader = new BufferedReader(reader);
                String line = null;
                // Lines are joined without separators, so "12" and "34" on two lines parse as
                // 1234.
                while ((line = bufferedReader.readLine()) != null) {
                    content.append(line);
                }

            } catch (IOException e) {
                Log.d(TAG, e.getMessage());
            } finally {

                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            try {
                Log.d(TAG, "proc_id:" + content.toString());
                // android.os.Process.killProcess can only end processes this app is allowed to
                // signal, such as those with the same uid.
                android.os.Process.killProcess(Integer.valueOf(content.toString().trim()));
                processId_file.delete();
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }

        }
    }

    /**
     * Empty hook, called in saveProcessId right after killProcess.
     */
    public void onPreKill() {
    }

    /**
     * Empty hook, called on the main thread when a MSG_CHECK message arrives.
     */
    public void onKill() {
    }

}
