// Stand-in for the passport sign-in SDK: answers every request with a clean failure.
package com.evrovan.passportsdk;

import android.os.Handler;
import android.os.Looper;

import com.evrovan.passportsdk.http.ImageDownloaderListener;

/** The stand-in has no sign-in service: every request fails, reported on the main thread. */
final class StandInPassport {
    /** The sign-in service is not available in this build: no request can succeed. */
    static final int ERR_SERVICE_UNAVAILABLE = -10;
    static final String NOT_AVAILABLE = "sign-in service not available";

    private StandInPassport() {
    }

    static void fail(final IResponseUIListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFail(ERR_SERVICE_UNAVAILABLE, NOT_AVAILABLE);
            }
        });
    }

    static void fail(final ImageDownloaderListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFail(ERR_SERVICE_UNAVAILABLE, NOT_AVAILABLE);
            }
        });
    }
}
