// Stand-in for the TT ad SDK: a native ad the app lays out itself (title, images, logo, click views).
package com.bykv.vk.openvk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

/** One placeholder native ad built from its request. */
public class TTNtObject {
    public interface AdInteractionListener {
        void onAdClicked(View view, TTNtObject ad);

        void onAdCreativeClick(View view, TTNtObject ad);

        void onAdShow(TTNtObject ad);
    }

    final VfSlot slot;
    private final String title;
    private final Map<String, Object> mediaExtraInfo;
    private TTAppDownloadListener downloadListener;

    TTNtObject(VfSlot slot) {
        this.slot = slot;
        this.title = StandInAds.titleFor(slot);
        this.mediaExtraInfo = StandInAds.extraInfo();
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return "";
    }

    public String getSource() {
        return "";
    }

    public TTImage getIcon() {
        return new TTImage(0, 0, null);
    }

    public List<TTImage> getImageList() {
        return StandInAds.single(new TTImage(slot.getImgAcceptedWidth(), slot.getImgAcceptedHeight(), null));
    }

    /** A small solid-colour logo. */
    public Bitmap getAdLogo() {
        return StandInAds.bitmap(slot, 32, 16);
    }

    public int getInteractionType() {
        return StandInAds.INTERACTION_TYPE;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
    }

    public void setActivityForDownloadApp(Activity activity) {
    }

    /**
     * Clicks on a creative view report onAdCreativeClick, on the other click views onAdClicked;
     * onAdShow follows once the container is on screen.
     */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, final List<View> creativeViews,
                                           final AdInteractionListener listener) {
        if (listener == null) {
            return;
        }
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (creativeViews != null && creativeViews.contains(v)) {
                    listener.onAdCreativeClick(v, TTNtObject.this);
                } else {
                    listener.onAdClicked(v, TTNtObject.this);
                }
            }
        };
        if (clickViews != null) {
            for (View v : clickViews) {
                if (v != null) {
                    v.setOnClickListener(click);
                }
            }
        }
        if (creativeViews != null) {
            for (View v : creativeViews) {
                if (v != null) {
                    v.setOnClickListener(click);
                }
            }
        }
        if (container != null) {
            StandInAds.whenShown(container, new Runnable() {
                @Override
                public void run() {
                    listener.onAdShow(TTNtObject.this);
                }
            });
        }
    }
}
