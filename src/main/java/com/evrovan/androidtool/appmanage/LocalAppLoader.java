/*
 * Keeps the LocalApp table in step with installed packages, then stores a server-given
 * classification as appType. run reads installed packages with signatures, matches them to stored
 * rows by package name, and marks rows as updated, removed or new. It writes these in
 * transactions, then calls loadAppTypes. loadAppTypes posts all package names synchronously and
 * passes the reply to applyServerList, which tags rows and posts a PackageLoadEvent. The context
 * and localApps fields carry state from run into applyServerList. run does synchronous database
 * and network I/O and blocks the thread it runs on.
 */
package com.evrovan.androidtool.appmanage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.db.LocalAppDao;
import com.evrovan.androidtool.db.dao.LocalApp;
import com.evrovan.androidtool.event.PackageLoadEvent;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.CleanStateManager;
import com.evrovan.androidtool.util.HashUtil;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.PackageInfoUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalAppLoader implements Runnable {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile LocalAppLoader instance;

    private Context context;
    private List<LocalApp> localApps;

    @Override
    public void run() {
        Context context = MobileTools.getInstance();
        this.context = context;

        List<PackageInfo> mPackInfoList;
        PackageManager pm = context.getPackageManager();
        try {
            mPackInfoList = PackageInfoUtils.getInstalledPackages(context, pm, PackageManager.GET_SIGNATURES);
        } catch (Exception e) {
            e.printStackTrace();
            mPackInfoList = null;
        }
        // Rows are fetched before the readiness check, but nothing is written if the check fails.
        List<LocalApp> localAppsDBList = LocalAppDao.getInstance(context).getAllLocalApps();

        if (mPackInfoList == null || !LocalAppDao.getInstance(context).isDbReady()) {
            return;
        }

        List<LocalApp> newAppsList = new ArrayList<LocalApp>();
        List<LocalApp> updateAppsList = new ArrayList<LocalApp>();

        // Keyed by package name. Each stored row removes its match, so only newly installed
        // packages remain afterwards.
        Map<String, PackageInfo> tempMap = new HashMap<String, PackageInfo>();

        for (PackageInfo packageInfo : mPackInfoList) {
            tempMap.put(packageInfo.packageName, packageInfo);
        }

        if (localAppsDBList != null) {
            PackageInfo packInfo;
            for (LocalApp localeApp : localAppsDBList) {
                packInfo = tempMap.remove(localeApp.getPname());
                if (packInfo != null) {
                    boolean changed = false;
                    // Status as set here: 1 after a version change, 2 once removed, 0 otherwise. A
                    // stored vc of 10 against an installed 11 refreshes the row, sets status 1,
                    // clears fmd5 and sets up to 0. A removed app reinstalled at the same version
                    // goes from 2 back to 0.
                    if (packInfo.versionCode != localeApp.getVc()) {// 已更新的应用
                        fillAppInfo(pm, localeApp, packInfo);
                        localeApp.setStatus(1);
                        changed = true;
                    } else if (localeApp.getStatus() == 2) {
                        localeApp.setStatus(0);
                        changed = true;
                    }

                    if (changed) {
                        localeApp.setFmd5(null); // 变为更新状态后，清空md5
                        updateAppsList.add(localeApp);
                        localeApp.setUp(0);
                    }
                } else { // 标记为已删除的应用
                    // Removed apps keep their row with status 2 rather than being deleted, and
                    // their up value is left as it was.
                    localeApp.setStatus(2);
                    localeApp.setFmd5(null);
                    updateAppsList.add(localeApp);
                }
            }
        }

        LocalApp item;
        for (PackageInfo packageInfo : tempMap.values()) {
            item = new LocalApp();
            item.setStatus(0);
            item.setUp(0);
            fillAppInfo(pm, item, packageInfo);
            newAppsList.add(item);
        }

        // An exception here ends run before new apps are inserted or types loaded, while an insert
        // failure below is only logged.
        LocalAppDao.getInstance(context).getDao().updateInTx(updateAppsList); // 更新已经在列表中的app信息

        try {
            LocalAppDao.getInstance(context).getDao().insertOrReplaceInTx(newAppsList); // 添加新装的应用
        } catch (Exception e) {
            LogUtil.d("LocalAppDBLoader", "error: " + e.getMessage());
        }
        // Runs even when nothing changed, so every scan refreshes appType.
        loadAppTypes(context); // 加载appType
    }

    /**
     * The request body is a JSON array of non-empty package names, such as ["com.a","com.b"],
     * encoded in the platform charset. No request is sent when the list is empty.
     */
    private void loadAppTypes(Context context) {
        localApps = LocalAppDao.getInstance(context).getLocalApps();
        List<String> pnameList = new ArrayList<String>();
        if (localApps != null && !localApps.isEmpty()) {
            for (LocalApp localApp : localApps) {
                String pname = localApp.getPname();
                if (!TextUtils.isEmpty(pname)) {
                    pnameList.add(pname);
                }
            }
        }
        if (!pnameList.isEmpty()) {
            JSONArray json = new JSONArray(pnameList);
            byte[] body = json.toString().getBytes();
            applyServerList(NetworkRequest.postSync(AppConstants.APP_TYPE_URL + "", body));
        }
    }

    /**
     * Name is the trimmed label, size is the length of publicSourceDir, and smd5 hashes only the
     * first signature. sys is 1 when FLAG_SYSTEM is set.
     */
    private void fillAppInfo(PackageManager pm, LocalApp item, PackageInfo packageInfo) {
        if (packageInfo.applicationInfo != null) {
            String name = packageInfo.applicationInfo.loadLabel(pm)
                    .toString().trim();
            item.setName(name);
            String location = packageInfo.applicationInfo.publicSourceDir;
            item.setLocation(location);
            if (location != null) {
                item.setSize(new File(location).length());
            }

            try {
                item.setNamepy(CleanStateManager.getPinyin(name.trim()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        item.setPname(packageInfo.packageName);

        Signature[] sigs = packageInfo.signatures;
        if (sigs != null && sigs.length > 0) {
            item.setSmd5(HashUtil.md5(sigs[0].toCharsString()));
        }

        item.setPmd5(HashUtil.md5(packageInfo.packageName));
        item.setVc(packageInfo.versionCode);
        item.setVn(packageInfo.versionName);
        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            item.setSys(1);
        } else {
            item.setSys(0);
        }
    }

    /**
     * Double-checked locking creates one shared instance lazily.
     */
    public static LocalAppLoader getInstance() {
        if (instance == null) {
            synchronized (LocalAppLoader.class) {
                if (instance == null)
                    instance = new LocalAppLoader();
            }
        }
        return instance;
    }

    /**
     * Expects {"list":[...]}. Apps whose package is listed get appType 1 and all others 0, so
     * {"list":["com.a"]} tags only com.a. A missing "list" throws JSONException, which is logged
     * with no rows changed. The event is posted only after the update is saved.
     */
    private void applyServerList(String response) {
        LogUtil.d("LocalAppDBLoader", "" + response);

        if (TextUtils.isEmpty(response)) {
            return;
        }

        try {
            JSONObject json = new JSONObject(response);
            JSONArray whiteList = json.getJSONArray("list");
            Set<String> pnames = new HashSet<String>();
            for (int i = 0; i < whiteList.length(); i++) {
                String pname = whiteList.getString(i);
                pnames.add(pname);
            }

            if (localApps != null && !localApps.isEmpty() && context != null) {
                for (LocalApp app : localApps) {
                    if (pnames.contains(app.getPname())) {
                        app.setAppType(1);
                    } else {
                        app.setAppType(0);
                    }
                }

                LocalAppDao.getInstance(context).getDao().updateInTx(localApps);
                EventBus.getDefault().post(new PackageLoadEvent());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
