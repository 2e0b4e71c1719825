package com.evrovan.androidtool;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/** Shows a short bubble under the download icon naming the app that was just added to downloads. */
public class TargetBubbleManager {

    private static final long SHOW_DURATION = 3000;

    private final Activity mActivity;
    private PopupWindow mPopup;
    private ImageView mIconView;
    private TextView mNameView;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public TargetBubbleManager(Activity activity) {
        mActivity = activity;
    }

    public void show(String icon, String name) {
        final View anchor = mActivity.findViewById(R.id.right_icon);
        if (anchor == null || mActivity.isFinishing() || TextUtils.isEmpty(name)) {
            return;
        }
        if (mPopup == null) {
            createPopup();
        }
        mNameView.setText(name + " 已加入下载");
        if (!TextUtils.isEmpty(icon)) {
            mIconView.setVisibility(View.VISIBLE);
            try {
                Glide.with(mActivity).load(icon).into(mIconView);
            } catch (Exception e) {
            }
        } else {
            mIconView.setVisibility(View.GONE);
        }
        anchor.removeCallbacks(mHideRunnable);
        anchor.post(new Runnable() {
            @Override
            public void run() {
                if (mActivity.isFinishing() || anchor.getWindowToken() == null) {
                    return;
                }
                try {
                    if (mPopup.isShowing()) {
                        mPopup.update();
                    } else {
                        mPopup.showAsDropDown(anchor, 0, 0, Gravity.END);
                    }
                } catch (Exception e) {
                }
                anchor.postDelayed(mHideRunnable, SHOW_DURATION);
            }
        });
    }

    public void hide() {
        if (mPopup != null && mPopup.isShowing()) {
            try {
                mPopup.dismiss();
            } catch (Exception e) {
            }
        }
    }

    private void createPopup() {
        float density = mActivity.getResources().getDisplayMetrics().density;
        int pad = (int) (8 * density);
        LinearLayout content = new LinearLayout(mActivity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(4 * density);
        content.setBackground(background);
        mIconView = new ImageView(mActivity);
        int iconSize = (int) (24 * density);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams.rightMargin = pad;
        content.addView(mIconView, iconParams);
        mNameView = new TextView(mActivity);
        mNameView.setTextColor(Color.WHITE);
        mNameView.setTextSize(13);
        content.addView(mNameView);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        mPopup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopup.setOutsideTouchable(true);
    }
}
