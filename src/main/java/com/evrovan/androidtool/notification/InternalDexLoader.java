package com.evrovan.androidtool.notification;

import android.os.Handler;
import android.os.Looper;

import com.evrovan.androidtool.engine.boot.Loader;
import com.evrovan.androidtool.notification.internal.UpdateNotifyCenter;

import java.util.ArrayList;
import java.util.List;

/** Boot loader that sets up the notification part: the update-notify center and a periodic alarm. */
public class InternalDexLoader implements Loader {

    private static InternalDexLoader sInstance;

    private final NotificationImpl mNotificationImpl = new NotificationImpl();

    public static synchronized InternalDexLoader getInstance() {
        if (sInstance == null) {
            sInstance = new InternalDexLoader();
        }
        return sInstance;
    }

    @Override
    public void load() {
        try {
            UpdateNotifyCenter.getInstance();
        } catch (Exception e) {
        }
        mNotificationImpl.start();
    }

    public NotificationImpl getNotificationImpl() {
        return mNotificationImpl;
    }

    /** Runs the registered OnAlarmRunnables every few hours on the main thread. */
    public static class NotificationImpl {

        private static final long ALARM_INTERVAL = 6 * 60 * 60 * 1000L;

        private final List<OnAlarmRunnable> mRunnables = new ArrayList<OnAlarmRunnable>();
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private boolean mStarted;

        private final Runnable mAlarm = new Runnable() {
            @Override
            public void run() {
                List<OnAlarmRunnable> runnables;
                synchronized (mRunnables) {
                    runnables = new ArrayList<OnAlarmRunnable>(mRunnables);
                }
                for (OnAlarmRunnable runnable : runnables) {
                    try {
                        runnable.onAlarmRun();
                    } catch (Exception e) {
                    }
                }
                mHandler.postDelayed(this, ALARM_INTERVAL);
            }
        };

        public void addOnAlarmRunnable(OnAlarmRunnable runnable) {
            synchronized (mRunnables) {
                if (runnable != null && !mRunnables.contains(runnable)) {
                    mRunnables.add(runnable);
                }
            }
        }

        synchronized void start() {
            if (mStarted) {
                return;
            }
            mStarted = true;
            mHandler.postDelayed(mAlarm, ALARM_INTERVAL);
        }
    }
}
