package com.evrovan.androidtool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** Rounded button whose background fills from the left as its progress goes from 0 to 100, with its text drawn on top. */
public class ProgressButton extends TextView {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final float cornerRadius;
    private float progress;

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cornerRadius = 4 * getResources().getDisplayMetrics().density;
        trackPaint.setColor(0x33FFFFFF);
        progressPaint.setColor(0x66FFFFFF);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    /** Progress in percent; values outside 0 to 100 are clamped. */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.6f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, trackPaint);
        if (progress > 0) {
            int save = canvas.save();
            canvas.clipRect(0, 0, getWidth() * progress / 100f, getHeight());
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, progressPaint);
            canvas.restoreToCount(save);
        }
        super.onDraw(canvas);
    }
}
