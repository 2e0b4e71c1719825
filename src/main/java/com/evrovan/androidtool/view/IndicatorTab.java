package com.evrovan.androidtool.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.support.v4.graphics.ColorUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws one tab label centred in the view. When selected, it also draws a small indicator bar
 * along the bottom edge; when not selected, the label uses a 153-alpha copy of the text color.
 * init sets white colors, 16sp text and a 10dp by 3dp indicator. setTextSize lays the text out
 * only if the view already has a size; otherwise onSizeChanged does it.
 */
public class IndicatorTab extends View {

	/**
	 * Turns on anti-aliasing and bitmap filtering on the canvas for every draw.
	 */
	private PaintFlagsDrawFilter drawFilter;
	private Paint paint;
	private int textColor;
	private float textX;
	private float textY;
	/**
	 * Font metrics from the last setTextSize; top is negative above the baseline, and layoutText
	 * uses both to centre the text vertically.
	 */
	private float textTop;
	private float textBottom;
	private float indicatorWidth;
	private float indicatorHeight;
	private float indicatorLeft;
	private float indicatorRight;
	private float indicatorTop;
	private float indicatorBottom;
	private int indicatorColor;
	private String text;

	private int unselectedTextColor;
	
	private final static float DEFAULT_TEXT_SIZE = 16;
	private final static int DEFAULT_COLOR = 0xFFFFFFFF;
	private final static float DEFAULT_INDICATOR_WIDTH = 10;
	private final static float DEFAULT_INDICATOR_HEIGHT = 3;

	public IndicatorTab(Context context) {
		super(context);
		init();
	}

	private void init() {
		DisplayMetrics dm = getResources().getDisplayMetrics();

		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		textColor = DEFAULT_COLOR;
		indicatorColor = DEFAULT_COLOR;
		// Alpha 153 of 255 keeps about 60 percent opacity for unselected labels.
		unselectedTextColor = ColorUtils.setAlphaComponent(textColor, 153);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);

		setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				DEFAULT_TEXT_SIZE, dm));
		indicatorWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				DEFAULT_INDICATOR_WIDTH, dm);
		indicatorHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				DEFAULT_INDICATOR_HEIGHT, dm);
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTextColor(ColorStateList colorList) {
		if (colorList == null) {
			return;
		}
		// Only the selected-state color is taken, falling back to the current color; the indicator
		// follows it and the unselected color is derived from it.
		textColor = colorList.getColorForState(new int[] { android.R.attr.state_selected }, textColor);
		indicatorColor = textColor;
		unselectedTextColor = ColorUtils.setAlphaComponent(textColor, 153);
	}

	public void setTextSize(float textSize) {
		paint.setTextSize(textSize);

		Paint.FontMetrics fm = paint.getFontMetrics();
		textTop = fm.top;
		textBottom = fm.bottom;

		int width = getWidth();
		int height = getHeight();
		if (width > 0 && height > 0) {
			layoutText(width, height);
		}
	}

	public void setIndicatorColor(int color) {
		this.indicatorColor = color;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		final float centreX = w * 0.5f;

		layoutText(w, h);
		
		indicatorLeft = centreX - indicatorWidth * 0.5f;
		// The bar sits flush with the bottom edge and is centred horizontally, e.g. w 200 with a
		// 30px bar spans 85 to 115.
		indicatorTop = h - indicatorHeight;
		indicatorRight = centreX + indicatorWidth * 0.5f;
		indicatorBottom = h;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.setDrawFilter(drawFilter);
		// Selection only switches colors and the bar; the text position is the same in both
		// states.
		if (isSelected()) {
			paint.setColor(indicatorColor);
			canvas.drawRect(indicatorLeft, indicatorTop, indicatorRight,
					indicatorBottom, paint);

			paint.setColor(textColor);
		} else {
			paint.setColor(unselectedTextColor);
		}
		canvas.drawText(text, textX, textY, paint);
	}

	private void layoutText(int width, int height) {
		textX = width * 0.5f;
		// Puts the text's vertical midpoint at the view's centre, e.g. height 48, top -20, bottom
		// 5 gives a baseline at (48 + 20 - 5) / 2 = 31.5.
		textY = (height - textTop - textBottom) * 0.5f;
	}

}
