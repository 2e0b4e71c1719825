package com.evrovan.androidtool.home;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.WebPushActivity;
import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.model.BannerItem;
import com.evrovan.androidtool.model.BannerResponse;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** List header showing the page's banners in a pager that turns to the next banner every few seconds, with a dot for each banner. */
public class BannerHeaderView extends FrameLayout {

    private final String referPage;
    private final ViewPager pager;
    private final LinearLayout dots;
    private final List<BannerItem> banners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final float density;
    private boolean autoScroll = true;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (banners.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % banners.size(), true);
            }
            scheduleNext();
        }
    };

    public BannerHeaderView(Context context, String referPage) {
        super(context);
        this.referPage = referPage;
        density = getResources().getDisplayMetrics().density;
        pager = new ViewPager(context);
        pager.setAdapter(new BannerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }
        });
        int height = getResources().getDimensionPixelSize(R.dimen.banner_height);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        dots = new LinearLayout(context);
        dots.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams dotsLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotsLp.bottomMargin = dp(8);
        addView(dots, dotsLp);
        // Nothing to show until banners arrive.
        setContentVisible(false);
    }

    /**
     * Requests the banners of a banner group: 0 the home page, 1 the app tab, 2 the game tab.
     */
    public static void requestBanners(int gid, Response.Listener<BannerResponse> listener,
                                      Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("gid", String.valueOf(gid));
        String url = Utils.getHttpGetUrl(AppConstants.BANNER_URL, params);
        NetworkRequest.get(url, BannerResponse.class, listener, errorListener, false);
    }

    /** Shows the banners that are inside their time window; an empty result hides the pager. */
    public void setData(List<BannerItem> list) {
        banners.clear();
        long now = System.currentTimeMillis() / 1000;
        if (list != null) {
            for (BannerItem item : list) {
                if (item == null || TextUtils.isEmpty(imageOf(item))) {
                    continue;
                }
                // Times are in seconds; 0 leaves that side of the window open.
                if ((item.startTime > 0 && now < item.startTime) || (item.endTime > 0 && now > item.endTime)) {
                    continue;
                }
                banners.add(item);
            }
        }
        pager.getAdapter().notifyDataSetChanged();
        pager.setCurrentItem(0, false);
        rebuildDots();
        setContentVisible(!banners.isEmpty());
        scheduleNext();
    }

    /** Called when banners failed to load: an empty header collapses. */
    public void showError() {
        if (banners.isEmpty()) {
            setContentVisible(false);
        }
    }

    public void startAutoScroll() {
        autoScroll = true;
        scheduleNext();
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(nextPage);
    }

    private void scheduleNext() {
        handler.removeCallbacks(nextPage);
        if (autoScroll && banners.size() > 1 && isAttachedToWindow()) {
            handler.postDelayed(nextPage, RecommendFragment.BANNERS_LOOP_DELAY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    private void setContentVisible(boolean visible) {
        pager.setVisibility(visible ? VISIBLE : GONE);
        dots.setVisibility(visible && banners.size() > 1 ? VISIBLE : GONE);
    }

    private void rebuildDots() {
        dots.removeAllViews();
        for (int i = 0; i < banners.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            dots.addView(dot, lp);
        }
        updateDots(pager.getCurrentItem());
    }

    private void updateDots(int selected) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            dots.getChildAt(i).setBackgroundColor(i == selected ? 0xFFFFFFFF : 0x80FFFFFF);
        }
    }

    private static String imageOf(BannerItem item) {
        return TextUtils.isEmpty(item.url) ? item.longImage : item.url;
    }

    private void open(BannerItem item) {
        Context context = getContext();
        if (item.type == 1 && item.appInfo != null) {
            Intent details = new Intent(context, AppDetailsActivity.class);
            details.putExtra("app_entry", item.appInfo.toAppEntry());
            details.putExtra("refer_page", referPage);
            context.startActivity(details);
        } else if (!TextUtils.isEmpty(item.webUrl)) {
            Intent web = new Intent(context, WebPushActivity.class);
            web.putExtra("url", item.webUrl);
            web.putExtra("from", referPage);
            web.putExtra("refer_page", referPage);
            context.startActivity(web);
        }
    }

    private int dp(int value) {
        return (int) (value * density + 0.5f);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final BannerItem item = banners.get(position);
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(container.getContext()).load(imageOf(item)).into(image);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(item);
                }
            });
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt whenever the banner list changes.
            return POSITION_NONE;
        }
    }
}
