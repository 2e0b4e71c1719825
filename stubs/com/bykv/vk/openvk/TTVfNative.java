// Stand-in for the TT ad SDK: ad loader; each load answers with one placeholder ad built from the request.
package com.bykv.vk.openvk;

import android.content.Context;

import java.util.List;

/**
 * Loads ads for a {@link VfSlot}. No network: every load posts one placeholder ad of the
 * requested kind to the listener on the main thread.
 */
public class TTVfNative {
    private final Context context;

    TTVfNative(Context context) {
        this.context = context;
    }

    public interface NtExpressVfListener {
        void onError(int code, String message);

        void onNtExpressVnLoad(List<TTNtExpressObject> ads);
    }

    public interface VfListListener {
        void onError(int code, String message);

        void onVfListLoad(List<TTVfObject> ads);
    }

    public interface NtVfListener {
        void onError(int code, String message);

        void onDrawVfLoad(List<TTNtObject> ads);
    }

    public interface SphVfListener {
        void onError(int code, String message);

        void onTimeout();

        void onSphVsLoad(TTSphObject ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullVideoVsLoad(TTFullVideoObject ad);

        void onFullVideoCached();
    }

    public interface RdVideoVfListener {
        void onError(int code, String message);

        void onRdVideoVrLoad(TTRdVideoObject ad);

        void onRdVideoCached();
    }

    /** Feed template ad. */
    public void loadNtExpressVn(VfSlot slot, NtExpressVfListener listener) {
        loadExpress(slot, listener);
    }

    /** Interstitial template ad: shown with {@link TTNtExpressObject#showInteractionExpress}. */
    public void loadItExpressVi(VfSlot slot, NtExpressVfListener listener) {
        loadExpress(slot, listener);
    }

    /** Banner template ad. */
    public void loadBnExpressVb(VfSlot slot, NtExpressVfListener listener) {
        loadExpress(slot, listener);
    }

    private void loadExpress(final VfSlot slot, final NtExpressVfListener listener) {
        if (listener == null) {
            return;
        }
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                listener.onNtExpressVnLoad(StandInAds.single(new TTNtExpressObject(context, slot)));
            }
        });
    }

    /** Feed ad that the caller lays out itself. */
    public void loadVfList(final VfSlot slot, final VfListListener listener) {
        if (listener == null) {
            return;
        }
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                listener.onVfListLoad(StandInAds.single(new TTVfObject(slot)));
            }
        });
    }

    /** Native ad that the caller lays out itself. */
    public void loadNativeVn(final VfSlot slot, final NtVfListener listener) {
        if (listener == null) {
            return;
        }
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                listener.onDrawVfLoad(StandInAds.single(new TTNtObject(slot)));
            }
        });
    }

    public void loadSphVs(final VfSlot slot, final SphVfListener listener, int timeoutMillis) {
        if (listener == null) {
            return;
        }
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                listener.onSphVsLoad(new TTSphObject(context, slot));
            }
        });
    }

    public void loadFullVideoVs(final VfSlot slot, final FullScreenVideoAdListener listener) {
        if (listener == null) {
            return;
        }
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                listener.onFullVideoVsLoad(new TTFullVideoObject(slot));
                listener.onFullVideoCached();
            }
        });
    }

    public void loadRdVideoVr(final VfSlot slot, final RdVideoVfListener listener) {
        if (listener == null) {
            return;
        }
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                listener.onRdVideoVrLoad(new TTRdVideoObject(slot));
                listener.onRdVideoCached();
            }
        });
    }
}
