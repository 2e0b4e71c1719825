// Stand-in for the GDT ad SDK: a splash ad shown as a placeholder with a skip countdown.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.StandInAdViews;

import java.util.HashMap;
import java.util.Map;

/**
 * fetchAndShowIn reports onADLoaded, puts the placeholder into the container and reports
 * onADPresent and onADExposure, then ticks each second and reports onADDismissed at the end or
 * when skipped.
 */
public class SplashAD {
    /** How long a loaded splash ad stays valid. */
    private static final long EXPIRE_MILLIS = 30 * 60 * 1000L;

    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;
    private final Map<String, String> ext = new HashMap<>();
    private boolean dismissed;

    public SplashAD(Activity activity, String posId, SplashADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public Map<String, String> getExt() {
        return ext;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        StandInAdViews.post(new Runnable() {
            @Override
            public void run() {
                show(container);
            }
        });
    }

    private void show(ViewGroup container) {
        if (listener == null || container == null) {
            return;
        }
        listener.onADLoaded(System.currentTimeMillis() + EXPIRE_MILLIS);
        FrameLayout frame = StandInAdViews.placeholder(activity, posId,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dismissed) {
                    listener.onADClicked();
                }
            }
        });
        final TextView skip = StandInAdViews.cornerButton(frame, "Skip " + StandInAdViews.SPLASH_SECONDS);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        container.removeAllViews();
        container.addView(frame);
        listener.onADPresent();
        StandInAdViews.whenShown(frame, new Runnable() {
            @Override
            public void run() {
                if (!dismissed) {
                    listener.onADExposure();
                }
            }
        });
        for (int i = 1; i <= StandInAdViews.SPLASH_SECONDS; i++) {
            final long left = (StandInAdViews.SPLASH_SECONDS - i) * 1000L;
            StandInAdViews.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dismissed) {
                        return;
                    }
                    listener.onADTick(left);
                    skip.setText("Skip " + left / 1000);
                    if (left == 0) {
                        dismiss();
                    }
                }
            }, i * 1000L);
        }
    }

    private void dismiss() {
        if (!dismissed) {
            dismissed = true;
            listener.onADDismissed();
        }
    }
}
