/*
 * Runs requests against a remote service that is bound on demand and unbound when idle.
 * sendRequest runs a request at once if a service is held; otherwise it queues the request and
 * calls connect, which binds on a background thread. onServiceConnected stores the interface,
 * registers for binder death, starts the DisconnectTimer and drains the queue. The timer then
 * calls isConnectionFree and disconnect. Binder death, service disconnection and release drop the
 * service and discard queued requests without running them.
 */
package cn.dradaria.oauthsdk.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import cn.dradaria.binder.IBinderService;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ServiceRequestHandler implements ServiceConnection,
        IBinder.DeathRecipient, ConnectionController {

    /**
     * Held weakly, so the handler does not keep the Context alive. If the Context is collected,
     * connect returns early and queued requests wait.
     */
    private WeakReference<Context> mContext;
    private DisconnectTimer mTimerTask;
    private IBinder mBinder;
    /**
     * Set from the start of a bind until onServiceConnected or a failed bind, so a second connect
     * call does not bind again while one is pending.
     */
    private boolean mIsConnecting = false;
    /**
     * Concurrent queue, because sendRequest adds to it without the lock while drains run under the
     * lock.
     */
    private final ConcurrentLinkedQueue<ServiceAsyncRequest> mWaitingQueue;
    private IBinderService mService;

    public ServiceRequestHandler(Context context) {
        mContext = new WeakReference<Context>(context);
        mWaitingQueue = new ConcurrentLinkedQueue<ServiceAsyncRequest>();
        mTimerTask = new DisconnectTimer(this);
    }

    public void sendRequest(ServiceAsyncRequest request) {
        // The field is read once, so the null check and execute see the same service.
        IBinderService service = mService;
        if (service != null) {
            request.execute(service);
        } else {
            mWaitingQueue.offer(request);
            connect();
        }
    }

    private void handleWaitingQueue() {
        ServiceAsyncRequest req = null;
        while ((req = mWaitingQueue.poll()) != null) {
            // Both callers hold the lock and have just found or set a non-null mService.
            req.execute(mService);
        }
    }

    private synchronized void connect() {
        final Context context = mContext.get();
        // Already bound: drain at once, which covers a request queued by sendRequest while
        // onServiceConnected was running.
        if (mService != null) {
            handleWaitingQueue();
            return;
        }
        if (context == null || mIsConnecting) {
            return;
        }
        mIsConnecting = true;
        // bindService is issued on a new thread; a successful outcome arrives later through
        // onServiceConnected.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // BIND_AUTO_CREATE starts the service if it is not running.
                boolean bound = context.bindService(createAccessIntent(),
                        ServiceRequestHandler.this, Context.BIND_AUTO_CREATE);
                // On failure the flag is cleared so a later connect can try again; the queued
                // request stays queued.
                if (!bound) {
                    synchronized (ServiceRequestHandler.this) {
                        mIsConnecting = false;
                    }
                }
            }
        }).start();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        synchronized (ServiceRequestHandler.this) {
            mBinder = binder;
            mService = IBinderService.Stub.asInterface(binder);
            mIsConnecting = false;
            try {
                // linkToDeath throws RemoteException if the remote process has already died; that
                // case is handled like binderDied.
                mBinder.linkToDeath(ServiceRequestHandler.this, 0);
                // Starts idle checks, every 5 s after an initial 5 s delay, before the backlog is
                // run.
                mTimerTask.start();
                handleWaitingQueue();
            } catch (RemoteException e) {
                binderDied();
            }
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mIsConnecting = false;
        mService = null;
        mWaitingQueue.clear();
    }

    private Intent createAccessIntent() {
        // Explicit component, so the bind targets only that service.
        ComponentName comp = new ComponentName("cn.dradaria.accounts",
                "cn.dradaria.accounts.service.NBService");
        Intent intent = new Intent("android.intent.action.NBService");
        intent.setComponent(comp);
        return intent;
    }

    @Override
    public void binderDied() {
        mIsConnecting = false;
        mService = null;
        mWaitingQueue.clear();
        mTimerTask.stop();
    }

    @Override
    public synchronized void disconnect() {
        Log.d("ServicRequestHandler", "disconnect");
        try {
            mIsConnecting = false;
            if (mService != null) {
                // Unlinking first means a deliberate unbind is not later reported through
                // binderDied.
                mBinder.unlinkToDeath(this, 0);
                if (mContext.get() != null) {
                    mContext.get().unbindService(this);
                }
                mService = null;
                mWaitingQueue.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean isConnectionFree() {
        // Only queued requests count; a request already passed to execute does not keep the
        // connection busy.
        return mWaitingQueue.isEmpty();
    }

    /**
     * Unlike disconnect, also clears the queue and stops the timer when no service is bound.
     */
    public void release() {
        mIsConnecting = false;
        if (mService != null) {
            if (mBinder != null) {
                mBinder.unlinkToDeath(this, 0);
            }
            if (mContext.get() != null) {
                mContext.get().unbindService(this);
            }
            mService = null;
        }
        mWaitingQueue.clear();
        mTimerTask.stop();
    }
}
