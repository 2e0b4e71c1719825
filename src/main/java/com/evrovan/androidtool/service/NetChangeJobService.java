/*
 * Does the network-change work through JobScheduler. Each job start (re)arms a 30-second delay on
 * a Handler, and when the delay ends a single NetChangeThread runs. The thread's onFinish callback
 * clears the state and ends the job without rescheduling it.
 */
package com.evrovan.androidtool.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Message;

import com.evrovan.androidtool.util.LogUtil;

@TargetApi(21)
public class NetChangeJobService extends JobService implements NetChangeThread.NetChangeCallback{

    private static final String TAG="NetChangeJobService";

    private static final int DELAY_DURATION = 30 * 1000;
    private static final int MSG_DOWORK = 100;

    private NetChangeThread mWorkderThread;
    private boolean mPending = false;
    private JobParameters mParams;

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.d(TAG, "handleMessage");
            doWork();
        };
    };


    @Override
    public boolean onStartJob(JobParameters params) {
        mParams = params;
        // Removing the queued message first means repeated starts within 30 s collapse into one
        // run, 30 s after the latest start.
        mHandler.removeMessages(MSG_DOWORK);
        mHandler.sendEmptyMessageDelayed(MSG_DOWORK, DELAY_DURATION);
        LogUtil.d(TAG, "onStartCommand");
        // Returning true keeps the job open until jobFinished is called from onFinish.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a job stopped by the system is not rescheduled.
        return false;
    }

    private void doWork() {
        synchronized (this) {
            // mPending and the null check make sure only one NetChangeThread runs until onFinish
            // clears both.
            if(!mPending){
                mPending = true;
                LogUtil.d(TAG, "doWork");
                if(mWorkderThread == null){
                    mWorkderThread = new NetChangeThread(getApplicationContext(), this);
                    mWorkderThread.start();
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
            mPending = false;
            mWorkderThread = null;
        }
        jobFinished(mParams, false);
    }
}
