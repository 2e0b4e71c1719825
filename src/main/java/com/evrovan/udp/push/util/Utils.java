package com.evrovan.udp.push.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.evrovan.udp.push.PushService;

import java.util.ArrayList;
import java.util.List;

/** Helpers for choosing which app's push service runs. */
public class Utils {

    private static Handler sMainHandler;

    public static synchronized Handler mainThreadHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    /**
     * Splits push apps into old ones (first) and new ones that declare PushService and so can be
     * asked for their settings (second). Null when there is nothing to split.
     */
    public static Pair<List<ResolveInfo>, List<ResolveInfo>> splitOldAndNew(Context context,
            List<ResolveInfo> apps) {
        if (context == null || apps == null) {
            return null;
        }
        List<ResolveInfo> oldApps = new ArrayList<ResolveInfo>();
        List<ResolveInfo> newApps = new ArrayList<ResolveInfo>();
        PackageManager pm = context.getPackageManager();
        for (ResolveInfo app : apps) {
            if (app == null || app.activityInfo == null) {
                continue;
            }
            if (declaresPushService(pm, app.activityInfo.packageName)) {
                newApps.add(app);
            } else {
                oldApps.add(app);
            }
        }
        return new Pair<List<ResolveInfo>, List<ResolveInfo>>(oldApps, newApps);
    }

    private static boolean declaresPushService(PackageManager pm, String packageName) {
        try {
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SERVICES);
            if (info.services == null) {
                return false;
            }
            for (ServiceInfo service : info.services) {
                if (PushService.class.getName().equals(service.name)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /** Tie-break between two packages of equal priority: 1 when self wins, 2 when other wins. */
    public static int decideByPackageName(String self, String other) {
        if (other == null) {
            return 1;
        }
        if (self == null) {
            return 2;
        }
        return self.compareTo(other) <= 0 ? 1 : 2;
    }
}
