// Stand-in for the TT ad SDK: plays a full-screen placeholder "video" for the video ad objects.
package com.bykv.vk.openvk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A full-screen dialog showing the placeholder for {@link #DURATION_SECONDS} seconds. Events go
 * to {@link Events} in the SDK's order: shown, bar clicks, completed, closed.
 */
final class StandInVideo {
    static final int DURATION_SECONDS = 5;

    interface Events {
        void shown();

        void barClicked();

        void completed();

        /** completed is false when the viewer closed it before the end. */
        void closed(boolean completed);
    }

    private StandInVideo() {
    }

    static void play(Activity activity, VfSlot slot, final Events events) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final FrameLayout frame = StandInAds.placeholder(activity, slot,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                events.barClicked();
            }
        });
        final TextView close = StandInAds.cornerButton(frame, "\u00d7 " + DURATION_SECONDS, Gravity.TOP | Gravity.END);
        final boolean[] completed = {false};
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(frame);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                events.closed(completed[0]);
            }
        });
        dialog.show();
        events.shown();
        for (int i = 1; i <= DURATION_SECONDS; i++) {
            final int left = DURATION_SECONDS - i;
            StandInAds.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!dialog.isShowing() || completed[0]) {
                        return;
                    }
                    if (left > 0) {
                        close.setText("\u00d7 " + left);
                    } else {
                        completed[0] = true;
                        close.setText("\u00d7");
                        events.completed();
                    }
                }
            }, i * 1000L);
        }
    }
}
