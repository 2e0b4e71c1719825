/*
 * Does the network-change work as a started service on versions below Android O. Each start
 * command (re)arms a 30-second delay on a Handler, so a burst of starts results in one run. When
 * the delay ends, a single NetChangeThread is launched, and its onFinish callback resets the state
 * and stops the service. start picks this service or the JobScheduler job depending on the Android
 * version.
 */
package com.evrovan.androidtool.service;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.Utils;

public class NetChangeService extends Service implements NetChangeThread.NetChangeCallback {

    private static final String TAG = "NetChangeService";
    private static final int DELAY_DURATION = 30 * 1000;
    private static final int MSG_DOWORK = 100;

    private NetChangeThread workerThread;

    private boolean pending = false;

    private Handler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate on the main thread, so the delayed message and doWork run there.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LogUtil.d(TAG, "handleMessage");
                doWork();
            };
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);
        // Drops any queued run so the 30-second delay counts from the latest start command.
        handler.removeMessages(MSG_DOWORK);
        handler.sendEmptyMessageDelayed(MSG_DOWORK, DELAY_DURATION);
        LogUtil.d(TAG, "onStartCommand");
        return result;
    }

    private void doWork() {
        synchronized (this) {
            // The pending flag and the null check allow only one worker thread until onFinish
            // resets them, and further delays expiring meanwhile do nothing.
            if(!pending){
                pending = true;
                LogUtil.d(TAG, "doWork");
                if(workerThread == null){
                    workerThread = new NetChangeThread(this, this);
                    workerThread.start();
                }
            }
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
        synchronized (this) {
            pending = false;
            workerThread = null;
        }
        // Stops the service once the work is done; a later start() creates it again.
        stopSelf();
    }

    public static void start(Context context){
        if(Utils.isUnderO()){
            // Below Android O a broadcast is sent and this service is started. From O onward a job
            // is scheduled for NetChangeJobService instead.
            context.sendBroadcast(new Intent("com.mobiletool.appstore.network.change.action"));
            context.startService(new Intent(context, NetChangeService.class));
        }else{
            int jobId = JobIdHelper.getInstance().getJobId(NetChangeJobService.class);
            ComponentName component = new ComponentName(context, NetChangeJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(jobId, component);
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // An override deadline of 0 lets the job run as soon as possible, with no other
            // constraints set.
            builder.setOverrideDeadline(0);
            jobScheduler.schedule(builder.build());
        }
    }
}
