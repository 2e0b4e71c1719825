package com.evrovan.androidtool.network;

import android.content.Context;

import com.evrovan.androidtool.receiver.network.NetChangeManager;
import com.evrovan.androidtool.util.NetworkUtil;

/**
 * Background thread of the core service: checks connectivity every minute and, each time the
 * device comes back online, runs the network-change workers. Runs until interrupted.
 */
public class NetworkThread extends Thread {

    private static final long CHECK_INTERVAL_MS = 60 * 1000L;
    private static NetworkThread sInstance;

    private final Context context;

    private NetworkThread(Context context) {
        super("NetworkThread");
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        setDaemon(true);
    }

    /** The current thread, or a new one when it has finished. */
    public static synchronized NetworkThread getInstance(Context context) {
        if (sInstance == null || sInstance.getState() == State.TERMINATED) {
            sInstance = new NetworkThread(context);
        }
        return sInstance;
    }

    @Override
    public void run() {
        boolean wasOnline = NetworkUtil.isOnline(context);
        while (!isInterrupted()) {
            try {
                Thread.sleep(CHECK_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
            boolean online = NetworkUtil.isOnline(context);
            if (online && !wasOnline) {
                NetChangeManager.getInstance().exec(context);
            }
            wasOnline = online;
        }
    }
}
