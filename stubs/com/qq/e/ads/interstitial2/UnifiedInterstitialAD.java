// Stand-in for the GDT ad SDK: an interstitial ad shown as a placeholder dialog.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.util.StandInAdViews;

/**
 * loadAD reports onADReceive; show() opens a dialog with the placeholder and reports onADOpened
 * then onADExposure; a click reports onADClicked; closing it reports onADClosed.
 */
public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private boolean loaded;
    private Dialog dialog;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        StandInAdViews.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onADReceive();
                }
            }
        });
    }

    public void show() {
        if (!loaded || dialog != null || activity.isFinishing()) {
            return;
        }
        int[] size = StandInAdViews.sizePx(activity, 300, 300);
        FrameLayout frame = StandInAdViews.placeholder(activity, posId, size[0], size[1]);
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onADClicked();
                }
            }
        });
        StandInAdViews.cornerButton(frame, "\u00d7").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        dialog = new Dialog(activity);
        dialog.setContentView(frame);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialog = null;
                if (listener != null) {
                    listener.onADClosed();
                }
            }
        });
        dialog.show();
        if (listener != null) {
            listener.onADOpened();
            listener.onADExposure();
        }
    }

    public void close() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
