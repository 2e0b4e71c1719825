/*
 * Turns device events into wake requests for an update-notification strategy. Process start, a
 * timed alarm, screen on, network change, a game-exit broadcast and package installs each map to a
 * WakeType. Every wake goes through wakeUp, which acts only in the process named
 * com.mobiletool.appstore and then asks DefaultUpdateStrategy whether to invoke. The lazily
 * created singleton registers its receivers and EventBus subscription once. In the main process it
 * also schedules the first alarm, and each onAlarm call wakes and then reschedules.
 */
package com.evrovan.androidtool.notification.internal;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.event.PackageAddEvent;
import com.evrovan.androidtool.notification.NotificationReceiver;
import com.evrovan.androidtool.receiver.network.NetChangeWorker;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * UpdateNotifyCenter center,check if satisfy update condition
 */
public class UpdateNotifyCenter implements NetChangeWorker {
    private static UpdateNotifyCenter sInstance;

    private UpdateNotifyStrategy mStrategy;
    /**
     * Set on screen on and cleared on screen off, so repeated screen-on broadcasts with no off
     * between them post only one wake.
     */
    private boolean mScreenOn = false;
    /**
     * Handler on the main looper, so the delayed screen-on and install wakes run on the main
     * thread.
     */
    Handler mHandler;

    public interface UpdateNotifyInvokeListener {
    }

    public enum WakeType {

        TIMER,//timer task
        @SuppressWarnings("unused")
        SCREEN,//screen on
        @SuppressWarnings("unused")
        NETWORK,//network change
        GAME,//game action
        INSTALL,//install action
        PROCESS,//process start
    }

    public enum NotifyType {
        RECENT, //notification used to install recent used apps
        UPDATE,//notification used to update apps
        TRASH,//notification used to clean trash
        APK,// notifiction used to clear installation package after installation
    }

    private UpdateNotifyCenter() {
        final Context context = MobileTools.getInstance();
        mStrategy = new DefaultUpdateStrategy();
        mHandler = new Handler(Looper.getMainLooper());
        // A failure here is swallowed and skips any registrations after the failing call, but the
        // main-process setup below still runs.
        try {
            context.registerReceiver(mScreenOnOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
            context.registerReceiver(mScreenOnOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
            context.registerReceiver(mReceiver, new IntentFilter(ACTION_GAME_EXIT));
            EventBus.getDefault().register(this);
        } catch (Exception |
                NoSuchMethodError e) {
        }
        if (isInMainProcess()) {
            setUp();
            wakeUp(WakeType.PROCESS);
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public synchronized static UpdateNotifyCenter getInstance() {
        if (sInstance == null) {
            sInstance = new UpdateNotifyCenter();
        }
        return sInstance;
    }

    BroadcastReceiver mScreenOnOffReceiver = new BroadcastReceiver() {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_SCREEN_ON)) {
                if (!mScreenOn && isInMainProcess()) {
                    mScreenOn = true;
                    // Waits 5 s after the screen turns on before waking with SCREEN.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            wakeUp(WakeType.SCREEN);
                        }
                    }, 5000L);
                }
            } else if (TextUtils.equals(intent.getAction(), Intent.ACTION_SCREEN_OFF)) {
                mScreenOn = false;
            }
        }
    };
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals(ACTION_GAME_EXIT)) {
                wakeUp(WakeType.GAME);
                return;
            }
        }
    };
    public static final String ACTION_GAME_EXIT = "com.mobiletool.appstore.ACTION_GAME_EXIT";

    @Override
    public void run(Context context) {
        wakeUp(WakeType.NETWORK);
    }

    Runnable installRunnable = new Runnable() {
        @Override
        public void run() {
            wakeUp(WakeType.INSTALL);
        }
    };

    public void onEvent(PackageAddEvent event) {
        // Removing the pending runnable before posting restarts the one-minute wait. Several
        // installs in quick succession therefore give a single INSTALL wake, 60 s after the last
        // one.
        mHandler.removeCallbacks(installRunnable);
        mHandler.postDelayed(installRunnable, 60000L);
    }

    /**
     * Schedules a one-shot RTC_WAKEUP broadcast to NotificationReceiver at the strategy's next
     * wake time. If that time is not in the future, nothing is scheduled.
     */
    private void setUp() {
        Context mContext = MobileTools.getInstance();
        long nextScan = mStrategy.getWakeUpTime(mContext);
        if (nextScan > System.currentTimeMillis()) {
            final AlarmManager alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent("android.intent.action.UPDATE_NOTIFICATION");
            intent.setClassName("com.mobiletool.appstore", NotificationReceiver.class.getName());
            alarm.set(AlarmManager.RTC_WAKEUP, nextScan,
                    PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT));
        }
    }

    /**
     * The alarm set by setUp fires once, so each alarm must schedule the next one.
     */
    public void onAlarm() {
        wakeUp(WakeType.TIMER);
        setUp();
    }

    private void wakeUp(WakeType type) {
        if (!isInMainProcess()) {
            return;
        }
        if (mStrategy.shouldInvoke(MobileTools.getInstance(), type)) {
            mStrategy.invoke(MobileTools.getInstance(), type, new UpdateNotifyInvokeListener() {
            });
        }
    }

    /**
     * Looks up this pid among the running processes. A null or empty list, no matching entry, or
     * any other process name gives false.
     */
    private boolean isInMainProcess() {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) MobileTools.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = manager.getRunningAppProcesses();
        if (processInfos == null || processInfos.isEmpty()) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processInfos) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        if (processName != null && processName.equalsIgnoreCase("com.mobiletool.appstore")) {
            return true;
        }
        return false;
    }
}
