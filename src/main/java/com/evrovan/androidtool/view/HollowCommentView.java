/*
 * Shows one comment line from an inflated layout. A tap opens AppDetailsActivity for the bound
 * item and sends a pingback event. HollowView sets its text, page name and parallax ratios, and
 * calls applyParallax on each scroll to shift the row's content sideways from its bottom edge and
 * the scroll offset.
 */
package com.evrovan.androidtool.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.model.BaseItemBean;
import com.evrovan.pingbacktool.PingbackTool;

import java.util.HashMap;
import java.util.Map;

public class HollowCommentView extends FrameLayout {

    /**
     * Time of the last accepted tap, used for the 500 ms debounce.
     */
    private long lastClickTime;
    private View container;
    private TextView textView;
    private BaseItemBean itemBean;
    /**
     * Sent as refer_page to the activity and as cur_page in the pingback; setCurPage appends
     * ".comment".
     */
    private String curPage = "hugecard_hollow.comment";
    /**
     * parallaxRatio is in tenths (20 means ×2) and offsetPercent is a percentage of the scroll
     * view width.
     */
    private int parallaxRatio;
    private int offsetPercent;

    public HollowCommentView(Context context) {
        super(context);
        initView(context);
    }

    public HollowCommentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HollowCommentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public HollowCommentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.hollow_comment_view, this);
        container = findViewById(R.id.container_view);
        textView = (TextView) findViewById(R.id.text);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * The listener reads the itemBean field at click time, so a later setItemBean changes the
     * target; each call replaces the listener.
     */
    public void setItemBean(BaseItemBean itemBean) {
        this.itemBean = itemBean;
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps less than 500 ms after the last accepted one are ignored.
                if (System.currentTimeMillis() - lastClickTime < 500)
                    return;
                lastClickTime = System.currentTimeMillis();
                Intent intent = new Intent(getContext(), AppDetailsActivity.class);
                intent.putExtra("app_id", HollowCommentView.this.itemBean.aid);
                intent.putExtra("refer_page", curPage);
                getContext().startActivity(intent);
                Map<String, String> extra = new HashMap<String, String>();
                extra.put("content", textView.getText().toString());
                extra.put("cur_page", curPage);
                PingbackTool.onEvent("click_hollow_comment", extra);
            }
        });
    }


    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    public void applyParallax(int scrollViewWidth, int scrollY, int listViewHeight, int viewTop) {
        // Integer arithmetic: with bottom 300, scrollY 100, ratio 20, width 1000 and offset 10, x
        // = 200*20/10 - 1000 + 100 = -500, and a negative scrollX moves the content right.
        int scrollToX = (getBottom() - scrollY) * parallaxRatio / 10 - scrollViewWidth
                + scrollViewWidth * offsetPercent / 100;
        scrollTo(scrollToX, viewTop);
    }

    public void setParallaxRatios(int parallaxRatio, int offsetPercent) {
        this.offsetPercent = offsetPercent;
        this.parallaxRatio = parallaxRatio;
    }

    /**
     * The suffix keeps comment taps apart from image taps, which HollowView reports under curPage
     * + ".image".
     */
    public void setCurPage(String curPage) {
        this.curPage = curPage + ".comment";
    }
}
