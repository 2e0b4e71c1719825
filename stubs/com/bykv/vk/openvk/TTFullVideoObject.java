// Stand-in for the TT ad SDK: a full-screen video ad played as a placeholder.
package com.bykv.vk.openvk;

import android.app.Activity;

/** One placeholder full-screen video ad; see {@link StandInVideo}. */
public class TTFullVideoObject {
    public interface FullVideoVsInteractionListener {
        void onShow();

        void onVideoBarClick();

        void onClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private final VfSlot slot;
    private FullVideoVsInteractionListener listener;

    TTFullVideoObject(VfSlot slot) {
        this.slot = slot;
    }

    public void setFullScreenVideoAdInteractionListener(FullVideoVsInteractionListener listener) {
        this.listener = listener;
    }

    /** Closing before the end reports onSkippedVideo, then onClose. */
    public void showFullVideoVs(Activity activity) {
        StandInVideo.play(activity, slot, new StandInVideo.Events() {
            @Override
            public void shown() {
                if (listener != null) {
                    listener.onShow();
                }
            }

            @Override
            public void barClicked() {
                if (listener != null) {
                    listener.onVideoBarClick();
                }
            }

            @Override
            public void completed() {
                if (listener != null) {
                    listener.onVideoComplete();
                }
            }

            @Override
            public void closed(boolean completed) {
                if (listener == null) {
                    return;
                }
                if (!completed) {
                    listener.onSkippedVideo();
                }
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
    }
}
