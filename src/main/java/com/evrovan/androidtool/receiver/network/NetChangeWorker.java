package com.evrovan.androidtool.receiver.network;

import android.content.Context;

/** Work to run when the device comes back online; run() is called on a worker thread. */
public interface NetChangeWorker {
    void run(Context context);
}
