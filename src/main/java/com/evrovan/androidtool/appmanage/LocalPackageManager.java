package com.evrovan.androidtool.appmanage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.model.LocalPackageInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The installed packages, read from PackageManager on a background thread when first used.
 * ReadyEvent is posted once the first list is in.
 * <p>
 * Package status codes: 100 installed at the entry's version or newer, 101 installed at an older
 * version, 103 not installed.
 */
public class LocalPackageManager {

    public static final int STATUS_INSTALLED = 100;
    public static final int STATUS_UPDATE = 101;
    public static final int STATUS_NOT_INSTALLED = 103;

    /**
     * Posted on EventBus once the installed packages have been read.
     */
    public static class ReadyEvent {
    }

    private static volatile LocalPackageManager sInstance;

    /**
     * Number of installed apps with an update, as last reported by the server.
     */
    public int updateNumber;

    private final Map<String, LocalPackageInfo> packages = new HashMap<String, LocalPackageInfo>();
    private volatile boolean ready;
    private volatile boolean loading;

    private LocalPackageManager() {
    }

    public static LocalPackageManager getInstance() {
        if (sInstance == null) {
            synchronized (LocalPackageManager.class) {
                if (sInstance == null) {
                    sInstance = new LocalPackageManager();
                }
            }
        }
        if (!sInstance.loading) {
            sInstance.loadInBackground();
        }
        return sInstance;
    }

    /**
     * Starts the first read once the application context is there.
     */
    private synchronized void loadInBackground() {
        if (loading || MobileTools.getInstance() == null) {
            return;
        }
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                refreshAllPackage();
            }
        }, "LocalPackageManager").start();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * True for apps the user installed, including updated system apps.
     */
    public static boolean filterApp(int flags) {
        return (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                || (flags & ApplicationInfo.FLAG_SYSTEM) == 0;
    }

    /**
     * Reads every installed package again and returns them.
     */
    public ArrayList<LocalPackageInfo> refreshAllPackage() {
        Context context = MobileTools.getInstance();
        ArrayList<LocalPackageInfo> list = new ArrayList<LocalPackageInfo>();
        if (context == null) {
            return list;
        }
        List<PackageInfo> installed;
        try {
            installed = context.getPackageManager().getInstalledPackages(0);
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        }
        Map<String, LocalPackageInfo> map = new HashMap<String, LocalPackageInfo>();
        if (installed != null) {
            for (PackageInfo pi : installed) {
                LocalPackageInfo info = toInfo(pi);
                map.put(info.packageName, info);
                list.add(info);
            }
        }
        synchronized (packages) {
            packages.clear();
            packages.putAll(map);
        }
        if (!ready) {
            ready = true;
            EventBus.getDefault().post(new ReadyEvent());
        }
        return list;
    }

    /**
     * Every installed package, system ones included, as app entries.
     */
    public ArrayList<AppEntry> getAllApkInfoWithSystemApk() {
        ArrayList<AppEntry> list = new ArrayList<AppEntry>();
        Context context = MobileTools.getInstance();
        if (context == null) {
            return list;
        }
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> installed;
        try {
            installed = pm.getInstalledPackages(0);
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        }
        if (installed == null) {
            return list;
        }
        for (PackageInfo pi : installed) {
            AppEntry entry = new AppEntry();
            entry.packagename = pi.packageName;
            entry.versioncode = pi.versionCode;
            entry.version = pi.versionName;
            if (pi.applicationInfo != null) {
                CharSequence label = pi.applicationInfo.loadLabel(pm);
                entry.name = label != null ? label.toString() : pi.packageName;
            }
            list.add(entry);
        }
        return list;
    }

    public boolean isInstalled(String packageName) {
        return lookup(packageName) != null;
    }

    public int queryPackageStatus(AppEntry entry) {
        if (entry == null || TextUtils.isEmpty(entry.packagename)) {
            return STATUS_NOT_INSTALLED;
        }
        LocalPackageInfo info = lookup(entry.packagename);
        if (info == null) {
            return STATUS_NOT_INSTALLED;
        }
        return info.versionCode < entry.versioncode ? STATUS_UPDATE : STATUS_INSTALLED;
    }

    public void removeAppInfo(String packageName) {
        if (packageName == null) {
            return;
        }
        synchronized (packages) {
            packages.remove(packageName);
        }
    }

    /**
     * Reads the package from PackageManager (so a just installed or updated app is current) and
     * keeps it; null when it is not installed.
     */
    public LocalPackageInfo getAppInfoByName(String packageName) {
        LocalPackageInfo info = query(packageName);
        synchronized (packages) {
            if (info != null) {
                packages.put(packageName, info);
            } else if (packageName != null) {
                packages.remove(packageName);
            }
        }
        return info;
    }

    /**
     * Uses the list once it is loaded, and asks PackageManager before that.
     */
    private LocalPackageInfo lookup(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        if (ready) {
            synchronized (packages) {
                return packages.get(packageName);
            }
        }
        return query(packageName);
    }

    private static LocalPackageInfo query(String packageName) {
        Context context = MobileTools.getInstance();
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return toInfo(context.getPackageManager().getPackageInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static LocalPackageInfo toInfo(PackageInfo pi) {
        LocalPackageInfo info = new LocalPackageInfo();
        info.packageName = pi.packageName;
        info.versionCode = pi.versionCode;
        info.appName = pi.applicationInfo != null ? String.valueOf(pi.applicationInfo.loadLabel(MobileTools.getInstance().getPackageManager())) : pi.packageName;
        info.flags = pi.applicationInfo != null ? pi.applicationInfo.flags : 0;
        return info;
    }
}
