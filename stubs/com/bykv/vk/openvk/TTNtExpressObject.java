// Stand-in for the TT ad SDK: a template ad that renders itself into a placeholder view.
package com.bykv.vk.openvk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * One placeholder template ad. render() builds its view (sized from the request) and reports
 * onRenderSuccess; onShow follows when the view is on screen and onClicked when it is clicked.
 * The corner mark opens the dislike dialog or callback.
 */
public class TTNtExpressObject {
    public interface ExpressNtInteractionListener {
        void onClicked(View view, int type);

        void onShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    /** Listener of an interstitial template ad, which is also told when its dialog closes. */
    public interface NtInteractionListener extends ExpressNtInteractionListener {
        void onDismiss();
    }

    private final Context context;
    private final VfSlot slot;
    private FrameLayout view;
    private ExpressNtInteractionListener listener;
    private TTDislikeDialogAbstract dislikeDialog;
    private TTVfDislike.DislikeInteractionCallback dislikeCallback;
    private TTAppDownloadListener downloadListener;
    private boolean destroyed;
    private Dialog shownDialog;

    TTNtExpressObject(Context context, VfSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public void setExpressInteractionListener(ExpressNtInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        this.dislikeDialog = dialog;
    }

    public void setDislikeCallback(Activity activity, TTVfDislike.DislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    /** The placeholder ads carry no dislike reasons. */
    public List<FilterWord> getFilterWords() {
        return new ArrayList<>();
    }

    public int getInteractionType() {
        return StandInAds.INTERACTION_TYPE;
    }

    public int getImageMode() {
        return StandInAds.IMAGE_MODE;
    }

    public View getExpressNtView() {
        if (view == null) {
            view = buildView();
        }
        return view;
    }

    public void render() {
        final View v = getExpressNtView();
        final float[] size = StandInAds.expressSizeDp(context, slot);
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) {
                    listener.onRenderSuccess(v, size[0], size[1]);
                }
            }
        });
    }

    /** Shows the ad in a dialog; closing it reports onDismiss. */
    public void showInteractionExpress(Activity activity) {
        View v = getExpressNtView();
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(v);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                shownDialog = null;
                if (listener instanceof NtInteractionListener) {
                    ((NtInteractionListener) listener).onDismiss();
                }
            }
        });
        shownDialog = dialog;
        dialog.show();
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        dislikeDialog = null;
        dislikeCallback = null;
        downloadListener = null;
    }

    private FrameLayout buildView() {
        float[] size = StandInAds.expressSizeDp(context, slot);
        final FrameLayout frame = StandInAds.placeholder(context, slot,
                StandInAds.dp(context, size[0]), StandInAds.dp(context, size[1]));
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClicked(v, getInteractionType());
                }
            }
        });
        StandInAds.cornerButton(frame, "\u00d7", Gravity.TOP | Gravity.END).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dislike();
            }
        });
        StandInAds.whenShown(frame, new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) {
                    listener.onShow(frame, getInteractionType());
                }
            }
        });
        return frame;
    }

    /** The corner mark closes the interstitial dialog, else runs the dislike flow. */
    private void dislike() {
        if (shownDialog != null) {
            shownDialog.dismiss();
        } else if (dislikeDialog != null) {
            dislikeDialog.show();
        } else if (dislikeCallback != null) {
            dislikeCallback.onSelected(0, "");
        } else if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
