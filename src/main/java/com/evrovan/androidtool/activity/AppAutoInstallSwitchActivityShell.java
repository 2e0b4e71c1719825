package com.evrovan.androidtool.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.service.SgToolAccessibilityService;
import com.evrovan.androidtool.util.SetupHelper;
import com.evrovan.androidtool.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Guide to switch on auto-install (the accessibility service). Downloads that finished but were
 * not installed when the user left for the system settings are installed once the user is back
 * with the service on.
 */
public class AppAutoInstallSwitchActivityShell extends BaseActivity {

    public static final String EXTRA_ENTRY = "entry";
    /** Opened from the auto-install notification. */
    public static final int ENTRY_NOTIFY = 1;

    private static int sEntry = 0;
    private static final List<DownloadManager.DownloadTask> sPendingTasks = new ArrayList<DownloadManager.DownloadTask>();

    private TextView mStateView;

    /**
     * Where the user last opened this guide from; 0 when never opened.
     */
    public static int getEntry() {
        return sEntry;
    }

    /**
     * The auto-install notification was tapped: open this guide.
     */
    public static void responseNotify() {
        Context context = MobileTools.getInstance();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, AppAutoInstallSwitchActivityShell.class);
        intent.putExtra(EXTRA_ENTRY, ENTRY_NOTIFY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Installs the downloads held back while the user was switching the service on. Does nothing
     * while the service is still off.
     */
    public static void installApks() {
        Context context = MobileTools.getInstance();
        List<DownloadManager.DownloadTask> tasks;
        synchronized (sPendingTasks) {
            if (sPendingTasks.isEmpty() || context == null || !isServiceEnabled(context)) {
                return;
            }
            tasks = new ArrayList<DownloadManager.DownloadTask>(sPendingTasks);
            sPendingTasks.clear();
        }
        for (DownloadManager.DownloadTask task : tasks) {
            if (task.entry instanceof AppEntry && task.filePath != null && new File(task.filePath).exists()) {
                AppEntry entry = (AppEntry) task.entry;
                if (!LocalPackageManager.getInstance().isInstalled(entry.packagename)) {
                    SetupHelper.getInstance().installApk(entry, task.filePath, false, 1);
                }
            }
        }
    }

    private static boolean isServiceEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        ComponentName service = new ComponentName(context, SgToolAccessibilityService.class);
        for (String name : enabled.split(":")) {
            ComponentName component = ComponentName.unflattenFromString(name);
            if (service.equals(component)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_install_switch);
        setTitle("自动安装");
        sEntry = getIntent().getIntExtra(EXTRA_ENTRY, sEntry);
        mStateView = (TextView) findViewById(R.id.auto_install_state);
        findViewById(R.id.auto_install_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccessibilitySettings();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean enabled = isServiceEnabled(this);
        mStateView.setText(enabled ? "自动安装已开启" : "自动安装未开启");
        findViewById(R.id.auto_install_open).setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    private void openAccessibilitySettings() {
        collectPendingTasks();
        try {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            Utils.showToast(this, "无法打开系统设置");
        }
    }

    /**
     * Remembers finished downloads whose app is not installed yet.
     */
    private static void collectPendingTasks() {
        List<DownloadManager.DownloadTask> all = DownloadManager.getInstance().queryAll();
        synchronized (sPendingTasks) {
            sPendingTasks.clear();
            if (all == null) {
                return;
            }
            for (DownloadManager.DownloadTask task : all) {
                if (task.status == 110 && task.entry instanceof AppEntry
                        && !LocalPackageManager.getInstance().isInstalled(((AppEntry) task.entry).packagename)
                        && task.filePath != null && new File(task.filePath).exists()) {
                    sPendingTasks.add(task);
                }
            }
        }
    }
}
