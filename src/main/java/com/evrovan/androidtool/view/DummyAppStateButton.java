/*
 * Draws a button whose label and rounded background colour follow a numeric state. In the progress
 * state it also paints a rounded outline with a left-to-right fill proportional to a percentage.
 * Callers switch it with setText, setState or setProgress; each rewrites the shared text, state
 * and flag fields and calls invalidate. onDraw then rebuilds the background through
 * updateBackground, takes the text colour from getColor and draws the centred label. onMeasure
 * sizes the view from the text's width and font ascent and descent plus padding whenever the
 * parent does not fix the size.
 */
package com.evrovan.androidtool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.util.Utils;

public class DummyAppStateButton extends View {
    /**
     * The state codes are read by getColor and updateBackground; STATE_PROGRESS also turns on the
     * progress fill in setState and setProgress.
     */
    public static final int STATE_NORMAL = 0;

    public static final int STATE_INSTALL = 1;

    public static final int STATE_PROGRESS = 2;

    public static final int STATE_WAITING = 3;

    public static final int STATE_DISABLED = 4;

    /**
     * Display density read in init and used to turn dp sizes (corner radius, text size) into
     * pixels.
     */
    private float density;

    /**
     * Holds the resource id of the last setText(int) call, or 0 after setText(String) or setState;
     * onDraw compares it with btn_download.
     */
    private int textResId = 0;
    private String defaultText = null;
    private String text;
    private int state;
    private boolean solid = false;
    /**
     * The fraction of the width filled in progress mode, from 0 to 1; setProgress(45) stores 0.45.
     */
    private float progress;
    private boolean showProgress;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Corner radius in pixels for the progress outline and clip path: 3dp, so 9px at density 3.
     */
    public float cornerRadius;
    private boolean dirty = false;
    /**
     * Stroke width in dp, converted by Utils.dp2px both for the outlined background and for the
     * inset of the progress bounds.
     */
    private float strokeWidth = 1.0f;
    /**
     * The path and rect are reused on every progress draw rather than allocated per frame.
     */
    private final Path roundRectPath = new Path();
    private final RectF bounds = new RectF();
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int solidColor;
    /**
     * customColor replaces the default blue for text and background only in STATE_NORMAL, and only
     * while useCustomColor is set.
     */
    private int customColor;
    private boolean useCustomColor = false;

    /**
     * The one- and two-argument constructors delegate here, so init runs once per instance.
     */
    public DummyAppStateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DummyAppStateButton(Context context) {
        this(context, null);
    }

