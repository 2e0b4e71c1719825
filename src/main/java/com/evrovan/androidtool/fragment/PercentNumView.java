/*
 * Draws a round percentage gauge: a background bitmap, then a point bitmap and an arc bitmap
 * clipped to a pie wedge that runs from beginAngle to currentAngle. Sizing is deferred: init()
 * registers a pre-draw listener that, once the view has a nonzero size, decodes the three bitmaps
 * scaled to the view height and centres them in bitmapRect. setPercent jumps straight to an angle,
 * while setPercentWithAnim chains two ArcAnimations that rewrite currentAngle each frame. Each
 * onDraw reports the progress to the listener, and onFinished fires when the second animation
 * ends.
 */
package com.evrovan.androidtool.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.util.ViewTracker;

import java.io.IOException;
import java.io.InputStream;

public class PercentNumView extends View {

	public interface PercentListener {
		void onProgress(float percent);

		void onFinished();
	}

	/**
	 * Angles are in degrees and follow Canvas arc angles, which start at the positive x axis and
	 * run clockwise, so 90 is straight down and 450 is 90 plus one full turn.
	 */
	private int beginAngle = 90;
	private int endAngle = 450;
	/**
	 * The end of the visible wedge, read by onDraw and written by setPercent and by ArcAnimation
	 * on every frame.
	 */
	private float currentAngle = beginAngle;
	private float currentPercent = 0;
	private float maxPercent = 0;
	private float viewWidth = 0;
	private float viewHeight = 0;
	private int centerX = 0;
	private int centerY = 0;
	private Rect bitmapRect = new Rect();
	private RectF bitmapRectF = new RectF();
	private Rect viewRect = new Rect();
	private Bitmap arcBitmap = null;
	private Bitmap backgroundBitmap = null;
	private Bitmap pointBitmap = null;
	/**
	 * Set once the first animation ends; it decides whether the point bitmap is drawn before the
	 * clip, so it shows whole, or after it, so it shows only inside the wedge.
	 */
	private boolean arcFinished = false;
	private Path arcPath = new Path();
	private Paint paint = new Paint();
	private PaintFlagsDrawFilter drawFilter = null;
	private ArcAnimation arcAnimation = null;
	private ArcAnimation pointAnimation = null;

	private PercentListener listener;

	public PercentNumView(Context context) {
		super(context);
	}

	public PercentNumView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PercentNumView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListener(PercentListener listener) {
		this.listener = listener;
	}

	public void setBeginAngel(int beginAngle) {
		this.beginAngle = beginAngle;
	}

	public void setEndAngel(int endAngle) {
		this.endAngle = endAngle;
	}

	public int getBeginAngle() {
		return beginAngle;
	}

	public int getEndAngle() {
		return endAngle;
	}

	public float getMaxPercent() {
		return maxPercent;
	}

	/**
	 * Must be called before anything is drawn; passing 0, 0 makes the pre-draw listener take the
	 * measured size instead.
	 */
	public void init() {

		initDrawing(0, 0);
		
	}
	
