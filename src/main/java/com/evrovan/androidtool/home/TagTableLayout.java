package com.evrovan.androidtool.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.androidtool.R;

/** Lays its visible children out in a grid with a fixed number of equal-width columns, row by row. */
public class TagTableLayout extends ViewGroup {

    /**
     * True while some cells are still folded away; the owner clears it once it reveals them.
     */
    public boolean isUnfolded = true;

    private int columns = 4;
    private int lineMargin;
    private boolean needDivider;
    private final Paint dividerPaint = new Paint();

    public TagTableLayout(Context context) {
        this(context, null);
    }

    public TagTableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagTableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dividerPaint.setColor(0xFFE5E5E5);
        dividerPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density / 2));
        setWillNotDraw(false);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // A rebuilt table starts folded again.
        isUnfolded = true;
    }

    public void setColumns(int columns) {
        this.columns = Math.max(1, columns);
        requestLayout();
    }

    public void setLineMargin(int margin) {
        lineMargin = margin;
        requestLayout();
    }

    /** Draws a thin vertical line between neighbouring cells of a row. */
    public void setNeedDivider(boolean need) {
        needDivider = need;
        invalidate();
    }

    /**
     * Marks the cell at index as selected: its views get the selected state and its text turns
     * blue, while the other cells go back to grey text.
     */
    public void setCurrentItem(int index) {
        int selectedColor = getResources().getColor(R.color.color_blue);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean selected = i == index;
            child.setSelected(selected);
            tintText(child, selected ? selectedColor : Color.GRAY);
        }
    }

    private void tintText(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tintText(group.getChildAt(i), color);
            }
        }
    }

    private int columnWidth(int totalWidth) {
        return (totalWidth - getPaddingLeft() - getPaddingRight()) / columns;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cellWidth = columnWidth(width);
        int height = getPaddingTop() + getPaddingBottom();
        int column = 0;
        int rowHeight = 0;
        int rows = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int available = Math.max(0, cellWidth - lp.leftMargin - lp.rightMargin);
            int childWidthSpec = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(Math.min(lp.width, available), MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
            int childHeightSpec = lp.height >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            column++;
            if (column == columns) {
                height += rowHeight;
                rows++;
                column = 0;
                rowHeight = 0;
            }
        }
        if (column > 0) {
            height += rowHeight;
            rows++;
        }
        if (rows > 1) {
            height += lineMargin * (rows - 1);
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = columnWidth(r - l);
        int top = getPaddingTop();
        int column = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int cellLeft = getPaddingLeft() + column * cellWidth;
            int childWidth = child.getMeasuredWidth();
            // Each child is centred horizontally in its cell.
            int left = cellLeft + lp.leftMargin
                    + Math.max(0, (cellWidth - lp.leftMargin - lp.rightMargin - childWidth) / 2);
            int childTop = top + lp.topMargin;
            child.layout(left, childTop, left + childWidth, childTop + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            column++;
            if (column == columns) {
                top += rowHeight + lineMargin;
                column = 0;
                rowHeight = 0;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!needDivider) {
            return;
        }
        int cellWidth = columnWidth(getWidth());
        int column = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (column > 0) {
                float x = getPaddingLeft() + column * cellWidth;
                float inset = child.getHeight() / 4f;
                canvas.drawLine(x, child.getTop() + inset, x, child.getBottom() - inset, dividerPaint);
            }
            column = (column + 1) % columns;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    /** Cell size and margins of a child. */
    public static class LayoutParams extends MarginLayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }
    }
}
