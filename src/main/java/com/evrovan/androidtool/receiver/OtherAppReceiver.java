/*
 * Reacts to package removal and installation broadcasts, but only in a process that ProcessChecker
 * accepts. A removal that is half of an update only posts a PackageUpdateEvent. A full removal
 * marks the local record with status 2, drops cached info and pending update items, and posts a
 * PackageRemoveEvent with the last known version code; in the main process it also offers the
 * removed app's stored package files for cleaning through a dialog. An install queues the package
 * for PackageIntentService and posts a PackageAddEvent. In the main process it also links a
 * matching download's file to the package, and setup-related installs send pingbacks.
 */
package com.evrovan.androidtool.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.ProcessChecker;
import com.evrovan.androidtool.appmanage.AppManagerController;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.appmanage.PatchManager;
import com.evrovan.androidtool.appmanage.PackageCleaner;
import com.evrovan.androidtool.db.LocalAppDao;
import com.evrovan.androidtool.db.dao.LocalApp;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.event.PackageAddEvent;
import com.evrovan.androidtool.event.PackageRemoveEvent;
import com.evrovan.androidtool.event.PackageUpdateEvent;
import com.evrovan.androidtool.appfile.AppFileDao;
import com.evrovan.androidtool.appfile.FileSizeUtil;
import com.evrovan.androidtool.appfile.AppFileInfo;
import com.evrovan.androidtool.model.LocalPackageInfo;
import com.evrovan.androidtool.service.PackageIntentService;
import com.evrovan.androidtool.service.SgToolAccessibilityService;
import com.evrovan.androidtool.setup.SetupRecorder;
import com.evrovan.androidtool.shortcut.ShortcutChecker;
import com.evrovan.androidtool.shortcut.GameBoxPrefs;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.SettingManager;
import com.evrovan.androidtool.util.AppInstallUtil;
import com.evrovan.androidtool.account.AccountManager;
import com.evrovan.pingbacktool.PingbackSender;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OtherAppReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // A process that ProcessChecker rejects returns before the intent is read, so none of the
        // work below runs there.
        if (!ProcessChecker.isValidProcess(context)) {
            return;
        }
        String action = intent.getAction();
        // Both branches sit inside this version check, so at API level 7 or lower no broadcast is
        // handled.
        if (Build.VERSION.SDK_INT > 7) {
            if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // Package broadcasts carry a "package:" URI, so its scheme-specific part is the
                // package name.
                String pkgName = intent.getData().getSchemeSpecificPart();
                if (TextUtils.equals(context.getPackageName(), pkgName)) {
                    return;
                }
                // EXTRA_REPLACING is true when this removal is the first half of an update, and an
                // ADDED broadcast for the same package follows. Only the update event is posted
                // then, and the local records stay untouched.
                boolean isUpdate = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                if (isUpdate) {
                    EventBus.getDefault().post(new PackageUpdateEvent(pkgName));
                    return;
                }
                // Status 2 is written before the lookup below, and that lookup still supplies the
                // version code for the event. With no stored row, oldVc is 0.
                LocalAppDao.getInstance(context).updateStatus(pkgName, 2);
                LocalPackageManager.getInstance().removeAppInfo(pkgName);
                AppManagerController.getInstance().removeUpdateItem(pkgName, context, true);
                LocalApp lApp = LocalAppDao.getInstance(context).findByPackage(pkgName);
                int oldVc = (lApp != null ? lApp.getVc() : 0);
                LogUtil.d("onEventMainThread", "PackageRemoveEvent " + pkgName + oldVc);
                EventBus.getDefault().post(new PackageRemoveEvent(pkgName, oldVc));
                PatchManager.getInstance().removePatch(pkgName);
                // Patch MD5 removal, file lookup, cleaning and the dialog happen only when
                // MobileTools.isMain is true.
                if (MobileTools.isMain()) {
                    PatchManager.getInstance().removeAnMd5(pkgName);
                    List<AppFileInfo> removedAppFileInfoList = null;
                    try {
                        // The query runs before PackageCleaner.clean. A failure is printed and
                        // leaves the list null, which skips the size total and the dialog.
                        removedAppFileInfoList = AppFileDao.getInstance(context).queryByPackage(pkgName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    new PackageCleaner(context).clean(pkgName);

                    if(removedAppFileInfoList != null && !removedAppFileInfoList.isEmpty()) {
                        long apkTotalSize = 0;
                        AppFileInfo uninstalledAppFileInfo = null;
                        Set<String> packagePaths = new HashSet<String>();
                        // Records are deduplicated by packagePath: a repeat is removed from the
                        // list and its file is not counted. For paths A, A and B, only the first A
                        // and B add their file sizes.
                        for (Iterator<AppFileInfo> iterator = removedAppFileInfoList.iterator(); iterator.hasNext(); ) {
                            uninstalledAppFileInfo = iterator.next();
                            if (packagePaths.contains(uninstalledAppFileInfo.packagePath)) {
                                iterator.remove();
                            } else {
                                packagePaths.add(uninstalledAppFileInfo.packagePath);
                                File file = new File(uninstalledAppFileInfo.filePath);
                                if (file.exists()) {
                                    // Only files still present on disk add to the total.
                                    apkTotalSize += FileSizeUtil.getSize(file);
                                }
                            }
                        }
                        // This variable holds the last record the loop visited, and that record
                        // carries the summed size as trashSize into the dialog.
                        if (uninstalledAppFileInfo != null) {
                            uninstalledAppFileInfo.trashSize = apkTotalSize;
                            try {
                                // the cleanup dialog may not be bundled
                                Intent intent2 = new Intent(context, Class.forName("com.evrovan.androidtool.ClearTrashDialog"));
                                // Starting an activity from a receiver's context needs
                                // FLAG_ACTIVITY_NEW_TASK.
                                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent2.putExtra("delete_app_info", uninstalledAppFileInfo);
                                context.startActivity(intent2);
                            } catch (ClassNotFoundException e) {

                            }
                        }
                    }
                }
            }
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                String pkgName = intent.getData().getSchemeSpecificPart();
                // Without a package name, install handling stops here.
                if (pkgName == null) {
                    return;
                }
                boolean isUpdate = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

                // The queueing step runs first; pending update items are cleared only when the
                // install replaced an existing package.
                handlePackageAdded(context, pkgName, isUpdate);
                AccountManager.onPackageAdded(pkgName);
                if (isUpdate) {
                    AppManagerController.getInstance().removeUpdateItem(pkgName,context,false);
                }

                // The version code comes from LocalPackageManager and is 0 when the package is
                // unknown there. SetupRecorder then falls back to the package name as the app
                // name.
                LocalPackageInfo info = LocalPackageManager.getInstance().getAppInfoByName(pkgName);
                int newVc = (info != null ? info.versionCode : 0);
                LogUtil.d("onEventMainThread", "PackageAddEvent " + pkgName + newVc);
                EventBus.getDefault().post(new PackageAddEvent(pkgName, newVc));
                SetupRecorder.getInstance().recordInstall(context, pkgName, info != null ? info.appName : pkgName);

                if (MobileTools.isMain()) {
                    PatchManager.getInstance().addAnMd5(pkgName);
                    // The store's package file stays; it is offered for cleaning once the app is removed.
                    DownloadManager.DownloadTask task = DownloadManager.getInstance().queryDownloadByPkgName(pkgName);
                    if (task != null) {
                        // A record is stored only when DownloadManager still has a task for this
                        // package.
                        AppFileDao.getInstance(context).insert(pkgName, task.entry.getName(), task.filePath, task.filePath);
                    }
                }

                //自动填写服务，新安装配置
                SgToolAccessibilityService.AutoInstallManager.getInstance().expirePackage(pkgName);

                if (AppInstallUtil.isSetupPackage(pkgName)) {
                    // "acc" is "1" only when both the root quick-setup and auto-install settings
                    // are on; otherwise it is "0".
                    final int showAccState = SettingManager.getRootQuickSetup(MobileTools.getInstance()) && SettingManager.getAutoInstall(MobileTools.getInstance()) ? 1 : 0;
                    Map<String, String> keysuccess = new HashMap<String, String>();
                    keysuccess.put("acc", showAccState == 1 ? "1" : "0");
                    PingbackSender.sendWithParams("sys_setup_suc", keysuccess);
                }
                if (TextUtils.equals(pkgName, "com.evrovan.gamebox")) {
                    PingbackSender.send("gamebox_setup_suc");
                }
            }
        }
    }

    /**
     * A package counts as in the game box if ShortcutChecker says so or GameBoxPrefs lists it; a
     * null set means no match. That result and the replacing flag go to PackageIntentService.
     */
    private void handlePackageAdded(Context context, String pkgName, boolean replacingPkg) {
        boolean isInGameBox = ShortcutChecker.isInGameBox(context, pkgName);
        if (!isInGameBox) {
            Set<String> gameBoxApps = GameBoxPrefs.getApps(context);
            if (gameBoxApps != null) {
                for (String gameBoxApp : gameBoxApps) {
                    if (pkgName.equals(gameBoxApp)) {
                        isInGameBox = true;
                    }
                }
            }
        }
        PackageIntentService.enqueuePackage(context, pkgName, isInGameBox, replacingPkg);
    }
}
