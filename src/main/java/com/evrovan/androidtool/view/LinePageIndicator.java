/*
 * Draws a horizontal row of equal-length line segments, one per page, and paints the segment at
 * the selected index with a different color. The constructor reads the colors, segment length, gap
 * and stroke width once. Measuring sizes the view to fit the segments plus padding, and onDraw
 * lays them out left to right along the vertical center of the content area. setCount changes the
 * width the view needs, so it requests layout as well as a redraw; setSelect only redraws. The
 * selected index is kept across instance-state save and restore in a Bundle that wraps the
 * superclass state.
 */
package com.evrovan.androidtool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.evrovan.androidtool.R;

public class LinePageIndicator extends View {
    /**
     * Set on the canvas at each draw so bitmap filtering and anti-aliasing are switched on
     * whatever flags the canvas already carries.
     */
    private PaintFlagsDrawFilter drawFilter;

    private Paint selectedPaint;
    private Paint unselectedPaint;

    /**
     * Both values are in pixels: lineLength is one segment's length and lineSpacing is the gap
     * from one segment's end to the next one's start.
     */
    private float lineSpacing;
    private float lineLength;

    private int count;
    /**
     * Not range-checked; a value outside 0..count-1 leaves every segment in the unselected color.
     */
    private int selectedIndex;

    public LinePageIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    /**
     * The measured width depends on count, so layout must run again; the redraw alone would keep
     * the old width.
     */
    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    /**
     * Only the color of the segments changes, not the size, so invalidating without a new layout
     * is enough.
     */
    public void setSelect(int index) {
        this.selectedIndex = index;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);
        // With the defaults of 10dp length and 3dp gap, each step is 13dp, so segment i starts at
        // paddingLeft + 13dp × i.
        float spacing = lineLength + lineSpacing;
        float startX = getPaddingLeft();
        // The line is drawn centered on this y, halfway between the top and bottom padding, so the
        // stroke spreads equally above and below it.
        float y = getPaddingTop() + ((getHeight() - getPaddingTop() - getPaddingBottom()) * 0.5f);
        for (int i = 0; i < count; i++) {
            float x = startX + i * spacing;
            canvas.drawLine(x, y, x + lineLength, y, (selectedIndex == i) ? selectedPaint : unselectedPaint);
        }
    }

    @Nullable
    @Override
    protected Parcelable onSaveInstanceState() {
        // These keys must match the ones read back in onRestoreInstanceState.
        Bundle bundle = new Bundle();
        bundle.putParcelable("instance", super.onSaveInstanceState());
        bundle.putInt("select", selectedIndex);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle is unpacked; any other state goes to the superclass unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            selectedIndex = bundle.getInt("select");
            state = bundle.getParcelable("instance");
            super.onRestoreInstanceState(state);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    private void initAttributes(AttributeSet attrs) {
        drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The values are read by position within the LinePageIndicator styleable array, and each
        // fallback applies when that attribute is absent from the layout.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LinePageIndicator);
        Drawable background = typedArray.getDrawable(0);
        if (background != null) {
            this.setBackgroundDrawable(background);
        } else {
            this.setBackgroundColor(Color.TRANSPARENT);
        }
        selectedPaint.setColor(typedArray.getColor(4, Color.parseColor("#ff2596ff")));
        unselectedPaint.setColor(typedArray.getColor(6, Color.parseColor("#4dffffff")));

        // The defaults are given in dp and converted to pixels with the display metrics; for
        // example, 10dp at density 2.0 gives 20px.
        lineLength = typedArray.getDimension(3,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics));
        lineSpacing = typedArray.getDimension(2,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, metrics));

        float strokeWidth = typedArray.getDimension(5,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics));
        // Both paints share one stroke width, and measureHeight reads it back from selectedPaint.
        selectedPaint.setStrokeWidth(strokeWidth);
        unselectedPaint.setStrokeWidth(strokeWidth);

        typedArray.recycle();
    }

    private int measureWidth(int spec) {
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        } else {
            // Natural width is the padding plus count segments and count-1 gaps; for example, 5
            // segments of 20px with 6px gaps and no padding give 100 + 24 = 124px, and ceil rounds
            // any fractional pixel up.
            int width = (int) Math.ceil(getPaddingLeft()
                    + (lineLength * count + lineSpacing * (count - 1))
                    + getPaddingRight());
            // AT_MOST caps the natural width at the parent's limit, and UNSPECIFIED returns it as
            // is.
            return mode == MeasureSpec.AT_MOST ? Math.min(width, size) : width;
        }
    }

    private int measureHeight(int spec) {
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        } else {
            // Natural height is one stroke width plus the vertical padding, which is just enough
            // for a single line.
            int height = (int) Math.ceil(getPaddingTop()
                    + selectedPaint.getStrokeWidth()
                    + getPaddingBottom());
            return mode == MeasureSpec.AT_MOST ? Math.min(height, size) : height;
        }
    }
}
