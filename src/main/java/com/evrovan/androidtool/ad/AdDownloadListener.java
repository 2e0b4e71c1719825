/*
 * Receives the TT ad SDK's lifecycle callbacks for an app download started from an ad. It logs
 * each stage and reports every stage except idle as a pingback event. Each event carries the page
 * given at construction, the source "TT" and the app name. The start event goes out once per
 * listener instance, because the active callback keeps firing while a download runs.
 */
package com.evrovan.androidtool.ad;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.HashMap;
import java.util.Map;

public class AdDownloadListener implements TTAppDownloadListener {
    /**
     * Set on the first onDownloadActive and never reset, so a download paused and resumed on the
     * same instance does not report a second start.
     */
    private boolean downloadStarted = false;
    private String page;

    public AdDownloadListener(Context context, String page) {
        this.context = context;
        this.page = page;
    }

    public AdDownloadListener(String page) {
        this.page = page;
    }

    /**
     * Only the two-argument constructor sets this, and no shown method reads it.
     */
    private Context context;

    @Override
    public void onIdle() {
        Log.e("AdTTAppDownloadListener", "穿山甲广告点击开始下载");
    }

    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        if (!downloadStarted) {
            downloadStarted = true;
            Log.e("AdTTAppDownloadListener", "穿山甲广告下载中");
            reportEvent("tt_download_start", appName);
        }
    }

    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
        Log.e("AdTTAppDownloadListener", "穿山甲广告下载暂停");
        reportEvent("tt_download_paused", appName);
    }

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        Log.e("AdTTAppDownloadListener", "穿山甲广告下载失败");
        reportEvent("tt_download_failed", appName);
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        Log.e("AdTTAppDownloadListener", "onDownloadFinished() called with: totalBytes = [" + totalBytes + "], fileName = [" + fileName + "], appName = [" + appName + "]");
        reportEvent("tt_download_finish", appName);
    }

    @Override
    public void onInstalled(String fileName, String appName) {
        Log.e("AdTTAppDownloadListener", "穿山甲广告安装完成");
        reportEvent("tt_install_finish", appName);
    }

    /**
     * Builds a fresh map on each call and passes page and appName through as given, even when
     * null.
     */
    private void reportEvent(String key, String appName) {
        Map<String, String> extra = new HashMap<>();
        extra.put("page", page);
        extra.put("source", "TT");
        extra.put("appName", appName);
        PingbackSender.send(key, extra);
    }
}
