/*
 * Shows a horizontal bar whose single position stands for both the saturation and the brightness
 * of the hue that its ColorPicker passes in. The picker pushes its hue and colour in through
 * setHue and setSaturationValue, and the bar redraws. A touch or drag on the bar sets the position
 * and reports the resulting saturation and brightness back through the picker's onSVChanged. The
 * gradient depends on both the hue and the bar's bounds, so it is rebuilt whenever either one
 * changes.
 */
package mobile.alfred.com.alfredmobile.custom.colorpicker.lights;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

/**
 * Saturation/brightness bar for a ColorPicker's hue: from white on the left, through the pure
 * hue in the middle, to black on the right. Moving its pointer changes the picker's colour,
 * which the picker reports to its listener.
 */
public class SVBar extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private float barThickness;
    private float pointerRadius;
    private float haloRadius;

    /**
     * Hue in degrees (0 to 360) received from the ColorPicker; the bar never changes it.
     */
    private float hue;
    // 0 = white, 0.5 = the pure hue, 1 = black
    private float position = 0.5f;
    private boolean clickEnabled = true;
    private boolean dragging;
    private Activity activity;
    /**
     * Set by ColorPicker.addSVBar; until then, moving the bar reports to no one.
     */
    private ColorPicker picker;

    public SVBar(Context context) {
        super(context);
        init();
    }

    public SVBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SVBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        barThickness = 4 * density;
        pointerRadius = 12 * density;
        haloRadius = 16 * density;
        haloPaint.setColor(Color.BLACK);
        haloPaint.setAlpha(0x50);
    }

    /** Lets touches move the pointer, or not. */
    public void enableClick(boolean enable) {
        clickEnabled = enable;
    }

    /** The screen showing the bar, whose display sizes the bar when its width is left open. */
    public void setActivity(Activity activity) {
        this.activity = activity;
        requestLayout();
    }

    void setColorPicker(ColorPicker picker) {
        this.picker = picker;
    }

    /**
     * The gradient has to be rebuilt here as well as in onSizeChanged; before the first layout
     * barRect is empty, so the bar's gradient is only correct once onSizeChanged has run.
     */
    void setHue(float hue) {
        this.hue = hue;
        updateShader();
        invalidate();
    }

    /** Places the pointer for a colour of the given saturation and brightness. */
    void setSaturationValue(float saturation, float value) {
        // A full-brightness colour maps to the left half; any other maps to the right half, where
        // saturation reads back as 1. For example, value 1 and saturation 0.4 give 0.2; value 0.6
        // gives 0.7.
        position = value >= 1f ? saturation / 2f : 1f - value / 2f;
        invalidate();
    }

    /**
     * Inverse of setSaturationValue: position 0.2 gives saturation 0.4 and value 1, while position
     * 0.7 gives saturation 1 and value 0.6.
     */
    private float saturation() {
        return position <= 0.5f ? position * 2f : 1f;
    }

    private float value() {
        return position <= 0.5f ? 1f : (1f - position) * 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int preferredWidth;
        if (activity != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            preferredWidth = metrics.widthPixels * 3 / 4;
        } else {
            preferredWidth = (int) (240 * getResources().getDisplayMetrics().density);
        }
        // The view is just tall enough for the pointer halo's diameter plus padding, whatever the
        // bar's thickness.
        int preferredHeight = (int) (2 * haloRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(preferredWidth, widthMeasureSpec), resolveSize(preferredHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float centerY = h / 2f;
        // The bar is inset by haloRadius at each end so the halo stays inside the view at
        // positions 0 and 1. Math.max keeps the width from going negative when the view is
        // narrower than two halos.
        barRect.set(haloRadius, centerY - barThickness / 2f, Math.max(haloRadius, w - haloRadius), centerY + barThickness / 2f);
        updateShader();
    }

    private void updateShader() {
        int pure = Color.HSVToColor(new float[]{hue, 1f, 1f});
        // With null positions the three stops are evenly spaced, so the pure hue sits exactly at
        // position 0.5.
        barPaint.setShader(new LinearGradient(barRect.left, 0, barRect.right, 0,
                new int[]{Color.WHITE, pure, Color.BLACK}, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(barRect, barPaint);
        // With left 48 and width 200, position 0.25 draws the pointer at x 98.
        float pointerX = barRect.left + position * barRect.width();
        float pointerY = barRect.centerY();
        canvas.drawCircle(pointerX, pointerY, haloRadius, haloPaint);
        pointerPaint.setColor(Color.HSVToColor(new float[]{hue, saturation(), value()}));
        canvas.drawCircle(pointerX, pointerY, pointerRadius, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !clickEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Unlike the ring, a press anywhere on the view starts a drag, with no hit test.
                dragging = true;
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag until the finger lifts.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    moveTo(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void moveTo(float x) {
        float width = barRect.width();
        // With left 48 and width 200, x 148 gives 0.5. x 300 clamps to 1, which is black.
        position = width <= 0 ? 0.5f : Math.max(0f, Math.min(1f, (x - barRect.left) / width));
        invalidate();
        if (picker != null) {
            // The picker stores these values, redraws its centre and notifies its listener.
            picker.onSVChanged(saturation(), value());
        }
    }
}