	/**
	 * Becomes true only once a nonzero width and height are known; onDraw draws nothing until
	 * then, and later initDrawing calls return at once.
	 */
	private boolean sizeReady;
	private void initDrawing(final int width, final int height) {

		if (sizeReady) {
			return;
		}
		paint.setAntiAlias(true);
		paint.setDither(false);
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		
		// The listener stays registered; once sizeReady is true it just lets each frame through,
		// and until then it retries on every pre-draw pass.
		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {

				int w = width;
				int h = height;

				if (sizeReady) {
					return true;
				}

				if (w == 0 || h == 0) {
					w = getMeasuredWidth();
					h = getMeasuredHeight();
				}
				if (w != 0 && h != 0) // 这步判断不要忽略！
					sizeReady = true;
				else
					return true;

				viewWidth = w;
				viewHeight = h;
				
				arcBitmap = decodeScaled(R.drawable.manage_percent_arc, h);
				backgroundBitmap = decodeScaled(R.drawable.manage_percent_bg, h);
				pointBitmap = decodeScaled(R.drawable.manage_percent_point, h);

				// Pins the layout size to the size just measured, so the view keeps it on later
				// layout passes.
				ViewGroup.LayoutParams params = getLayoutParams();
				params.width = w;
				params.height = h;
				setLayoutParams(params);

				viewRect.set(0, 0, w, h);
				// All three bitmaps are drawn into this rectangle, which takes the arc bitmap's
				// size and is centred in the view.
				bitmapRect.set(0, 0, arcBitmap.getWidth(), arcBitmap.getHeight());
				centerRect(bitmapRect, viewRect);

				centerX = w / 2;
				centerY = h / 2;

				bitmapRectF = new RectF(bitmapRect);
				
				return true;
			}
		});
	}

	/**
	 * Centres rect inside parent's own coordinates, e.g. an 80x80 rect in a 200x100 parent becomes
	 * (60, 10, 140, 90).
	 */
	private void centerRect(Rect rect, Rect parent) {
		int left = (parent.width() - rect.width()) / 2;
		int top = (parent.height() - rect.height()) / 2;
		int right = (parent.width() + rect.width()) / 2;
		int bottom = (parent.height() + rect.height()) / 2;
		rect.set(left, top, right, bottom);
	}

	/**
	 * Maps 0..100 onto the angle range linearly with no animation and no clamping; with the
	 * defaults, 50 gives 360 * 50 / 100 + 90 = 270.
	 */
	public void setPercent(float percent) {
		 maxPercent = percent;
		 currentAngle = (endAngle - beginAngle) * percent / 100.0F +
				 beginAngle;
		 invalidate();
	}

	/** 设置当前角度, 会出现动画 */
	public void setPercentWithAnim(int percent) {
		if (percent < 3) {
			percent = 3; // at least 3
		}
		maxPercent = percent;
		arcFinished = false;
		int fromAngle = beginAngle;
		int duration = computeDuration(percent);
		// Integer division drops the fraction here, e.g. percent 33 gives 11880 / 100 = 118, so
		// toAngle is 208.
		float toAngle = (endAngle - beginAngle) * percent / 100 + beginAngle;
		// The first animation always sweeps the full range, begin to end, whatever the percent;
		// the second then swings back from endAngle to toAngle in two thirds of the time, using
		// the sine curve.
		arcAnimation = new ArcAnimation(beginAngle, endAngle, duration, false); // 先画1:1
		pointAnimation = new ArcAnimation(endAngle, toAngle, duration * 2 / 3, true); // 再画正弦
		arcAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		pointAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

		super.startAnimation(arcAnimation);  
		
		arcAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				setDrawingCacheEnabled(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Marks the full sweep as done, so onDraw draws the point bitmap unclipped from
				// now on, then starts the return swing.
				arcFinished = true;
				startAnimation(pointAnimation);
			}
		});
		
		pointAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				setDrawingCacheEnabled(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The drawing cache stays off while either animation runs and comes back on only
				// after the last frame.
				setDrawingCacheEnabled(true);
				if (listener != null) {
					listener.onFinished();
				}
			}
		});
	}

	/**
	 * Builds the clip path: a pie wedge from the centre through the arc from startAngle to
	 * endAngle and back, plus a small circle of radius radius1 / 26 placed 15.2/16 of the radius
	 * out along endAngle. The centre is half the view width by half the background bitmap height,
	 * and the radius is half the shorter side of rect. With no background bitmap, the previous
	 * path is left unchanged.
	 */
	private void buildArcPath(RectF rect, float startAngle, float endAngle) {
		if (backgroundBitmap == null) {
			return;
		}

		// 计算半径
		float cx = viewWidth / 2;
		float cy = backgroundBitmap.getHeight() / 2;
		float radius1 = rect.height() / 2;
		if (rect.width() < rect.height()) {
			radius1 = rect.width() / 2;
		}

		// 画扇形
		arcPath.reset();
		arcPath.moveTo(cx, cy);
		float x1 = (float) (cx + radius1 * Math.cos(startAngle * Math.PI / 180));
		float y1 = (float) (cy + radius1 * Math.sin(startAngle * Math.PI / 180));
		arcPath.lineTo(x1, y1);
		float x2 = (float) (radius1 * Math.cos(endAngle * Math.PI / 180));
		float y2 = (float) (radius1 * Math.sin(endAngle * Math.PI / 180));
		float centerX2 = cx + x2 * 15.2f / 16;
		float centerY2 = cy + y2 * 15.2f / 16;
		RectF bigOval = new RectF(cx - radius1, cy - radius1, cx + radius1, cy + radius1);
		// Sweep is the difference of the two angles, e.g. 90 to 270 draws a half circle clockwise
		// through the left side.
		arcPath.addArc(bigOval, startAngle, endAngle - startAngle);
		arcPath.lineTo(cx, cy);
		float radius2 = radius1 / 26;
		RectF ovalR = new RectF(centerX2 - radius2, centerY2 - radius2, centerX2 + radius2, centerY2 + radius2);
		arcPath.addArc(ovalR, endAngle, 360f);
		arcPath.close();
	}
	
	/**
	 * Interpolates one float from min to max over the set duration and writes it straight into the
	 * outer currentAngle, so onDraw follows the animation.
	 */
	private class ArcAnimation extends Animation {
		private float startValue = 0f, endValue = 0f, currentValue = 0f;
		private boolean useDecelerate = false;
		
		public ArcAnimation(float min, float max, long duration, boolean useDecelerate) {
			currentValue = min;
			startValue = min;
			endValue = max;
			this.useDecelerate = useDecelerate;
			setDuration(duration);
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			float i = interpolatedTime;
			if (this.useDecelerate) {
				// Remaps time t through sin(0.6πt) / sin(0.6π), which is 0 at t = 0 and 1 at t = 1
				// but peaks near 1.05 at t = 5/6, so the value overshoots the target slightly and
				// then settles back.
				float input = interpolatedTime * ((float) Math.PI * 0.6f);
				i = (float) ((float) (1 / Math.sin(Math.PI * 0.6f)) * Math.sin(input));
			}
			currentValue = startValue + (endValue- startValue) * i;
			currentAngle = currentValue;
			invalidate();
		}

		@Override
		public void setAnimationListener(AnimationListener listener) {
			super.setAnimationListener(listener);
		}

		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ViewTracker.onAttached(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (!sizeReady)
			return;

		canvas.setDrawFilter(drawFilter);
		canvas.save();
		
		if (listener != null) {
			// Converts the angle back to a percent and clamps it to 0..99, so onProgress never
			// reports 100, e.g. angle 270 gives (270 - 90) * 100 / 360 = 50.
			currentPercent = (float) (currentAngle - beginAngle) * 100 /
					(endAngle - beginAngle);
			if (currentPercent < 0) {
				currentPercent = 0;
			} else if (currentPercent > 99) {
				currentPercent = 99;
			}
			listener.onProgress(currentPercent);
		}
		
		// 设置画笔颜色
		paint.setColor(Color.BLACK);

		// 画背景
		if (backgroundBitmap != null) {
			canvas.drawBitmap(backgroundBitmap, null, bitmapRect, paint); 
		}

		if (arcFinished) {
			canvas.drawBitmap(pointBitmap, null, bitmapRect, paint);
		}

		// 画百分比扇形框
		float startAngle = beginAngle;
		float endAngle = currentAngle;
		buildArcPath(bitmapRectF, startAngle, endAngle);
		canvas.clipPath(arcPath);

		if (!arcFinished) {
			canvas.drawBitmap(pointBitmap, null, bitmapRect, paint);
		}
		
		// 画弧线
		if (arcBitmap != null) {
			canvas.drawBitmap(arcBitmap, null, bitmapRect, paint);
		}

		canvas.restore();
	}
	
	private int touchDownX = 0, touchDownY = 0;
	private boolean touchMovedOutside = false;
	/**
	 * An UP is consumed without passing it to super, so no click fires, when the press started
	 * outside the circle or any move left it; otherwise the base View handles the event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = (int) event.getX();
			touchDownY = (int) event.getY();
			touchMovedOutside = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int x = (int) event.getX();
			int y = (int) event.getY();
			if (!isInsideArc(x, y)) {
				touchMovedOutside = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (touchMovedOutside || !isInsideArc(touchDownX, touchDownY)) {
				return true;
			}
			break;
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Counts a point as inside when its distance from the view centre is at most half the bitmap
	 * width, e.g. with width 200 and centre (150, 100), the point (250, 100) is exactly 100 away
	 * and counts as inside.
	 */
	private boolean isInsideArc(int x, int y) {
		// 点到圆心的距离不超过半径即在圆内
		return bitmapRect.width() / 2 >= Math.sqrt(Math.pow(this.centerX - x, 2) + Math.pow(this.centerY - y, 2));
	}

	/** 释放该View中的图像所占用的资源 */
	public void recycleBitmaps() {

		if (arcBitmap != null) {
			arcBitmap.recycle();
		}
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
		}
		if (pointBitmap != null) {
			pointBitmap.recycle();
		}

	}
	
	
	/**
	 * Returns null for resId -1 and the unscaled image for height 0. Otherwise it reads only the
	 * bounds to get the aspect ratio, decodes the full image, scales it to (height * ratio) by
	 * height, and recycles the unscaled copy when a new bitmap was made. An exception is printed
	 * and yields null.
	 */
	private Bitmap decodeScaled(int resId, int height) {
		Bitmap bitmap = null;

		if (resId == -1) {
			return bitmap;
		}

		if (height == 0) {
			bitmap = decodeRaw(getContext(), resId);
			return bitmap;
		}
		
		BitmapFactory.Options opt;
		try {
			opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), resId, opt);
			
			// 宽高比
			float ratio = (float) opt.outWidth / (float) opt.outHeight;
			// 高度一样的情况下对应宽度可能也相等
			if (height == opt.outHeight) {
				// e.g. a 300-pixel-high source with a target of 300 is scaled to 299.
				height--;
			}
			opt.inJustDecodeBounds = false;
			Bitmap raw = decodeRaw(getContext(), resId);
			bitmap = Bitmap.createScaledBitmap(raw, (int) (height * ratio) , height, true);
			if (bitmap != raw) {
				raw.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}
	
	/**
	 * Decodes the raw resource stream in the 16-bit RGB_565 format, which has no alpha channel;
	 * the stream is closed in finally even when decoding throws.
	 */
	private Bitmap decodeRaw(Context context, int resId) {
		Bitmap bitmap = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is;
        is = context.getResources().openRawResource(resId);
        try {
            bitmap = BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
		return bitmap;
	}
	
	/** 动画时长随百分比增长，最少1100毫秒 */
	public int computeDuration(int percent) {
		int duration = percent * 10;
		if (duration <= 1100) {
			duration = 1100;
		}
		return duration;
	}
}
