/*
 * Draws a row of small white dots, one per page, with the current page filled and the rest
 * outlined. setPageCount triggers a new measure because the wrapped width depends on the count,
 * while setCurrentPage only redraws. The dot radius comes from screen density and is used by both
 * measuring and drawing.
 */
package com.evrovan.androidtool.shortcut;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

public class GamePageIndicator extends View {
    private int pageCount;
    private int currentPage;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float dotRadius;

    public GamePageIndicator(Context context) {
        this(context, null);
    }

    public GamePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GamePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // In the layout editor the radius stays 0, so the dots have no size.
        if (isInEditMode())
            return;
        dotRadius = getResources().getDisplayMetrics().density * 3;
        paint.setColor(Color.WHITE);
    }

    public void setPageCount(int count) {
        pageCount = count;
        requestLayout();
    }

    public void setCurrentPage(int page) {
        currentPage = page;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount == 0)
            return;

        // Centers are 4 radii apart, leaving a gap of one diameter; e.g. with density 2 the radius
        // is 6 px and three dots sit at x = 6, 30 and 54 on y = 6.
        float cy = dotRadius;
        float left = dotRadius;
        float space = dotRadius * 4;
        for (int index = 0; index < pageCount; index++) {
            float cx = left + index *  space;
            float radius = 0;
            if (currentPage == index) {
                paint.setStyle(Style.FILL);
                radius = dotRadius;
            } else {
                // Outlines use a 2 px stroke on radius minus 1, so the ring's outer edge lines up
                // with a filled dot's edge.
                paint.setStyle(Style.STROKE);
                paint.setStrokeWidth(2);
                radius = dotRadius - 1;
            }
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }

    private int measureWidth(int widthMeasureSpec) {
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);

        if (MeasureSpec.EXACTLY != specMode) {
            // Wrapped width is n diameters plus n-1 gaps of one diameter plus 1 px; for n = 3 and
            // radius 6 that is 36 + 24 + 1 = 61, just past the last dot's right edge at 60.
            int width = (int) (getPaddingLeft() + getPaddingRight()
                    + pageCount * dotRadius * 2  + (pageCount - 1) * 2 * dotRadius + 1);
            if (MeasureSpec.AT_MOST == specMode)
                return Math.min(width, specSize);
            else
                return width;
        }

        return specSize;
    }

    private int measureHeight(int heightMeasureSpec) {
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);

        if (MeasureSpec.EXACTLY != specMode) {
            int height = (int) (getPaddingTop() + getPaddingBottom()
                    + dotRadius * 2  + 1);
            if (MeasureSpec.AT_MOST == specMode)
                return Math.min(height, specSize);
            else
                return height;
        }

        return specSize;
    }
}
