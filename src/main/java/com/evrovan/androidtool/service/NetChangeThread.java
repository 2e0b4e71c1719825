package com.evrovan.androidtool.service;

import android.content.Context;
import android.os.Process;

import com.evrovan.androidtool.receiver.network.NetChangeManager;
import com.evrovan.androidtool.util.LogUtil;

public class NetChangeThread extends Thread{
    private Context mContext;
    private NetChangeCallback mCallback;
    public NetChangeThread() {
        super("NetChange Service");
    }
    
    public NetChangeThread(Context context, NetChangeCallback callback) {
        this();
        mContext  = context;
        mCallback = callback; 
    }
    
    @Override
    public void run() {
        if (mCallback != null) {
            mCallback.onStart();
        }
        LogUtil.d("WorkerThread", "WorkerThread run");
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        NetChangeManager.getInstance().exec(mContext);
        if (mCallback != null) {
            mCallback.onFinish();
        }
    }

    interface NetChangeCallback {
        public void onStart();
        public void onFinish();
    }
}
