package com.evrovan.androidtool.soso;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.WebPushActivity;
import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles starts handed over by the search partner: opens the app or page the intent names, or
 * queues the app it asks to download. The intent carries "app_id", "pkg", "name", "icon",
 * "download_url" for an app and "url" for a page.
 */
public class SosoManager {

    public static final String REFER_PAGE = "soso";

    /** True once the app was started through the search partner. */
    public static boolean fromSoso = false;

    private static SosoManager sInstance;

    private SosoManager() {
    }

    public static synchronized SosoManager getInstance() {
        if (sInstance == null) {
            sInstance = new SosoManager();
        }
        return sInstance;
    }

    /** Opens the details page of the app the intent names. */
    public void handleLink(Intent intent) {
        fromSoso = true;
        report("link");
        openDetails(intent);
    }

    /** Opens the page under "url", or else the app the intent names. */
    public void handleRedirect(Intent intent) {
        fromSoso = true;
        report("redirect");
        if (intent == null) {
            return;
        }
        String url = intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            openDetails(intent);
            return;
        }
        Context context = MobileTools.getInstance();
        Intent web = new Intent(context, WebPushActivity.class);
        web.putExtra("url", url);
        web.putExtra("title", intent.getStringExtra("title"));
        web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(web);
    }

    /** Queues the download of the app the intent names. */
    public void handleCall(Intent intent) {
        fromSoso = true;
        report("call");
        AppEntry entry = readEntry(intent);
        if (entry != null && !TextUtils.isEmpty(entry.downloadurl)) {
            DownloadManager.getInstance().add(entry, null);
        } else {
            openDetails(intent);
        }
    }

    /** First start of a partner-channel build: opens the app the start intent names, if any. */
    public void handleChannel(Intent intent) {
        fromSoso = true;
        report("channel");
        openDetails(intent);
    }

    public void handleChannelA15(Intent intent) {
        fromSoso = true;
        report("channel_a15");
        openDetails(intent);
    }

    /** A partner start with nothing handed over: only recorded. */
    public void handleDefault() {
        fromSoso = true;
        report("default");
    }

    private void openDetails(Intent intent) {
        AppEntry entry = readEntry(intent);
        if (entry == null) {
            return;
        }
        Context context = MobileTools.getInstance();
        Intent details = new Intent(context, AppDetailsActivity.class);
        details.putExtra("app_entry", entry);
        details.putExtra("app_id", entry.appid);
        details.putExtra("refer_page", REFER_PAGE);
        details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(details);
    }

    /** The app the intent names, or null when it names none. */
    private AppEntry readEntry(Intent intent) {
        if (intent == null) {
            return null;
        }
        String appId = intent.getStringExtra("app_id");
        String pkg = intent.getStringExtra("pkg");
        if (TextUtils.isEmpty(appId) && TextUtils.isEmpty(pkg)) {
            return null;
        }
        AppEntry entry = new AppEntry();
        entry.appid = appId;
        entry.packagename = pkg;
        entry.name = intent.getStringExtra("name");
        entry.icon = intent.getStringExtra("icon");
        entry.downloadurl = intent.getStringExtra("download_url");
        entry.refer = REFER_PAGE;
        entry.curPage = REFER_PAGE;
        return entry;
    }

    private void report(String type) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", type);
        PingbackSender.sendEvent("soso_start", map);
    }
}
