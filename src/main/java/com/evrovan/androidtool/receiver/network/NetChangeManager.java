package com.evrovan.androidtool.receiver.network;

import android.content.Context;

import com.evrovan.androidtool.crashreport.CrashReportWorker;
import com.evrovan.androidtool.engine.boot.Loader;
import com.evrovan.androidtool.notification.internal.UpdateNotifyCenter;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.NetworkUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the workers that run after a network change. load() (from the start-up Bootstrapper)
 * registers the crash-report upload and the update-notification check; exec() runs them all when
 * the device is online. A failing worker does not stop the others.
 */
public class NetChangeManager implements Loader {

    private static NetChangeManager sInstance;
    private final List<NetChangeWorker> workers = new CopyOnWriteArrayList<>();
    private boolean loaded;

    public static synchronized NetChangeManager getInstance() {
        if (sInstance == null) {
            sInstance = new NetChangeManager();
        }
        return sInstance;
    }

    public void addWorker(NetChangeWorker worker) {
        if (worker != null && !workers.contains(worker)) {
            workers.add(worker);
        }
    }

    @Override
    public synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        addWorker(new CrashReportWorker());
        addWorker(UpdateNotifyCenter.getInstance());
    }

    /** Runs every worker on the calling thread, if the device is online. */
    public void exec(Context context) {
        if (context == null || !NetworkUtil.isOnline(context)) {
            return;
        }
        load();
        for (NetChangeWorker worker : workers) {
            try {
                worker.run(context);
            } catch (Exception e) {
                LogUtil.d("NetChangeManager", "worker failed: " + e);
            }
        }
    }
}
