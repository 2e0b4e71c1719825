/*
 * Records an installed package in the local app database. enqueuePackage reads the PackageInfo,
 * including signatures, and sends it with game and replacing flags either to this IntentService
 * below Android O or to PackageJobIntentService from O onward. handlePackage then inserts or
 * updates the row, stores the MD5 of the package's public source file, and fills in the app type.
 * The app type comes from a server lookup made only when the row has no type yet.
 */
package com.evrovan.androidtool.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.androidtool.db.LocalAppDao;
import com.evrovan.androidtool.db.dao.LocalApp;
import com.evrovan.androidtool.shortcut.ShortcutChecker;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.HashUtil;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageIntentService extends IntentService {
    public static final String EXTRA_PACKAGE_INFO = "package_info";
    public static final String EXTRA_IS_GAME = "is_game";
    public static final String EXTRA_REPLACING = "replacing";
    public static final String EXTRA_PACKAGE_NAME = "package_name";

    /**
     * 将已安装应用的信息交给服务写入本地应用数据库。
     */
    public static void enqueuePackage(Context context, String pkgName, boolean isGame, boolean replacing) {
        // An empty name or a package that is not installed returns without queuing anything.
        if(TextUtils.isEmpty(pkgName)){
            return;
        }

        PackageInfo packageInfo = null;
        try {
            // NameNotFoundException is printed and leaves packageInfo null.
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(packageInfo == null){
            return;
        }

        Intent intent = new Intent();
        intent.putExtra(EXTRA_PACKAGE_INFO, packageInfo);
        intent.putExtra(EXTRA_IS_GAME, isGame);
        intent.putExtra(EXTRA_REPLACING, replacing);
        intent.putExtra(EXTRA_PACKAGE_NAME, pkgName);
        // Below Android O the intent is given to this class; from O onward the same extras go to
        // the job-based service.
        if(Utils.isUnderO()){
            intent.setClass(context, PackageIntentService.class);
            context.startService(intent);
        }else {
            PackageJobIntentService.enqueueWork(context, intent);
        }
    }

    public PackageIntentService() {
        super("PackageIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        handlePackage(this, intent);
    }

    /**
     * Package-private and static, so it needs only a context and the intent's extras.
     */
    static void handlePackage(Context context, Intent intent) {
        if(intent != null){
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                PackageInfo packageInfo = bundle.getParcelable(EXTRA_PACKAGE_INFO);
                boolean isGame = bundle.getBoolean(EXTRA_IS_GAME);
                boolean replacing = bundle.getBoolean(EXTRA_REPLACING);
                String pkgName = bundle.getString(EXTRA_PACKAGE_NAME);
                // If the insert throws, the MD5 update is skipped, but updateAppType still runs.
                try {
                    LocalAppDao.getInstance(context).insertOrUpdate(pkgName, isGame, replacing);
                    updateFmd5(context, packageInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateAppType(context, packageInfo);
            }
        }
    }

    public static void updateFmd5(Context context, PackageInfo packageInfo){
        // Hashes the file at publicSourceDir. An empty result, or no matching row, leaves the
        // database unchanged.
        String md5 = HashUtil.fileMd5(packageInfo.applicationInfo.publicSourceDir);
        if (!TextUtils.isEmpty(md5)) {
            LocalApp app = LocalAppDao.getInstance(context).findByPackage(packageInfo.packageName);
            if (app != null) {
                app.setFmd5(md5);
                LocalAppDao.getInstance(context).getDao().update(app);
            }
        }
    }

    /**
     * Skips the lookup when the row already has a type. Otherwise it posts a JSON array holding
     * just this package name to appListUrl and reads a "list" array of names from the reply.
     */
    public static void updateAppType(Context context, PackageInfo packageInfo) {
        if(packageInfo == null || TextUtils.isEmpty(packageInfo.packageName)) {
            return;
        }
        LocalApp app = LocalAppDao.getInstance(context)
                .findByPackage(packageInfo.packageName);
        if (app != null && app.getAppType() != null){
            return;
        }
        List<String> packages = new ArrayList<String>();
        packages.add(packageInfo.packageName);
        JSONArray array = new JSONArray(packages);
        String url = AppConstants.appListUrl;
        // Sends the request synchronously, so it blocks the calling thread.
        String response = NetworkRequest.postSync(url + "", array.toString().getBytes());
        if(!TextUtils.isEmpty(response)){
            HashSet<String> result = new HashSet<String>();
            try {
                JSONObject jsonObj = new JSONObject(response);
                JSONArray list = jsonObj.getJSONArray("list");
                for(int i = 0; i < list.length(); i++){
                    result.add(list.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that cannot be parsed leaves the type unset, so a later call tries the
                // lookup again.
                return;
            }
            // The row is read again after the request, and only an existing row is updated.
            app = LocalAppDao.getInstance(context).findByPackage(packageInfo.packageName);
            if(app != null){
                // Type 1 if the server listed the package, otherwise 0. For example, a reply
                // {"list":["x"]} gives package x type 1 and any other package type 0.
                if(result.contains(packageInfo.packageName)){
                    app.setAppType(1);
                }else{
                    app.setAppType(0);
                }
                LocalAppDao.getInstance(context).getDao()
                        .update(app);
                // The shortcut check runs only after a type has been stored.
                ShortcutChecker.check(context.getApplicationContext());
            }
        }
    }
}
