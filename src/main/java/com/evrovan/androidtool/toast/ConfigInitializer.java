package com.evrovan.androidtool.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * App-wide toasts: init() keeps the application context, show() can then be called from any thread.
 */
public class ConfigInitializer {

    private static Context sContext;
    private static Handler sHandler;

    private ConfigInitializer() {
    }

    /** Keeps the context; toasts are posted to the given handler, or to the main thread when null. */
    public static synchronized void init(Context context, Handler handler) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        sHandler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    /** Shows a short toast; does nothing before init(). */
    public static void show(final String text) {
        final Context context;
        final Handler handler;
        synchronized (ConfigInitializer.class) {
            context = sContext;
            handler = sHandler;
        }
        if (context == null || handler == null || TextUtils.isEmpty(text)) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
