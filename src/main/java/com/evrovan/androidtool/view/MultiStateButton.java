/*
 * Download and install action button bound to one AppEntry. bindEntry creates an
 * AppButtonPresenter for the entry; the presenter handles clicks on the button and on the progress
 * text, and it reports state changes back through onStateChanged. Each numeric state sets a label,
 * a text color and a rounded state-list background, or switches to a progress bar with percentage
 * text. Refreshes are sent to the presenter when the view is attached, becomes visible or regains
 * window focus, unless locked is set. Detaching unbinds the presenter. Calls that go through the
 * handler do nothing before bindEntry has run.
 */
package com.evrovan.androidtool.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.Utils;

public class MultiStateButton extends RelativeLayout implements
        AppButtonPresenter.StatusListener {

    public Button button;
    ProgressBar progressBar;
    private FrameLayout progressFrame;
    private TextView progressText;
    private float textSize;

    /**
     * -1 means no percentage is known yet; state 3 shows the progress bar only when this holds
     * another value.
     */
    private int progress = -1;

    private Context context;
    /**
     * Makes callback.onWaiting fire at most once per bindEntry call; binding again resets it.
     */
    private boolean waitingNotified = false;
    private ActionCallback callback;
    private ImageView warnIcon;

    public AppButtonPresenter handler;
    /**
     * While true, visibility and window-focus changes do not trigger a refresh.
     */
    public boolean locked = false;
    public boolean isUpdate = false;
    public boolean paused = false;
    private AppEntry appEntry;
    private boolean useCustomProgress = false;
    // only true if set special text
    private boolean hasSpecialText = false;

    /**
     * Set to 0.3 when the custom progress drawable is used and 1 otherwise; onStateChanged passes
     * it to createStateDrawable as the width argument, which becomes the stroke width in dp.
     */
    private float disabledAlpha = 1f;
    private String specialText = "";

    @TargetApi(11)
    public MultiStateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    public MultiStateButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiStateButton(Context context) {
        this(context, null);
    }

    public void setActivity(Activity activity) {
        // Replaces the context used for string lookups and for the presenter that later bindEntry
        // calls create.
        this.context = activity;
    }

    public void pause() {
        paused = true;
    }

    public void setIsUpdate(boolean value) {
        // The value is also stored, so calling this before bindEntry still takes effect when the
        // presenter is created.
        isUpdate = value;
        if (handler != null)
            handler.setAutoResume(isUpdate);
    }

    /**
     * set special text, ignored if empty
     *
     * @param text
     */
    public void setSpecialText(String text) {
        // Null or empty text is ignored and any earlier special text is kept; this method cannot
        // clear it.
        if (!TextUtils.isEmpty(text)) {
            this.specialText = text;
            hasSpecialText = true;
        }
    }

    public boolean hasSpecialTextSet() {
        return hasSpecialText && !TextUtils.isEmpty(specialText);
    }

    /**
     * 初始化布局及参数
     */
    private void initView(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        // Index 0 gives the text size, with -1 marking it absent, and index 1 gives the
        // custom-progress flag.
        TypedArray ta = this.context.obtainStyledAttributes(attrs,
                R.styleable.MultiStateButton, defStyle, 0);
        useCustomProgress = ta.getBoolean(1, false);
        textSize = ta.getDimension(0, -1);
        ta.recycle();

        LayoutInflater.from(getContext()).inflate(R.layout.btn_multi_state, this);
        button = (Button) findViewById(R.id.multi_state_btn);
        progressFrame = (FrameLayout) findViewById(R.id.multi_state_frame);
        progressText = (TextView) findViewById(R.id.text_multi_progress);
        progressBar = (ProgressBar) findViewById(R.id.multi_state_progress_bar);
        warnIcon = (ImageView) findViewById(R.id.warn_img);
        locked = false;

        disabledAlpha = useCustomProgress ? 0.3f : 1f;
        if (useCustomProgress) {
            progressBar.setProgressDrawable(ContextCompat.getDrawable(this.context, R.drawable.btn_multi_progress));
        }

        // -1 is the marker for no size in the attributes; the size is applied in raw pixels.
        if (textSize != -1) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * 接受外部调用者传入的信息
     *
     * @param entry
     * @param callback
     */
    public void bindEntry(AppEntry entry, ActionCallback callback) {
        // The old presenter is unbound first so it stops sending updates to this view. If entry is
        // null, the method returns with the callback cleared and the old, unbound presenter still
        // held in handler.
        if (handler != null) {
            handler.unbindEntry();
        }
        this.callback = null;
        if (entry == null) {
            return;
        }
        if (callback != null) {
            this.callback = callback;
        }

        waitingNotified = false;
        appEntry = entry;
        handler = new AppButtonPresenter(context, entry);
        handler.setAutoResume(isUpdate);
        // Allows cancel when the button's current label equals that literal.
        if (button.getText().equals("更新")) {
            handler.setAllowCancel(true);
        }

        // Seeded from the presenter so that a state 3 update without params can still show a
        // percentage.
        progress = handler.getProgressPercent();
        handler.setStatusListener(this);
        // Both the button and the progress text route clicks to the presenter, replacing any
        // listener set earlier.
        button.setOnClickListener(handler);
        progressText.setOnClickListener(handler);
    }

    private void updateProgress(int max, int progress) {
        progressBar.setMax(max);
        progressBar.setProgress(progress);
    }

    /**
     * Sends the listener to the two children rather than to the layout itself; a later bindEntry
     * replaces it with the presenter.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
        progressText.setOnClickListener(listener);
    }

    public void performTextClick() {
        // Acts as if the progress text had been clicked, through the presenter; it does nothing
        // before bindEntry has run.
        if (handler != null && progressText != null) {
            handler.onClick(progressText);
        }
    }

    public void setButtonListener(View.OnClickListener listener) {
        if (handler != null)
            handler.setClickListener(listener);
    }

    public synchronized void refresh() {
        if (handler != null)
            handler.refreshState();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unbinds before the superclass detach so that no state updates reach a detached view.
        if (handler != null)
            handler.unbindEntry();
        super.onDetachedFromWindow();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onVisibilityChanged(View changedView, int visibility) {
        // When locked, the method returns before super.onVisibilityChanged, so the superclass call
        // is skipped as well.
        if (locked)
            return;
        if (visibility == View.VISIBLE) {
            refresh();
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (locked)
            return;
        if (hasWindowFocus) {
            refresh();
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * 按钮状态改变的Listener
     */
    @Override
    public void onStateChanged(int from, int to, Object params, final AppEntry entry) {
        // Updates for any entry other than the bound one are ignored.
        if (!entry.equals(appEntry))
            return;
        // Enabled state and the warning icon are reset on every update, because only state 12
        // disables the button and only states 9 and 10 show the icon.
        button.setEnabled(true);
        warnIcon.setVisibility(View.GONE);
        // A state value not listed here leaves the label and background as they were after this
        // reset.
        switch (to) {
            case 0:
                showButton();
                if (hasSpecialTextSet()) {
                    button.setText(specialText);
                } else {
                    button.setText(context.getResources().getString(R.string.btn_install));
                }
                button.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.download_btn_text_color));
                button.setBackgroundDrawable(createStateDrawable(
                        disabledAlpha, R.color.download_btn_text_color,
                        new int[]{R.color.m_color_text_white, R.color.m_color_text_green_pressed}));
                break;

            case 1:
                showButton();
                button.setText(context.getResources().getString(R.string.btn_waiting));
                button.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.download_btn_text_color));
                button.setBackgroundDrawable(
                        createStateDrawable(disabledAlpha,
                                R.color.download_btn_text_color, new int[]{
                                R.color.m_color_text_white,
                                R.color.m_color_text_blue_pressed}));
                break;

            case 2:
                showButton();
                // The first time the button reaches state 2 after a bind, the caller's onWaiting
                // runs once.
                if (!waitingNotified && callback != null) {
                    callback.onWaiting();
                    waitingNotified = true;
                }
                button.setText(context.getResources().getString(R.string.btn_waiting));
                button.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.download_btn_text_color));
                button.setBackgroundDrawable(
                        createStateDrawable(disabledAlpha,
                                R.color.download_btn_text_color, new int[]{
                                R.color.m_color_text_white,
                                R.color.m_color_text_blue_pressed}));
                break;

            case 3:
                // Progress is shown only when DownloadManager reports status 102 for this entry.
                // params is parsed from its string form; for example, 42 sets the bar to 42 of 100
                // and the text to "42%".
                if (DownloadManager.getInstance().queryDownloadStatus(appEntry)
                        != 102) {
                    break;
                }
                if (params != null) {
                    progress = Integer.valueOf(params.toString());
                }
                if (progress != -1) {
                    showProgress();
                    updateProgress(100, progress);
                    progressText.setText(progress + "%");
                }
                break;

            case 4:
                showButton();
                button.setText(context.getResources().getString(R.string.btn_continue));
                button.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.download_btn_text_color));
                button.setBackgroundDrawable(createStateDrawable(
                        disabledAlpha, R.color.download_btn_text_color,
                        new int[]{R.color.m_color_text_white, R.color.m_color_text_green_pressed}));
                break;

            case 5:
                showButton();
                button.setText(context.getResources().getString(R.string.btn_install));
                button.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.download_btn_text_color));
                button.setBackgroundDrawable(
                        createStateDrawable(disabledAlpha,
                                R.color.download_btn_text_color, new int[]{
                                R.color.m_color_text_white,
                                R.color.m_color_text_green_pressed}));
                break;

            case 6:
                showButton();
                button.setText(context.getResources().getString(R.string.btn_retry));
                button.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.download_btn_text_color));
                button.setBackgroundDrawable(createStateDrawable(disabledAlpha,
                        R.color.download_btn_text_color, new int[]{
                        R.color.m_color_text_white,
                        R.color.m_color_text_blue_pressed}));
                break;

            case 12:
                showButton();
                button.setText(context.getResources().getString(R.string.btn_installed));
                button.setEnabled(false);
                button.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.download_btn_text_color));
                button.setBackgroundDrawable(createStateDrawable(disabledAlpha,
                        R.color.download_btn_text_color, new int[]{
                        R.color.m_color_text_white,
                        R.color.m_color_text_blue_pressed}));
                break;

            case 7:
                // States 7, 8 and 9 all allow the presenter to cancel.
                handler.setAllowCancel(true);
                showButton();
                button.setText(context.getResources().getString(R.string.btn_update));
                button.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.download_btn_text_color));
                button.setBackgroundDrawable(createStateDrawable(disabledAlpha,
                        R.color.download_btn_text_color, new int[]{
                        R.color.m_color_text_white,
                        R.color.m_color_text_blue_pressed}));
                break;

            case 8:
                handler.setAllowCancel(true);
                showButton();
                button.setText(context.getResources().getString(R.string.btn_update));
                button.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.download_btn_text_color));
                button.setBackgroundDrawable(createStateDrawable(disabledAlpha,
                        R.color.download_btn_text_color, new int[]{
                        R.color.m_color_text_white,
                        R.color.m_color_text_blue_pressed}));
                break;

            case 9:
                warnIcon.setVisibility(View.VISIBLE);
                handler.setAllowCancel(true);
                showButton();
                button.setText(context.getResources().getString(R.string.btn_update));
                button.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.download_btn_text_color));
                button.setBackgroundDrawable(createStateDrawable(disabledAlpha,
                        R.color.download_btn_text_color, new int[]{
                        R.color.m_color_text_white,
                        R.color.m_color_text_blue_pressed}));
                break;

            case 10:
                warnIcon.setVisibility(View.VISIBLE);
                showButton();
                button.setText(context.getResources().getString(R.string.btn_install));
                button.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.download_btn_text_color));
                button.setBackgroundDrawable(createStateDrawable(disabledAlpha,
                        R.color.download_btn_text_color, new int[]{
                        R.color.m_color_text_white,
                        R.color.m_color_text_blue_pressed}));
                break;

            case 11:
                showButton();
                button.setText(context.getResources().getString(R.string.btn_open));
                button.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.download_btn_text_color));
                button.setBackgroundDrawable(createStateDrawable(disabledAlpha,
                        R.color.download_btn_text_color, new int[]{
                        R.color.m_color_text_white,
                        R.color.m_color_text_green_pressed}));
                break;

        }

    }

    /**
     * Visibility is changed only when it differs, so repeated calls do not trigger extra layout
     * passes.
     */
    private void showButton() {
        if (button.getVisibility() != VISIBLE) {
            button.setVisibility(VISIBLE);
        }
        if (progressFrame.getVisibility() != GONE) {
            progressFrame.setVisibility(GONE);
        }
    }

    private void showProgress() {
        if (button.getVisibility() != GONE) {
            button.setVisibility(GONE);
        }
        if (progressFrame.getVisibility() != VISIBLE) {
            progressFrame.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onWaitingStart() {
        if (appEntry != null && appEntry.local != null) {
            if (appEntry.local.isFake) {

            }
        }
    }

    /**
     * Builds a background with 3dp corners, a stroke whose width in dp is converted through
     * Utils.dp2px and colored from the color resource, and a fill taken from the fill color
     * resource.
     */
    private GradientDrawable createRoundDrawable(float width, int color,
                                                 int fill) {

        float radius = Utils.dp2px(context, 3);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(radius);
        bg.setStroke(Utils.dp2px(context, width),
                getResources().getColor(color));
        bg.setColor(ContextCompat.getColor(context, fill));
        bg.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        return bg;
    }

    /**
     * A StateListDrawable uses the first entry that matches, so pressed-and-enabled comes first
     * and the empty state set last as the catch-all. fill[0] is the normal fill and fill[1] the
     * pressed or focused fill, so the array needs at least two entries.
     */
    public StateListDrawable createStateDrawable(float width, int color,
                                                 int[] fill) {
        StateListDrawable background = new StateListDrawable();
        GradientDrawable bgDefault = createRoundDrawable(width, color, fill[0]);
        GradientDrawable bgPressed = createRoundDrawable(width, color, fill[1]);
        GradientDrawable bgButtonColorPressed = createRoundDrawable(width,
                color, fill[1]);
        background.addState(View.PRESSED_ENABLED_STATE_SET, bgButtonColorPressed);
        background.addState(View.ENABLED_FOCUSED_STATE_SET, bgPressed);
        background.addState(View.ENABLED_STATE_SET, bgDefault);
        background.addState(View.FOCUSED_STATE_SET, bgPressed);
        background.addState(View.EMPTY_STATE_SET, bgDefault);
        return background;
    }

    /**
     * Told once per bind when the button first reaches state 2.
     */
    public interface ActionCallback {
        void onWaiting();
    }
}
