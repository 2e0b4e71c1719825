/*
 * Turns the TT SDK's app-download callbacks for one ad page into pingback events carrying the
 * page, the source TT and the app name. The start event is sent once per instance, while pause,
 * failure, finish and install are sent on every callback; idle only logs.
 */
package com.evrovan.androidtool.ad;

import android.content.Context;
import android.util.Log;

import com.bykv.vk.openvk.TTAppDownloadListener;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.HashMap;
import java.util.Map;

public class TTDownloadListener implements TTAppDownloadListener {
    private String page;
    private Context context;
    /**
     * Set on the first active-progress callback and never cleared, so a download resumed after a
     * pause does not send tt_download_start again.
     */
    private boolean started = false;

    public TTDownloadListener(Context context, String page){
        this.context = context;
        this.page = page;
    }

    public TTDownloadListener(String page){
        this.page = page;
    }

    @Override
    public void onIdle() {
        Log.e("AdTTAppDownloadListener", "穿山甲广告点击开始下载");
    }

    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        if (started == false) {
            Log.e("AdTTAppDownloadListener", "穿山甲广告下载中");
            started = true;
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
     * The first argument is the event name, not a page; the page field goes into the map under the
     * key page.
     */
    private void reportEvent(String pageName, String appName) {
        Map<String, String> map = new HashMap<>();
        map.put("page", page);
        map.put("source", "TT");
        map.put("appName", appName);
        PingbackSender.sendEvent(pageName, map);
    }
}