    public DummyAppStateButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        density = getResources().getDisplayMetrics().density;
        cornerRadius = 3.0f * density;
        textPaint.setTextSize(14.0f * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(14.0f * density);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setColor(getResources().getColor(R.color.color_green));
        strokePaint.setStrokeWidth(Utils.dp2px(getContext(), 0.1f));
        strokePaint.setAntiAlias(true);
        // Setting the initial text through the resource overload leaves textResId equal to
        // btn_download, which lets a later setDefaultText label take its place.
        setText(R.string.btn_download);
        // Forces a software layer so the canvas.clipPath call in onDraw is drawn on a software
        // canvas.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * A solid drawable is filled with the colour; otherwise it gets a transparent fill and a
     * strokeWidth-dp border in the colour. The local radius of 3dp shadows the field.
     */
    private GradientDrawable createBackground(int color, boolean solid) {
        float cornerRadius = Utils.dp2px(getContext(), 3.0f);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(cornerRadius);
        if (solid)
            background.setColor(color);
        else {
            background.setStroke(Utils.dp2px(getContext(), strokeWidth), color);
            background.setColor(getResources().getColor(R.color.transparent));
        }
        background.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        return background;
    }

    /**
     * textResId is set after delegating because setText(String) clears it to 0; swapping the two
     * lines would lose the id.
     */
    protected void setText(int resId) {
        setText(getResources().getString(resId));
        textResId = resId;
    }

    /**
     * Returns the button to the normal, outlined, non-progress look, whatever state it was in.
     */
    public void setText(String text) {
        this.text = text;
        textResId = 0;
        state = STATE_NORMAL;
        showProgress = false;
        solid = false;
        invalidate();
    }

    /**
     * Only STATE_PROGRESS shows the fill and only STATE_WAITING gives a solid background; for
     * example, setState("Open", STATE_INSTALL) draws an outlined green button with green text.
     */
    public void setState(String text, int state) {
        this.text = text;
        textResId = 0;
        this.state = state;
        showProgress = this.state == STATE_PROGRESS;
        solid = this.state == STATE_WAITING;
        invalidate();
    }

    /**
     * setProgress(45) stores text "45" and progress 0.45, and onDraw shows "45%". solid and
     * textResId are left unchanged.
     */
    public void setProgress(int percentage) {
        text = String.valueOf(percentage);
        progress = percentage * 1.0f / 100;
        state = STATE_PROGRESS;
        showProgress = true;
        invalidate();
    }

    public void setDefaultText(String text) {
        defaultText = text;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY keeps the parent's size; AT_MOST caps text width plus padding at the limit;
     * UNSPECIFIED uses it as is. For example, text 120px with 20px padding each side under AT_MOST
     * 100 gives 100.
     */
    private int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int val = MeasureSpec.getSize(measureSpec);
        if (MeasureSpec.EXACTLY != mode) {
            int width = 0;
            if (!TextUtils.isEmpty(text)) {
                width += (int) textPaint.measureText(text);
            }
            width += (getPaddingLeft() + getPaddingRight());
            if (MeasureSpec.AT_MOST == mode)
                val = Math.min(width, val);
            else
                val = width;
        }
        return val;
    }

    /**
     * Same three-mode rule as measureWidth, using |ascent| + |descent|, each truncated to int
     * separately before adding padding.
     */
    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int val = MeasureSpec.getSize(measureSpec);
        if (MeasureSpec.EXACTLY != mode) {
            int height = 0;
            if (!TextUtils.isEmpty(text)) {
                height += (int) Math.abs(textPaint.descent()) + (int) Math.abs(textPaint.ascent());
            }
            height += (getPaddingTop() + getPaddingBottom());
            if (MeasureSpec.AT_MOST == mode)
                val = Math.min(height, val); //取这小者
            else
                val = height;
        }
        return val;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // A view with no area draws nothing, not even its background.
        if (width == 0 || height == 0)
            return;
        if (showProgress) {
            // The background is rebuilt on every draw so that its colour follows isPressed() and
            // the current state.
            updateBackground();
            // The bounds are inset by the stroke width so the outline sits fully inside the view.
            bounds.left = Utils.dp2px(getContext(), strokeWidth);
            bounds.top = Utils.dp2px(getContext(), strokeWidth);
            bounds.right = width - Utils.dp2px(getContext(), strokeWidth);
            bounds.bottom = height - Utils.dp2px(getContext(), strokeWidth);
            strokePaint.setColor(getResources().getColor(R.color.button_progress_filler));
            strokePaint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, strokePaint);
            canvas.save();
            roundRectPath.reset();
            roundRectPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
            // Clipping to the rounded outline makes the rectangular fill take on its rounded
            // corners.
            canvas.clipPath(roundRectPath, Region.Op.INTERSECT);
            bounds.left = 0.0f;
            bounds.top = 0.0f;
            // The fill spans progress times the full width; at 0.45 on a 200px view it reaches
            // 90px before clipping.
            bounds.right = progress * width;
            bounds.bottom = height;
            strokePaint.setColor(getResources().getColor(R.color.button_progress_filler));
            strokePaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(bounds, strokePaint);
        } else {
            updateBackground();
        }
        float x = width / 2.0f;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Centres the glyphs vertically: with height 100, top -15 and bottom 4, y = 50 - (-5.5) =
        // 55.5.
        float y = height / 2.0f - (metrics.top + metrics.bottom) / 2.0f;
        int color = getColor();
        textPaint.setColor(color);
        labelPaint.setColor(color);
        String s;
        // The default-text label replaces the stored text only while no progress is shown and the
        // last setText(int) call used btn_download. setText(String) and setState reset
        // textResId, so the substitution ends with them.
        boolean count = !showProgress && textResId == R.string.btn_download && defaultText != null;
        if (count) {//下载按钮显示默认文字
            // The field itself is overwritten, so "Download now" becomes "Downloa..." and stays
            // that way on later draws, since truncating it again gives the same string.
            if (defaultText.length() > 7) {
                defaultText = defaultText.substring(0, 7) + "...";//超过7个字符时截断
            }
            s = defaultText;
        } else
            s = text;
        if (showProgress)
            canvas.drawText(s + "%", x, y, textPaint);
        else
            canvas.drawText(s, x, y, textPaint);
    }

    /**
     * This does not invalidate, so the new fill shows on the next draw.
     */
    public void setSolid(boolean solid) {
        this.solid = solid;
        if (solid == false)
            dirty = true;
    }

    /**
     * Scales size by density like the init values, without requesting layout or a redraw.
     */
    public void setTextSize(float size) {
        textPaint.setTextSize(density * size);
    }

    /**
     * The branches run in priority order: progress blue, disabled grey, solid (white or
     * solidColor), any other non-normal state green, custom colour, then default blue. The "_s"
     * colours are used while pressed.
     */
    public int getColor() {
        if (state == STATE_PROGRESS) {//进度按钮颜色
            int resId = isPressed() ? R.color.color_blue_s : R.color.color_blue;
            return getResources().getColor(resId);
        } else if (state == STATE_DISABLED) {//禁用按钮颜色
            int resId = isPressed() ? R.color.color_gray_s : R.color.color_text_gray;
            return getResources().getColor(resId);
        } else if (solid) {
            return useCustomColor && solidColor != 0 ? solidColor : Color.WHITE;
        } else if (state != STATE_NORMAL) {
            int resId = isPressed() ? R.color.color_green_s : R.color.color_green;
            return getResources().getColor(resId);
        } else if (useCustomColor) {
            return customColor;
        } else {
            int resId = isPressed() ? R.color.color_blue_s : R.color.color_blue;
            return getResources().getColor(resId);
        }
    }

    /**
     * Follows the same branch order as getColor. The progress background is always outlined, the
     * disabled one uses the gray_p/gray_n pair, and the rest pick blue for STATE_NORMAL and green
     * otherwise.
     */
    public void updateBackground() {
        try {
            if (state == STATE_PROGRESS) { //state = 2
                int resId = isPressed() ? R.color.color_blue_s : R.color.color_blue;
                if (Build.VERSION.SDK_INT < 16) {
                    this.setBackgroundDrawable(createBackground(getResources().getColor(resId), false));
                } else {
                    this.setBackground(createBackground(getResources().getColor(resId), false));
                }
            } else if (state == STATE_DISABLED) {//state = 4
                int resId = isPressed() ? R.color.color_gray_p : R.color.color_gray_n;
                if (Build.VERSION.SDK_INT < 16) {
                    this.setBackgroundDrawable(createBackground(getResources().getColor(resId), solid));
                } else {
                    this.setBackground(createBackground(getResources().getColor(resId), solid));
                }
            } else {
                int resId = R.color.color_blue;
                if (state == STATE_NORMAL) {//state = 0
                    resId = isPressed() ? R.color.color_blue_s : R.color.color_blue;
                } else {
                    resId = isPressed() ? R.color.color_green_s : R.color.color_green;
                }
                // customColor is honoured only in the normal state; other states keep the green
                // resource.
                if (useCustomColor && state == STATE_NORMAL) {
                    if (Build.VERSION.SDK_INT < 16) {
                        this.setBackgroundDrawable(createBackground(customColor, solid));
                    } else {
                        this.setBackground(createBackground(customColor, solid));
                    }
                } else {
                    if (Build.VERSION.SDK_INT < 16) {
                        this.setBackgroundDrawable(createBackground(getResources().getColor(resId), solid));
                    } else {
                        this.setBackground(createBackground(getResources().getColor(resId), solid));
                    }
                }
            }
        } catch (Exception e) {

        }
    }
}
