package com.evrovan.androidtool.view.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The loading dots while the list is pulled: they turn and grow with the pull, and on release the
 * transform draws them in toward the centre.
 */
public class PullLoadingBall extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rotation;
    private float scale = 1f;
    private float transform;

    public PullLoadingBall(Context context) {
        this(context, null);
    }

    public PullLoadingBall(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setViewRotation(float rotation) {
        this.rotation = rotation;
        invalidate();
    }

    public void setViewScale(float scale) {
        this.scale = scale;
        invalidate();
    }

    /** 0 leaves the dots on their ring, 1 draws them halfway in. */
    public void setTransform(float transform) {
        this.transform = Math.max(0f, Math.min(1f, transform));
        invalidate();
    }

    public void reset() {
        rotation = 0;
        scale = 1f;
        transform = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LoadingBall.drawDots(canvas, paint, getWidth(), getHeight(), rotation, scale, 1f - transform / 2f);
    }
}
