package com.evrovan.androidtool.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;

import com.evrovan.androidtool.interfaces.TabClickListener;

/**
 * Tells single from double taps. A tap is reported as a single click once the double-tap timeout
 * has passed without a second tap; a second tap within it is reported as a double click instead.
 */
public class ClickHelper {

    public static void bind(View view, final TabClickListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        view.setOnClickListener(new View.OnClickListener() {
            private Runnable pending;

            @Override
            public void onClick(final View v) {
                if (pending != null) {
                    handler.removeCallbacks(pending);
                    pending = null;
                    listener.onDoubleClick(v);
                    return;
                }
                pending = new Runnable() {
                    @Override
                    public void run() {
                        pending = null;
                        listener.onClick(v);
                    }
                };
                handler.postDelayed(pending, ViewConfiguration.getDoubleTapTimeout());
            }
        });
    }
}
