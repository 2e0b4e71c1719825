/*
 * Drives one app's action button by turning the package status and the download status into one of
 * the STATE_* ints, which it reports to a StatusListener. A status entry point is setAppEntry,
 * which refreshState and setStatusListener both reuse. While a download runs, the presenter
 * registers itself as a DownloadListener observer for its entry. Completion, error or cancel
 * detach it and recompute the state through refreshStatus. onClick reads the same two statuses to
 * choose an action: open, install, retry, resume, pause or start.
 */
package com.evrovan.androidtool.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.activity.ConfirmDialog;
import com.evrovan.androidtool.appmanage.AppChangeDialogs;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.downloads.DownloadListener;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.downloads.ProgressUtils;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.DownloadDialogs;
import com.evrovan.androidtool.util.NetworkUtil;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.SetupHelper;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.HashMap;
import java.util.Map;

public class AppButtonPresenter implements View.OnClickListener,
        ConfirmDialog.ConfirmListener, DownloadListener {

    /**
     * Button states passed as the from and to values of StatusListener.onStateChanged; only the
     * listener gives them meaning on screen.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_STARTED = 2;
    public static final int STATE_DOWNLOADING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_INSTALL = 5;
    public static final int STATE_FAILED = 6;
    public static final int STATE_UPDATE = 7;
    public static final int STATE_QUEUED = 8;
    public static final int STATE_CHANGED = 9;
    public static final int STATE_UPDATE_PENDING = 10;
    public static final int STATE_OPEN = 11;
    public static final int STATE_EXTRA = 12;
    /**
     * Last state reported; each updateState passes it as from before overwriting it, so it is the
     * previous state during the callback.
     */
    public int status;

    public boolean autoResume = false;

    public boolean allowCancel = false;

    private LocalPackageManager packageManager = LocalPackageManager.getInstance();
    private DownloadManager downloadManager = DownloadManager.getInstance();
    private SetupHelper setupHelper = SetupHelper.getInstance();
    private Context context;
    AppEntry appEntry;
    private StatusListener statusListener;
    private ConfirmDialog confirmDialog;

    private View.OnClickListener clickListener;

    public interface StatusListener {
        void onStateChanged(int from, int to, Object obj, AppEntry entry);
        void onRefresh();
        void onWaitingStart();
    }

    public AppButtonPresenter(Context context, AppEntry entry) {
        this.context = context;
        this.appEntry = entry;
    }
    
    /**
     * Setting a listener re-syncs right away, so a new listener gets the current state without
     * waiting for a download event.
     */
    public void setStatusListener(StatusListener listener) {
        statusListener = listener;
        refreshState();
    }
    
    public void unbindEntry() {
        if (appEntry == null) {
            return;
        }
        downloadManager.removeObserver(appEntry, this);
    }
    
    /**
     * A null entry is ignored and the old one kept. Download status 103 maps to PAUSED, 104 to
     * FAILED; a strictly running download maps 101 to READY or 102 to DOWNLOADING with its
     * percent. Only that running branch re-registers as observer; every other case falls back to
     * refreshStatus.
     */
    public void setAppEntry(AppEntry entry) {
        if (entry == null) {
            return;
        }
        unbindEntry();
        appEntry = entry;
        downloadManager.removeObserver(appEntry, this);
        int downloadStatus = downloadManager.queryDownloadStatus(appEntry);
        if (downloadStatus == 103) {
            updateState(STATE_PAUSED);
        } else if (DownloadManager.isRunningDownloadStrict(downloadStatus)) {
            if (downloadStatus == 101) {
                updateState(STATE_READY);
            }
            if (downloadStatus == 102) {
                updateState(STATE_DOWNLOADING, getProgressPercent());
            }
            downloadManager.addObserver(appEntry, this);
        } else if (downloadStatus == 104) {
            updateState(STATE_FAILED);
        } else {
            refreshStatus();
        }
    }
    
    public void refreshState() {
        setAppEntry(appEntry);
    }

    /**
     * The status field changes even with no listener or entry, so the next reported transition
     * starts from the state set in between.
     */
    private void updateState(int to) {
        if (statusListener != null && appEntry != null) {
            statusListener.onStateChanged(status, to, null, appEntry);
        }
        status = to;
    }

    private void updateState(int to, Object extra) {
        if (statusListener != null && appEntry != null) {
            statusListener.onStateChanged(status, to, extra, appEntry);
        }
        status = to;

    }

    /**
     * Called after a download is queued; it reports DOWNLOADING with no percent, then signals that
     * waiting has begun.
     */
    public void onDownloadAdded() {
        updateState(STATE_DOWNLOADING);
        if(statusListener != null){
            statusListener.onWaitingStart();
        }
    }

    /**
     * Returns -1 when the manager has no task for the entry.
     */
    public int getProgressPercent() {
        DownloadManager.DownloadTask task = downloadManager.queryDownload(appEntry);
        if (task != null) {
            // Sizes are scaled into int range and cast to int before the percent is computed.
            long total = task.getTotalSize();
            long current = task.getCurrentSize();
            // Halving both sizes keeps their ratio, e.g. total 6,000,000,000 and current
            // 3,000,000,000 become 1,500,000,000 and 750,000,000 after two shifts, still 50
            // percent.
            while (total > Integer.MAX_VALUE || current > Integer.MAX_VALUE) {
                total >>= 1;
                current >>= 1;
            }
            return ProgressUtils.getPercentInt((int) total, (int) current);
        }
        return -1;
    }

    @Override
    public void onReady() {
        updateState(STATE_READY);
    }

    @Override
    public void onStart() {
        updateState(STATE_STARTED);

    }

    @Override
    public void onPause() {
        // Re-queries instead of trusting the callback: 103 gives PAUSED, 101 READY, any other
        // status leaves the state unchanged.
        int status = downloadManager.queryDownloadStatus(appEntry);
        if (status == 103) {
            updateState(STATE_PAUSED);
        }else if(status == 101){
            updateState(STATE_READY);
        }
    }

    @Override
    public void onResume() {
        // Same re-query as onPause: 102 gives DOWNLOADING, 101 READY, anything else is ignored.
        int status = downloadManager.queryDownloadStatus(appEntry);
        if (status == 102) {
            updateState(STATE_DOWNLOADING);
        }else if(status == 101){
            updateState(STATE_READY);
        }
    }

    @Override
    public void onProgress(long total, long current) {
        updateState(STATE_DOWNLOADING, ProgressUtils.getPercent(total, current));
    }

    @Override
    public void onComplete(String path) {
        // Terminal event: stop observing this entry, then derive the state from package and
        // download status.
        downloadManager.removeObserver(appEntry, this);
        refreshStatus();
    }

    @Override
    public void onError(Exception e) {
        downloadManager.removeObserver(appEntry, this);
        refreshStatus();
    }

    @Override
    public void onCancel() {
        downloadManager.removeObserver(appEntry, this);
        refreshStatus();
    }

    // maps the package status and the download status to a button state
    private void refreshStatus() {
        // Starts from STATE_INSTALL, which survives only when package status 101, 103 or 104 meets
        // download status 110. Example: package 101 with download 110 gives INSTALL, with download
        // 102 gives UPDATE; package 102 gives UPDATE_PENDING with 110, otherwise CHANGED.
        int packageStatus = packageManager.queryPackageStatus(appEntry);
        int downloadStatus = downloadManager.queryDownloadStatus(appEntry);
        int status = STATE_INSTALL;
        switch (packageStatus) {
            case 100:
                status = STATE_OPEN;
                break;
            case 101:
                if (downloadStatus == 110) {
                    break;
                }
                status = STATE_UPDATE;
                break;
            case 102:
                status = downloadStatus == 110 ? STATE_UPDATE_PENDING
                        : STATE_CHANGED;
                break;
            case 103:
                if (downloadStatus == 110) {
                    break;
                }
                // falls through
            default:
                status = STATE_IDLE;
                break;
            case 104:
                if (downloadStatus == 110) {
                    break;
                }
                status = STATE_QUEUED;
                break;
        }
        // Download status 104 overrides every package result, including 100, and reports FAILED.
        if (downloadStatus == 104) {
            updateState(STATE_FAILED);
        } else {
            updateState(status);
        }
    }

    @Override
    public void onClick(View v) {
        if(appEntry == null){
            return;
        }
        // Event parameters for the pingbacks sent below; bid and page are added only when both are
        // non-empty.
        Map<String, String> map = new HashMap<String, String>();
        if (appEntry != null) {
            map.put("appid", appEntry.appid);
            if (!TextUtils.isEmpty(appEntry.bid) && !TextUtils.isEmpty(appEntry.curPage)) {
                map.put("bid", appEntry.bid);
                map.put("page", appEntry.curPage);
            }
        }
        int packageStatus = packageManager.queryPackageStatus(appEntry);
        // Package status 100 launches the app; when the launcher intent is null, nothing happens.
        if (packageStatus == 100) {
            // app already installed; open the app
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(
                    appEntry.packagename);
            if (intent != null) {
                context.startActivity(intent);
            }
        } else {
            int downloadStatus = downloadManager.queryDownloadStatus(appEntry);
            // For download status 110, package 102 shows the change dialog, which requires an
            // Activity context for the cast. Otherwise it installs from the task file and shows
            // the download dialog if install returns false. It returns early, so no pingback is
            // sent.
            if (downloadStatus == 110) {
                // download finished but not installed
                DownloadManager.DownloadTask task = downloadManager.queryDownload(appEntry);
                if (task != null) {
                    if (packageStatus == 102) {
                        AppChangeDialogs.create((Activity) context, task, appEntry).show();
                    } else {
                        boolean result = setupHelper.install(appEntry, task.filePath, true, 0);
                        if (!result) {
                            DownloadDialogs.show(context, appEntry, this);
                        }
                    }
                }
                return;
            } else if (downloadStatus == 104) {
                // download failed; click to retry
                downloadManager.retry(appEntry, this);
                PingbackSender.send("continue_button_click", map);
            } else if (downloadStatus == 103) {
                // downloading paused
                downloadManager.resume(appEntry, this);
                PingbackSender.send("continue_button_click", map);
            } else if (downloadStatus == 102) {
                // downloading in progress
                downloadManager.pause(appEntry);
                PingbackSender.send("pause_button_click", map);
            }else if (downloadStatus == 101) {
                // downloading in progress
                downloadManager.pause(appEntry);
                PingbackSender.send("pause_button_click", map);
            } else {
                // start downloading
                SharedPreferences prefs = PreferenceUtil.getPreferences(context);
                if (prefs.getBoolean("only_wifi_download", false) && NetworkUtil.isOnline(context)
                        && !NetworkUtil.isWifiConnected(context)) {
                    Utils.showToast(context, context.getString(R.string.m_only_wifi_download), 0);
                } else if (packageStatus == 102) {
                    // Package status 102 first asks for confirmation; the download is added only
                    // in onLeftBtnClick.
                    confirmDialog = new ConfirmDialog(context, this);
                    confirmDialog.setContent(context.getString(R.string.m_soft_change_title),
                            context.getString(R.string.m_soft_change_message),
                            context.getString(R.string.m_soft_change_continue),
                            context.getString(R.string.m_setup_cancel));
                    confirmDialog.show();
                } else {
                    startDownload(appEntry);
                }
                // Runs after any of the three branches, so an existing task for the entry
                // immediately shows DOWNLOADING with its current percent.
                DownloadManager.DownloadTask task = downloadManager.queryDownload(appEntry);
                if(task != null){
                    updateState(STATE_DOWNLOADING, ProgressUtils.getPercent(task.getTotalSize(), task.getCurrentSize()));
                }
                PingbackSender.send("download_button_click", map);
            }
        }
    }
    @Override
    public void onLeftBtnClick() {
        // Adds the download directly rather than through startDownload, so neither onRefresh nor
        // the DOWNLOADING update is sent here.
        DownloadManager.getInstance().add(appEntry, this);
        confirmDialog.dismiss();
    }

    @Override
    public void onRightBtnClick() {
        confirmDialog.dismiss();
    }

    /**
     * Detaches any earlier registration for the entry, asks the listener to refresh, adds the
     * download with this presenter as listener, then reports DOWNLOADING.
     */
    private void startDownload(AppEntry entry) {
        downloadManager.removeObserver(entry, this);
        if (statusListener != null) {
            statusListener.onRefresh();
        }
        downloadManager.add(entry, this);
        onDownloadAdded();
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public void setAllowCancel(boolean allowCancel) {
        this.allowCancel = allowCancel;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
