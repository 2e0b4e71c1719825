/*
 * Cuts the largest centered square out of the source bitmap and paints it as an anti-aliased
 * circle on a square ARGB_8888 bitmap. It takes that bitmap from Glide's pool, or creates one when
 * the pool returns null. outWidth and outHeight are not used. The cache key is the class name, and
 * nothing is added to the disk cache digest.
 */
package com.evrovan.androidtool.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class CircleCropTransformation extends BitmapTransformation {
    public CircleCropTransformation(Context context) {
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int diameter = Math.min(toTransform.getWidth(), toTransform.getHeight());

        // These offsets center the square on the longer side. For example, a 300x200 source gives
        // diameter 200, width 50 and height 0, so the shader is shifted left by 50 and source
        // columns 50 to 249 fill the circle.
        final int width = (toTransform.getWidth() - diameter) / 2;
        final int height = (toTransform.getHeight() - diameter) / 2;

        Bitmap bitmap = pool.get(diameter, diameter, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader =
                new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // A square source needs no shift, so no matrix is set and the shader samples from the
        // origin.
        if (width != 0 || height != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-width, -height);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // The circle's center and radius are both half the diameter, so the circle touches all
        // four edges of the square bitmap. The corners outside it stay unpainted.
        float r = diameter / 2f;
        canvas.drawCircle(r, r, r, paint);
        return bitmap;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    }

    public String cacheKey() {
        return getClass().getName();
    }
}
