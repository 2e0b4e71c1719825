/*
 * Shows an app card from a HugeItemBean: a download row, a tappable image, a background picture
 * and seven comment rows with per-row parallax. setItemBean takes up to seven text comments plus
 * an image comment and binds rows, image and background. As an ObservableExpandableListView
 * scrolls, ExpandableScrollListener finds visible rows whose group is a HollowGroupItem and calls
 * applyScroll. applyScroll scrolls the container and background, shifts the comment rows, slides
 * and scales the download row, and moves the image, all from the card's top and bottom. Taps on
 * the image or on a comment open AppDetailsActivity for the bound item's first app.
 */
package com.evrovan.androidtool.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.model.BaseItemBean;
import com.evrovan.androidtool.model.HugeItemBean;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.ScreenUtil;
import com.evrovan.androidtool.view.multi.AppListAdapter;
import com.evrovan.androidtool.view.multi.HollowDownloadItemView;
import com.evrovan.androidtool.view.multi.HollowGroupItem;
import com.evrovan.androidtool.view.observablescrollview.ObservableExpandableListView;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.evrovan.pingbacktool.PingbackTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class HollowView extends FrameLayout {

    private HollowDownloadItemView downloadItem;
    private HollowCommentView[] commentViews;
    private NetworkImageView hollowImage;
    private ViewGroup commentLayout;
    private Context context;
    private HugeItemBean itemBean;
    private View container;
    /**
     * The list is static but refilled in every initView, so each new card draws from all fourteen
     * icons.
     */
    private static List<Integer> availableIcons;
    private String curPage = "HollowView";
    private long lastImageClickTime;
    private ImageView backgroundImage;

    public HollowView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public HollowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HollowView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public HollowView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * There are fourteen avatars; each card takes seven without replacement, so icons on one card
     * never repeat and the pool never runs empty.
     */
    private static final int[] userIconIds = new int[]{
            R.drawable.hollow_user_icon_1,
            R.drawable.hollow_user_icon_2,
            R.drawable.hollow_user_icon_3,
            R.drawable.hollow_user_icon_4,
            R.drawable.hollow_user_icon_5,
            R.drawable.hollow_user_icon_6,
            R.drawable.hollow_user_icon_7,
            R.drawable.hollow_user_icon_8,
            R.drawable.hollow_user_icon_9,
            R.drawable.hollow_user_icon_10,
            R.drawable.hollow_user_icon_11,
            R.drawable.hollow_user_icon_12,
            R.drawable.hollow_user_icon_13,
            R.drawable.hollow_user_icon_14
    };

    private void initView(Context context) {
        availableIcons = new ArrayList<>();
        for (int id : userIconIds) {
            availableIcons.add(id);
        }
        // Seven rows, matching the seven-entry parallax tables in setComments and the seven-slot
        // array in setItemBean.
        commentViews = new HollowCommentView[7];
        this.context = context;
        inflate(context, R.layout.item_recommend_hollow, this);
        hollowImage = (NetworkImageView) findViewById(R.id.hollow_img);
        backgroundImage = (ImageView) findViewById(R.id.hollow_bg);
        downloadItem = (HollowDownloadItemView) findViewById(R.id.hollow_download_item);
        container = findViewById(R.id.container);
        commentLayout = (ViewGroup) findViewById(R.id.comment_layout);
        // Height 0 with weight 1 makes every comment row take an equal share of commentLayout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                0, 1);
        for (int i = 0; i < 7; i++) {
            HollowCommentView commentView = new HollowCommentView(context);
            CircleImageView icon = (CircleImageView) commentView.findViewById(R.id.icon);
            commentViews[i] = commentView;
            commentLayout.addView(commentView, layoutParams);
            Random random = new Random();
            // Removing the chosen id from the pool is what keeps icons on the same card distinct.
            int index = random.nextInt(availableIcons.size());
            int resId = availableIcons.remove(index);
            icon.setImageResource(resId);
        }
    }

    /**
     * Binds min(comments, 7) rows; rows past that keep their previous text and visibility. Each
     * bound row gets the first app of itemBean, so itemBean must be set and hold at least one app.
     */
    private void setComments(String... comments) {
        int length = comments.length < commentViews.length ? comments.length : commentViews.length;
        // Row i takes entry i of each table; row 0, for example, moves at ×4 with a 30% offset.
        int[] parallaxRatio = new int[]{40, 30, 20, 25, 18, 15, 10};
        int[] offsetPercent = new int[]{30, 40, 10, 20, 10, 20, 10};
        for (int i = 0; i < length; i++) {
            if (TextUtils.isEmpty(comments[i]))
                commentViews[i].setVisibility(GONE);
            else
                commentViews[i].setVisibility(VISIBLE);
            commentViews[i].setText(comments[i]);
            commentViews[i].setParallaxRatios(parallaxRatio[i], offsetPercent[i]);
            commentViews[i].setItemBean((BaseItemBean) itemBean.getApps().get(0));
        }
    }

    /**
     * A null or empty URL clears the bitmap and removes the click listener, so a rebound card
     * shows no stale image or tap target.
     */
    private void setImage(String url) {
        hollowImage.setImageUrl(url, NetworkRequest.getImageLoader());
        if (!TextUtils.isEmpty(url)) {
            hollowImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps less than 500 ms apart are ignored.
                    if (System.currentTimeMillis() - lastImageClickTime < 500)
                        return;
                    lastImageClickTime = System.currentTimeMillis();
                    Map<String, String> extra = new HashMap<String, String>();
                    extra.put("cur_page", curPage + ".image");
                    PingbackTool.onEvent("click_hollow_comment", extra);
                    Intent intent = new Intent(HollowView.this.context, AppDetailsActivity.class);
                    intent.putExtra("app_id", ((BaseItemBean) itemBean.getApps().get(0)).aid);
                    intent.putExtra("refer_page", curPage + ".image");
                    HollowView.this.context.startActivity(intent);
                }
            });
        } else {
            hollowImage.setImageBitmap(null);
            hollowImage.setOnClickListener(null);
        }
    }

    private void setBackgroundUrl(final String url) {
        // The tag records the URL last requested. The placeholder is shown only when the URL
        // changes, and a response is applied only if the tag still matches, so a reused view
        // ignores answers for an older URL.
        String tag = (String) backgroundImage.getTag();
        if (tag == null || !tag.equals(url))
            backgroundImage.setImageResource(R.drawable.shape_hollow_bg_default);
        backgroundImage.setTag(url);
        if (!TextUtils.isEmpty(url)) {
            // The bitmap is requested at screen size with centre crop.
            NetworkRequest.getImageLoader().get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response.getBitmap() != null && url.equals(backgroundImage.getTag()))
                        backgroundImage.setImageBitmap(response.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }, ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context), ImageView.ScaleType.CENTER_CROP);
        }
    }

    public void setContainerHeight(int height) {
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.height = height;
        container.setLayoutParams(layoutParams);
    }

    /**
     * top and bottom are the card's edges inside the list; a card whose bottom is above the list
     * shows no changes.
     */
    public void applyScroll(int viewGroupWidth, int viewGroupHeight, int top, int bottom) {
        if (bottom < 0) {
            return;
        }
        if (top<0) {
            container.scrollTo(0, top);
        } else {
            container.scrollTo(0, top);
        }
        for(HollowCommentView commentView : commentViews) {
            // Every comment row receives the card's top as its scroll offset, so rows with larger
            // ratios slide faster.
            commentView.applyParallax(viewGroupWidth, top, bottom, 0);
        }
        // The centred x of the download row: list width 1080 and row width 400 give 340.
        int downloadItemOffset = viewGroupWidth / 2 - downloadItem.getWidth() / 2;
        if (top <= downloadItem.getWidth() / 2 + viewGroupWidth / 2) {
            FrameLayout.LayoutParams downLoadParams = (LayoutParams) downloadItem.getLayoutParams();
            // The row slides right 2.5 px per pixel of top, so top 100 gives 340 + 250 = 590; at
            // top ≤ 0 it stays centred.
            int x = downloadItemOffset + top * 25 / 10;
            if (top <= 0)
                x = downloadItemOffset;
            downloadItem.setX(x);
            if (top < 0 && bottom > 2 * downLoadParams.topMargin + downloadItem.getHeight()) {//当top上移时的放大和缩小效果
                // The row grows as the card's bottom rises: height 900 and bottom 600 give (1.5 -
                // 1)/3 + 1 ≈ 1.17. At top exactly 0 neither branch runs and the scale is left as
                // it was.
                float scaleRatio = (getHeight() * 1.0f / bottom - 1) / 3 + 1;
                downloadItem.setScaleX(scaleRatio);
                downloadItem.setScaleY(scaleRatio);
            } else if (top > 0) {//当top下移时宽高不会改变
                downloadItem.setScaleX(1);
                downloadItem.setScaleY(1);
            }
        }
        if (top < hollowImage.getBottom()) {
            // With list width 1080, image width 300, bottom 1500 and list height 1800, x = 780 -
            // 300 = 480; when the bottom meets the list's bottom, the image is right-aligned.
            int imgX = viewGroupWidth - hollowImage.getWidth() + bottom - viewGroupHeight;
            hollowImage.setX(imgX);
        }
        // The background moves one twentieth of the gap between list height and top; 1800 and 200
        // give 80.
        backgroundImage.scrollTo(0, (viewGroupHeight - top) / 20);
    }

    public void setAppEntry(AppEntry entry) {
        downloadItem.setAppEntry(entry);
    }

    /**
     * Each slot resumes the iterator where the previous one stopped. Image comments passed on the
     * way overwrite image, so the last one seen before the seventh text comment wins. Slots left
     * null when comments run out are hidden by setComments.
     */
    public void setItemBean(HugeItemBean itemBean) {
        this.itemBean = itemBean;
        String image = null;
        String[] comments = new String[7];
        Iterator<HugeItemBean.HollowComment> iterator = itemBean.comments.iterator();
        for (int i = 0; i < comments.length; i++) {
            while (iterator.hasNext()) {
                HugeItemBean.HollowComment comment = iterator.next();
                if ("text".equals(comment.type)) {
                    comments[i] = comment.content;
                    break;
                } else if ("image".equals(comment.type)) {
                    image = comment.content;
                }
            }
        }
        setComments(comments);
        setImage(image);
        setBackgroundUrl(itemBean.getPath());
    }

    /**
     * Rows receive the plain page name and add their own ".comment" suffix.
     */
    public void setCurPage(String curPage) {
        this.curPage = curPage;
        for (HollowCommentView commentView : commentViews) {
            if (commentView != null)
                commentView.setCurPage(curPage);
        }
    }

    public static class ExpandableScrollListener implements AbsListView.OnScrollListener {


        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        /**
         * Only ObservableExpandableListView is handled. Each visible flat position is mapped to
         * its group, negative group positions are skipped, and rows whose group item is a
         * HollowGroupItem are cast to HollowView at their child index and given their current top
         * and bottom.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int viewGroupHeight = view.getHeight();
            int viewGroupWidth = view.getWidth();
            if(view instanceof ObservableExpandableListView) {
                ObservableExpandableListView listView = (ObservableExpandableListView) view;
                for(int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                    long position = listView.getExpandableListPosition(i);
                    int groupPosition = ObservableExpandableListView.getPackedPositionGroup(position);
                    if(groupPosition >= 0) {
                        Object group = ((AppListAdapter) listView.getExpandableListAdapter()).getGroupItem(groupPosition);
                        if(group instanceof HollowGroupItem) {
                            HollowView child = (HollowView) view.getChildAt(i - firstVisibleItem);
                            child.applyScroll(viewGroupWidth, viewGroupHeight, child.getTop(), child.getBottom());
                        }
                    }
                }
            }

        }
    }
}
