// Stand-in for the TT ad SDK: a splash ad shown as a full-size placeholder with a skip countdown.
package com.bykv.vk.openvk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One placeholder splash ad. Once its view is on screen it reports onShow and counts down
 * {@link #DURATION_SECONDS} seconds to onTimeOver; the skip button reports onSkip.
 */
public class TTSphObject {
    static final int DURATION_SECONDS = 5;

    public interface VfInteractionListener {
        void onClicked(View view, int interactionType);

        void onShow(View view, int interactionType);

        void onSkip();

        void onTimeOver();
    }

    private final Context context;
    private final VfSlot slot;
    private FrameLayout view;
    private VfInteractionListener listener;
    private TTAppDownloadListener downloadListener;
    private boolean finished;

    TTSphObject(Context context, VfSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public void setSplashInteractionListener(VfInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    public int getInteractionType() {
        return StandInAds.INTERACTION_TYPE;
    }

    public View getSplashView() {
        if (view == null) {
            view = buildView();
        }
        return view;
    }

    private FrameLayout buildView() {
        final FrameLayout frame = StandInAds.placeholder(context, slot,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !finished) {
                    listener.onClicked(v, getInteractionType());
                }
            }
        });
        final TextView skip = StandInAds.cornerButton(frame, "Skip " + DURATION_SECONDS, Gravity.TOP | Gravity.END);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!finished) {
                    finished = true;
                    if (listener != null) {
                        listener.onSkip();
                    }
                }
            }
        });
        StandInAds.whenShown(frame, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onShow(frame, getInteractionType());
                }
                countDown(skip);
            }
        });
        return frame;
    }

    private void countDown(final TextView skip) {
        for (int i = 1; i <= DURATION_SECONDS; i++) {
            final int left = DURATION_SECONDS - i;
            StandInAds.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (finished) {
                        return;
                    }
                    if (left > 0) {
                        skip.setText("Skip " + left);
                    } else {
                        finished = true;
                        if (listener != null) {
                            listener.onTimeOver();
                        }
                    }
                }
            }, i * 1000L);
        }
    }
}
