package com.evrovan.androidtool.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.service.SgToolAccessibilityService;

import java.io.File;

/**
 * Installs downloaded apks through the system installer. With quick setup on, the package is
 * also registered with the accessibility service, which confirms the install for the user.
 * The install calls return false when the file is missing or is not a readable apk.
 */
public class SetupHelper {

    private static final String APK_MIME = "application/vnd.android.package-archive";
    private static SetupHelper sInstance;

    private boolean quickSetupEnabled = true;
    private boolean dialogFinished;
    private boolean silent;

    public static synchronized SetupHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SetupHelper();
        }
        return sInstance;
    }

    /**
     * @param allowQuick whether quick setup may be used for this install
     * @param from       where the install started (0 user action, 1 automatic)
     */
    public boolean install(AppEntry entry, String filePath, boolean allowQuick, int from) {
        Context context = MobileTools.getInstance();
        PackageInfo info = readArchive(context, filePath);
        if (info == null) {
            return false;
        }
        if (allowQuick && quickSetupEnabled && SettingManager.getRootQuickSetup(context)) {
            SgToolAccessibilityService.AutoInstallManager.getInstance().registerApk(filePath);
        }
        AppInstallUtil.markSetupPackage(info.packageName);
        if (!silent && entry != null && !TextUtils.isEmpty(entry.name) && from == 0) {
            Utils.showToast(context, entry.name + "正在安装...", Toast.LENGTH_SHORT);
        }
        return startInstaller(context, new File(filePath));
    }

    public boolean installApk(AppEntry entry, String filePath, boolean allowQuick, int from) {
        return install(entry, filePath, allowQuick, from);
    }

    public boolean installDownloaded(AppEntry entry, String filePath, boolean allowQuick, int from) {
        return install(entry, filePath, allowQuick, from);
    }

    public boolean addEntry(AppEntry entry, String filePath, boolean allowQuick, int from) {
        return install(entry, filePath, allowQuick, from);
    }

    public boolean tryInstall(AppEntry entry, String filePath, boolean allowQuick) {
        return install(entry, filePath, allowQuick, 0);
    }

    /** Installs a file that has no app entry. */
    public boolean install(String filePath, int from, boolean allowQuick) {
        return install(null, filePath, allowQuick, from);
    }

    /** Installs with quick setup, whatever the per-call choice. */
    public boolean rootInstall(AppEntry entry, String filePath, int from) {
        Context context = MobileTools.getInstance();
        if (readArchive(context, filePath) == null) {
            return false;
        }
        SgToolAccessibilityService.AutoInstallManager.getInstance().registerApk(filePath);
        return install(entry, filePath, false, from);
    }

    public void setQuickSetupEnabled(boolean enabled) {
        quickSetupEnabled = enabled;
    }

    public void setDialogFinished(boolean finished) {
        dialogFinished = finished;
    }

    /** In silent mode no toasts are shown for installs. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void release(Context context) {
        silent = false;
        dialogFinished = false;
        quickSetupEnabled = true;
    }

    private static PackageInfo readArchive(Context context, String filePath) {
        if (context == null || TextUtils.isEmpty(filePath) || !new File(filePath).isFile()) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageArchiveInfo(filePath, 0);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean startInstaller(Context context, File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, APK_MIME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtil.e("SetupHelper", "cannot start installer for " + file, e);
            return false;
        }
    }
}
