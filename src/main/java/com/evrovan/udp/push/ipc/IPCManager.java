package com.evrovan.udp.push.ipc;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evrovan.udp.push.IConfigRetriever;
import com.evrovan.udp.push.PushService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Binds to other apps' PushService to read their push settings; a held package keeps its connection. */
public class IPCManager {

    private static IPCManager sInstance;

    private final Context mContext;
    private final Map<String, ServiceConnection> mConnections = new HashMap<String, ServiceConnection>();
    private final Set<String> mHeld = new HashSet<String>();

    private IPCManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized IPCManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new IPCManager(context);
        }
        return sInstance;
    }

    /** The retriever of otherContext's app once bound; null when its service cannot be bound. */
    public LiveData<IConfigRetriever> getConfigRetriever(Context otherContext) {
        final MutableLiveData<IConfigRetriever> result = new MutableLiveData<IConfigRetriever>();
        final String packageName = otherContext.getPackageName();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                result.postValue(IConfigRetriever.Stub.asInterface(service));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent();
        intent.setClassName(packageName, PushService.class.getName());
        boolean bound;
        try {
            bound = mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            unbindQuietly(connection);
            result.postValue(null);
            return result;
        }
        ServiceConnection previous;
        synchronized (this) {
            previous = mConnections.put(packageName, connection);
        }
        if (previous != null) {
            unbindQuietly(previous);
        }
        return result;
    }

    /** Unbinds the package's connection unless unbind is false or the package is held. */
    public void releaseConfigRetriever(String packageName, IConfigRetriever retriever,
            boolean unbind) {
        ServiceConnection connection;
        synchronized (this) {
            if (!unbind || mHeld.contains(packageName)) {
                return;
            }
            connection = mConnections.remove(packageName);
        }
        if (connection != null) {
            unbindQuietly(connection);
        }
    }

    public synchronized void holdConfigRetriver(String packageName) {
        mHeld.add(packageName);
    }

    public synchronized void unHoldConfigRetriver(String packageName) {
        mHeld.remove(packageName);
    }

    private void unbindQuietly(ServiceConnection connection) {
        try {
            mContext.unbindService(connection);
        } catch (IllegalArgumentException e) {
            // was not bound
        }
    }
}
