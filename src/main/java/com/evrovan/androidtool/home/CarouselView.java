package com.evrovan.androidtool.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.androidtool.account.PersonalCenterActivity;
import com.evrovan.androidtool.model.BannerResponse;
import com.evrovan.androidtool.util.PreferenceUtil;

/** Header of the home recommend tab: the home banners, which it loads itself, and the coin-page entry. */
public class CarouselView extends LinearLayout {

    private static final int HOME_BANNER_GROUP = 0;

    private final BannerHeaderView bannerView;
    private final ImageView earnCoinEntry;
    private boolean requested;

    public CarouselView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        FrameLayout frame = new FrameLayout(context);
        bannerView = new BannerHeaderView(context, "jp.recommend");
        frame.addView(bannerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        float density = getResources().getDisplayMetrics().density;
        earnCoinEntry = new ImageView(context);
        earnCoinEntry.setVisibility(GONE);
        FrameLayout.LayoutParams entryLp = new FrameLayout.LayoutParams((int) (56 * density), (int) (56 * density),
                Gravity.TOP | Gravity.END);
        entryLp.topMargin = (int) (8 * density);
        entryLp.rightMargin = (int) (8 * density);
        frame.addView(earnCoinEntry, entryLp);
        earnCoinEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visiting the coin page once clears the "new" mark of this version.
                PreferenceUtil.setCoinEnterVersionCode(getContext());
                Intent intent = new Intent(getContext(), PersonalCenterActivity.class);
                intent.putExtra(PersonalCenterActivity.PRE_PAGE, "jp.recommend");
                getContext().startActivity(intent);
            }
        });
        addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The rotating banner pager, which the page starts and stops with its own visibility. */
    public BannerHeaderView getBannerView() {
        return bannerView;
    }

    /** Shows the coin-page entry with this icon. */
    public void setEarnCoinIcon(Drawable drawable) {
        earnCoinEntry.setImageDrawable(drawable);
        earnCoinEntry.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!requested) {
            requested = true;
            loadBanners();
        }
    }

    private void loadBanners() {
        BannerHeaderView.requestBanners(HOME_BANNER_GROUP, new Response.Listener<BannerResponse>() {
            @Override
            public void onResponse(BannerResponse response) {
                bannerView.setData(response == null ? null : response.bannerList);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A later attach tries again.
                requested = false;
                bannerView.showError();
            }
        });
    }
}
