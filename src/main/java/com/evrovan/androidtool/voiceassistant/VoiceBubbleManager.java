package com.evrovan.androidtool.voiceassistant;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;

/** Voice assistant guide bubble: grows the button back and shows a server picture above it for a few seconds. */
public class VoiceBubbleManager {

    private static final long SHOW_DURATION = 5000;

    private final Activity mActivity;
    private View mAnchor;
    private String mImageUrl;
    private PopupWindow mPopup;
    private boolean mDismissed;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hidePopup();
        }
    };

    public VoiceBubbleManager(Activity activity) {
        mActivity = activity;
    }

    public void show(View anchor, String imageUrl) {
        mAnchor = anchor;
        mImageUrl = imageUrl;
        mDismissed = false;
        if (anchor != null) {
            anchor.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
        }
        show();
    }

    /** Shows the bubble again, unless it was never set up or has been dismissed. */
    public void show() {
        if (mAnchor == null || mDismissed || TextUtils.isEmpty(mImageUrl) || mActivity.isFinishing()) {
            return;
        }
        if (mPopup == null) {
            ImageView image = new ImageView(mActivity);
            image.setAdjustViewBounds(true);
            try {
                Glide.with(mActivity).load(mImageUrl).into(image);
            } catch (Exception e) {
            }
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    mAnchor.performClick();
                }
            });
            mPopup = new PopupWindow(image, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopup.setOutsideTouchable(true);
        }
        final View anchor = mAnchor;
        anchor.post(new Runnable() {
            @Override
            public void run() {
                if (mDismissed || mActivity.isFinishing() || anchor.getWindowToken() == null || mPopup.isShowing()) {
                    return;
                }
                try {
                    mPopup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    int height = mPopup.getContentView().getMeasuredHeight();
                    mPopup.showAsDropDown(anchor, 0, -anchor.getHeight() - height);
                } catch (Exception e) {
                }
                anchor.removeCallbacks(mHideRunnable);
                anchor.postDelayed(mHideRunnable, SHOW_DURATION);
            }
        });
    }

    public void dismiss() {
        mDismissed = true;
        hidePopup();
    }

    private void hidePopup() {
        if (mPopup != null && mPopup.isShowing()) {
            try {
                mPopup.dismiss();
            } catch (Exception e) {
            }
        }
    }
}
