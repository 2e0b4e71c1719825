package com.evrovan.androidtool.shortcut;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.clean.CleanSizeFormatter;
import com.evrovan.androidtool.util.PackageInfoUtils;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Speeds games up by ending the background processes of other user apps and reports the memory freed. */
public class GameBoxSpeedup {

    private final Context context;

    public GameBoxSpeedup(Activity activity) {
        this.context = activity != null ? activity.getApplicationContext() : MobileTools.getInstance();
    }

    /** True when this app may not end other apps' background processes. */
    public static boolean isDisabled() {
        Context context = MobileTools.getInstance();
        return context == null || context.checkCallingOrSelfPermission(Manifest.permission.KILL_BACKGROUND_PROCESSES)
                != PackageManager.PERMISSION_GRANTED;
    }

    public void speedup(final int from) {
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
                long before = availMemory();
                List<PackageInfo> packages = PackageInfoUtils.getInstalledPackages(context, context.getPackageManager(), 0);
                if (packages != null) {
                    for (PackageInfo info : packages) {
                        if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                            CleanSizeFormatter.killProcess(context, info.packageName);
                        }
                    }
                }
                return Math.max(0, availMemory() - before);
            }

            @Override
            protected void onPostExecute(Long freed) {
                Utils.showToast(context, "加速完成，释放内存" + CleanSizeFormatter.formatText(context, freed), Toast.LENGTH_SHORT);
                Map<String, String> extra = new HashMap<String, String>();
                extra.put("from", String.valueOf(from));
                extra.put("size", String.valueOf(freed));
                PingbackSender.send("gamesc_speed_up_done", extra);
            }
        }.execute();
    }

    private long availMemory() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }
}
