package com.evrovan.androidtool.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Thin download progress bar with its percentage, shown in a list row while the row's app downloads. */
public class DownloadProgressView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private final float density;
    private View opposite;
    private int percent;

    public DownloadProgressView(Context context) {
        this(context, null);
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(0xFFE5E5E5);
        fillPaint.setColor(0xFF2596FF);
        textPaint.setColor(0xFF999999);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        setVisibility(GONE);
    }

    /** The view this bar replaces while it is shown. */
    public void setOpposite(View view) {
        opposite = view;
    }

    /** Shows the bar at percent (0 to 100) and hides the opposite view. */
    public void showProgress(int percent) {
        this.percent = Math.max(0, Math.min(100, percent));
        setVisibility(VISIBLE);
        if (opposite != null) {
            opposite.setVisibility(GONE);
        }
        invalidate();
    }

    /** Hides the bar and shows the opposite view again. */
    public void hideProgress() {
        setVisibility(GONE);
        if (opposite != null) {
            opposite.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (16 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = percent + "%";
        float textWidth = textPaint.measureText("100%") + 6 * density;
        float barHeight = 3 * density;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight() - textWidth;
        float cy = getHeight() / 2f;
        bar.set(left, cy - barHeight / 2, right, cy + barHeight / 2);
        canvas.drawRoundRect(bar, barHeight / 2, barHeight / 2, trackPaint);
        bar.right = left + (right - left) * percent / 100f;
        canvas.drawRoundRect(bar, barHeight / 2, barHeight / 2, fillPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(text, getWidth() - getPaddingRight(), cy - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
