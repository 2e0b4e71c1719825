/*
 * Overlay that shows an animated loading indicator and, after a failure, an error panel that asks
 * a listener to reload when it is tapped. showLoading and hideLoading switch state at once. The
 * error methods instead post the switch to run one second later, so a showLoading call made during
 * that second is overridden when the delayed task runs. errorShown and reloadPending gate onClick:
 * a tap reloads only while the error panel is up, and only once per error display. The overridden
 * setVisibility keeps the indicator's animation in step with the view's visibility.
 */
package com.evrovan.androidtool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.androidtool.R;

/**
 * 唤出加载使用xml文件加载，然后根据加载数据的结果设置显示类型
 */

public class LoadingView extends RelativeLayout implements View.OnClickListener {
    /**
     * Delay in milliseconds before the error panel replaces the loading animation.
     */
    private static final int DELAY_MILLIS = 1000;
    private BubbleLoadingView loadingBall;
    private LinearLayout errContainer;
    private TextView errText;
    private ReloadDataListener reloadListener;
    /**
     * Set only by the delayed error tasks; while it is false, taps on the view are ignored.
     */
    private boolean errorShown;
    /**
     * Set when a tap has started a reload, and cleared again by the next error display.
     */
    private boolean reloadPending;

    public LoadingView(Context context) {
        super(context);
        initViews(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        // The whole overlay is the click target, so a tap anywhere on it reaches onClick.
        setOnClickListener(this);
        // Passing this as the root attaches the layout as children, so the lookups below search
        // this view's own children.
        View rootView = inflate(context, R.layout.loading_layout, this);
        loadingBall = (BubbleLoadingView) rootView.findViewById(R.id.loading_ball);
        errContainer = (LinearLayout) rootView.findViewById(R.id.err_container);
        errText = (TextView) rootView.findViewById(R.id.tv_err);
        errContainer.setVisibility(GONE);
    }

    /**
     * 重新加载数据回调事件
     */
    public interface ReloadDataListener {
        void onReloadData();
    }

    public void setReloadDataListener(ReloadDataListener reloadDataListener) {
        this.reloadListener = reloadDataListener;
    }

    /**
     * 展示正在加载
     */
    public void showLoading() {
        errorShown = false;
        // This goes through the overridden setVisibility, which already starts the animation; the
        // explicit start below repeats it.
        setVisibility(VISIBLE);
        errContainer.setVisibility(GONE);
        loadingBall.setVisibility(VISIBLE);
        loadingBall.startAnimation();
    }

    /**
     * 加载出错时
     *
     * @param resId 错误提示文字的资源id
     */
    public void setError(int resId) {
        // Resolves the resource to text and hands it to the String overload, so the same
        // one-second delay applies.
        setError(getResources().getString(resId));
    }

    /**
     * Shows the error panel with whatever text errText already holds.
     */
    public void showError() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingBall.stopAnimation();
                loadingBall.setVisibility(GONE);
                errContainer.setVisibility(VISIBLE);
                errorShown = true;
                reloadPending = false;
            }
        }, DELAY_MILLIS);
    }

    public void setError(final String text) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingBall.stopAnimation();
                loadingBall.setVisibility(GONE);
                errContainer.setVisibility(VISIBLE);
                errText.setText(text);
                errorShown = true;
                reloadPending = false;
            }
        }, DELAY_MILLIS);
    }

    /**
     * 加载完成，隐藏滚轮
     */
    public void hideLoading() {
        // Stopping here and again in setVisibility(GONE) both end the animation; errorShown is
        // left as it was.
        loadingBall.stopAnimation();
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        if (!errorShown) {
            return;
        }
        // Blocks repeated taps from starting more reloads until an error has been shown again.
        if (reloadPending) {
            return;
        }
        // Without a listener a tap changes nothing, so the error panel stays up.
        if (reloadListener != null) {
            reloadListener.onReloadData();
            errContainer.setVisibility(GONE);
            loadingBall.setVisibility(VISIBLE);
            loadingBall.startAnimation();
            reloadPending = true;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == GONE || visibility == INVISIBLE) {
            // loadingBall is null until initViews has run, so the guard covers calls made before
            // that.
            if(loadingBall!=null)
                loadingBall.stopAnimation();
        } else {
            if(loadingBall!=null) {
                // Showing the overlay always brings back the animated indicator, even while the
                // error panel is visible.
                loadingBall.setVisibility(VISIBLE);
                loadingBall.startAnimation();
            }
        }
    }
}
