/*
 * Draws a filled circle that fills a square view, for use as a badge dot. onMeasure makes the view
 * square, onSizeChanged takes the circle's centre and radius from the new width, and onDraw paints
 * it with the paint built once in the constructor.
 */
package com.evrovan.androidtool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class BadgeView extends View {
    private PaintFlagsDrawFilter drawFilter;
    private Paint paint;
    private float radius;
    private float centerX;
    private float centerY;

    public BadgeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * Uses the smaller spec size for both sides and ignores the spec modes, so an offer of 40 by
     * 30 gives 30 by 30.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 取宽高中较小的一边，保持正方形
        int width = Math.min(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
        int height = Math.min(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each value is half the width, so w = 30 gives a circle of radius 15 centred at (15, 15)
        // that touches all four edges.
        centerX = w * 0.5F;
        centerY = w * 0.5F;
        radius = w * 0.5F;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    private void initPaint() {
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#ffff5555"));
        paint.setStyle(Paint.Style.FILL);
    }
}
