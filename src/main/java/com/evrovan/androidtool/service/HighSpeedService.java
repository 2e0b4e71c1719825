package com.evrovan.androidtool.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.Utils;

/** Starts the download named by a "highspeed" link (url, name, pkg, icon, appid) in the app's download manager. */
public class HighSpeedService extends Service {

    public static void start(Context context, Uri uri) {
        Intent intent = new Intent(context, HighSpeedService.class);
        intent.setData(uri);
        try {
            context.startService(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri != null) {
            String url = uri.getQueryParameter("url");
            if (!TextUtils.isEmpty(url)) {
                AppEntry entry = new AppEntry();
                entry.downloadurl = url;
                entry.name = uri.getQueryParameter("name");
                entry.packagename = uri.getQueryParameter("pkg");
                entry.icon = uri.getQueryParameter("icon");
                entry.appid = uri.getQueryParameter("appid");
                entry.refer = "highspeed";
                if (TextUtils.isEmpty(entry.name)) {
                    entry.name = "应用";
                }
                DownloadManager.getInstance().add(entry, null);
                Utils.showToast(getApplicationContext(), "正在下载" + entry.name, Toast.LENGTH_SHORT);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
