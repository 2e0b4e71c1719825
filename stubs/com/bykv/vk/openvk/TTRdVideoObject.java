// Stand-in for the TT ad SDK: a reward video ad played as a placeholder.
package com.bykv.vk.openvk;

import android.app.Activity;

/** One placeholder reward video ad; watching it to the end earns the slot's reward. */
public class TTRdVideoObject {
    public interface RdVrInteractionListener {
        void onShow();

        void onVideoBarClick();

        void onClose();

        void onVideoComplete();

        void onVideoError();

        void onRdVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg);

        void onSkippedVideo();
    }

    private final VfSlot slot;
    private RdVrInteractionListener listener;

    TTRdVideoObject(VfSlot slot) {
        this.slot = slot;
    }

    public void setRdVrInteractionListener(RdVrInteractionListener listener) {
        this.listener = listener;
    }

    /** At the end: onVideoComplete then onRdVerify; closing early gives onSkippedVideo. */
    public void showRdVideoVr(Activity activity) {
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
                if (listener != null) {
                    listener.onRdVerify(true, slot.getRewardAmount(), slot.getRewardName(), 0, "");
                }
            }

            @Override
            public void closed(boolean completed) {
                if (listener != null && !completed) {
                    listener.onSkippedVideo();
                }
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
    }
}
