package com.evrovan.androidtool.service;

import android.content.Context;
import android.os.Process;

import com.evrovan.androidtool.notification.internal.CachedPushManager;
import com.evrovan.androidtool.serverconfig.ServerConfig;
import com.evrovan.androidtool.util.NetworkUtil;

/** CoreService loop: hourly, refreshes stale server config and posts held-back push messages. */
public class SecondaryThread extends Thread {

    public static volatile boolean running = false;

    private static final long LOOP_INTERVAL = 60 * 60 * 1000L;
    private static final long CONFIG_MAX_AGE = 12 * 60 * 60 * 1000L;

    private final Context mContext;

    public SecondaryThread(Context context) {
        super("SecondaryThread");
        mContext = context.getApplicationContext();
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            while (!isInterrupted()) {
                if (NetworkUtil.isOnline(mContext)
                        && System.currentTimeMillis() - ServerConfig.getConfigTime(mContext) > CONFIG_MAX_AGE) {
                    ServerConfig.requestServerConfig();
                }
                CachedPushManager.getInstance().initialize();
                Thread.sleep(LOOP_INTERVAL);
            }
        } catch (InterruptedException e) {
        } catch (Exception e) {
        } finally {
            running = false;
        }
    }
}
