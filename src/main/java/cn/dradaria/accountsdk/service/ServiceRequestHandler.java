/*
 * Binds to the remote account service on demand and runs AccountServiceRequest tasks against it. A
 * request sent while unbound waits in a queue, and the first such request starts a bind. When the
 * binding arrives, death notification is registered, the idle monitor starts and the queue is
 * drained. The monitor unbinds once the queue is empty. A dead binder, or a disconnect while
 * bound, clears the service reference, the connecting flag and any queued requests, so the next
 * request binds again.
 */
package cn.dradaria.accountsdk.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import cn.dradaria.accountsdk.aidl.INBAccountService;
import cn.dradaria.accountsdk.common.SDKConfiguration;
import cn.dradaria.accountsdk.common.SDKLogUtils;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ServiceRequestHandler implements ServiceConnection,
		IBinder.DeathRecipient, ConnectionReleaser {
	private final Context mContext;
	private final ConcurrentLinkedQueue<AccountServiceRequest> mWaitingQueue;
	private IdleTimeoutMonitor mTimerTask;
	private IBinder mBinder;
	private INBAccountService mService;
	/**
	 * Set while a bind is pending, so repeated requests trigger only one bindService call.
	 */
	private boolean mIsConnecting = false;

	public ServiceRequestHandler(Context context) {
		mContext = context;
		mWaitingQueue = new ConcurrentLinkedQueue<AccountServiceRequest>();
		mTimerTask = new IdleTimeoutMonitor(this);
	}

	public synchronized boolean sendRequest(AccountServiceRequest request) {
		if (isConnected()) {
			request.execute(mService);
		} else {
			mWaitingQueue.offer(request);
			connect();
		}
		return false;
	}

	private void handleWaitingQueue() {
		AccountServiceRequest request;
		while ((request = mWaitingQueue.poll()) != null) {
			request.execute(mService);
		}
	}

	private synchronized void connect() {
		if ((mService == null) && !mIsConnecting) {
			mIsConnecting = true;
			// If the bind cannot be started, the flag is cleared so a later request retries; the
			// queued request stays queued.
			if (!mContext.bindService(createAccessIntent(), this,
					Context.BIND_AUTO_CREATE)) {
				mIsConnecting = false;
			}
		}
	}

	private boolean isConnected() {
		return mService != null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		synchronized (this) {
			mBinder = binder;
			mService = INBAccountService.Stub.asInterface(mBinder);
			mIsConnecting = false;
			try {
				// If linkToDeath throws, binderDied drops every queued request instead of running
				// it.
				mBinder.linkToDeath(this, 0);
				mTimerTask.start();
				handleWaitingQueue();
			} catch (RemoteException e) {
				binderDied();
			}
		}
	}

	private Intent createAccessIntent() {
		ComponentName componentName = new ComponentName("cn.dradaria.accounts",
				"cn.dradaria.accounts.nbaccountservice.NBAccountService");
		String action = SDKConfiguration.isNewAccountIntent(mContext) ? "cn.dradaria.accounts.NBACCOUNT_SERVICE"
				: "android.intent.action.NBAccountService";
		Intent intent = new Intent(action);
		intent.setComponent(componentName);
		return intent;
	}

	@Override
	public void binderDied() {
		SDKLogUtils.d("binderDied");
		mService = null;
		mIsConnecting = false;
		mWaitingQueue.clear();
		mTimerTask.stop();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	@Override
	public synchronized void disconnect() {
		SDKLogUtils.d("disconnect");
		if (mService != null) {
			mBinder.unlinkToDeath(this, 0);
			mContext.unbindService(this);
			mService = null;
			mIsConnecting = false;
			mWaitingQueue.clear();
		}
	}

	@Override
	public boolean isConnectionFree() {
		// Only queued requests count; tasks already handed to execute do not keep the connection
		// alive.
		return mWaitingQueue.isEmpty();
	}

}
