package com.evrovan.androidtool.shortcut;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrovan.androidtool.appmanage.LocalAppLoader;
import com.evrovan.androidtool.db.LocalAppDao;

/**
 * Brings the local app table up to date off the main thread, then reports on the main thread.
 * With onlyIfEmpty the sync runs only while the table has no rows yet.
 */
public class LocalGameLoader extends Thread {

    public interface OnLoadListener {
        void onLoaded();
    }

    private final Context context;
    private final OnLoadListener listener;
    private final boolean onlyIfEmpty;

    public LocalGameLoader(Context context, OnLoadListener listener, boolean onlyIfEmpty) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
        this.onlyIfEmpty = onlyIfEmpty;
    }

    @Override
    public void run() {
        try {
            if (!onlyIfEmpty || LocalAppDao.getInstance(context).getAllLocalApps().isEmpty()) {
                LocalAppLoader.getInstance().run();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoaded();
                }
            }
        });
    }
}
