package mobile.alfred.com.alfredmobile.custom.colorpicker.lights;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

/**
 * What ColorPicker and WhitePicker share: a colour ring with a pointer that is dragged round it
 * and a disc in the middle showing the chosen colour (split with the previous colour while the
 * old centre colour is shown).
 *
 * The pointer position is an angle in radians from -PI to PI: 0 at three o'clock, positive
 * clockwise (downwards on the screen).
 */
abstract class RingPicker extends View {

    /** Halo drawn round the pointer. */
    public Paint mPointerHaloPaint;
    /** Fill of the pointer; its colour follows the ring under it, its alpha is kept. */
    public Paint mPointerColor;

    protected float mAngle;
    // Previous colour shown in the centre; null until one is kept.
    private Integer oldColor;
    private boolean showOldCenterColor = true;
    private boolean clickEnabled = true;
    private boolean dragging;
    private Activity activity;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint oldCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF centerRect = new RectF();
    private float centerX;
    private float centerY;
    private float ringRadius;
    private float ringWidth;
    private float pointerRadius;
    private float haloRadius;
    private float centerRadius;

    RingPicker(Context context) {
        super(context);
        init();
    }

    RingPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    RingPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        ringWidth = 16 * density;
        pointerRadius = 12 * density;
        haloRadius = 16 * density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        centerPaint.setStyle(Paint.Style.FILL);
        oldCenterPaint.setStyle(Paint.Style.FILL);
        mPointerHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointerHaloPaint.setColor(Color.BLACK);
        mPointerHaloPaint.setAlpha(0x50);
        mPointerColor = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointerColor.setStyle(Paint.Style.FILL);
    }

    /** Colours spread evenly round the ring, clockwise from three o'clock. */
    abstract int[] ringColors();

    /** Ring colour at the given angle. */
    abstract int colorAtAngle(float angle);

    /** The colour the picker stands at. */
    abstract int currentColor();

    /** The user moved the pointer to mAngle. */
    abstract void onPointerMoved();

    /** How a colour is drawn; the darker pickers dim it. */
    int shade(int color) {
        return color;
    }

    /** Keeps the colour now chosen as the one shown as previous in the centre. */
    void keepAsOldColor() {
        oldColor = shade(currentColor());
    }

    /** Lets touches move the pointer, or not. */
    public void enableClick(boolean enable) {
        clickEnabled = enable;
    }

    /** The screen showing the picker, whose display sizes the picker when its size is left open. */
    public void setActivity(Activity activity) {
        this.activity = activity;
        requestLayout();
    }

    /** Splits the centre disc between the previous colour (left) and the new one (right). */
    public void setShowOldCenterColor(boolean show) {
        showOldCenterColor = show;
        invalidate();
    }

    static float normalizeAngle(double angle) {
        while (angle > Math.PI) {
            angle -= 2 * Math.PI;
        }
        while (angle <= -Math.PI) {
            angle += 2 * Math.PI;
        }
        return (float) angle;
    }

    /** Fraction of the way round the ring, clockwise from three o'clock. */
    static float fractionOf(float angle) {
        return (float) ((angle >= 0 ? angle : 2 * Math.PI + angle) / (2 * Math.PI));
    }

    static int interpolate(int from, int to, float fraction) {
        return Color.argb(
                Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
    }

    /** Colour at a fraction of the way along colours spread evenly from 0 to 1. */
    static int colorAlong(int[] colors, float fraction) {
        if (fraction <= 0) {
            return colors[0];
        }
        if (fraction >= 1) {
            return colors[colors.length - 1];
        }
        float scaled = fraction * (colors.length - 1);
        int index = (int) scaled;
        return interpolate(colors[index], colors[index + 1], scaled - index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int preferred;
        if (activity != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            preferred = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 4;
        } else {
            preferred = (int) (280 * getResources().getDisplayMetrics().density);
        }
        int size = Math.min(resolveSize(preferred, widthMeasureSpec), resolveSize(preferred, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        ringRadius = Math.max(0f, Math.min(w, h) / 2f - Math.max(haloRadius, ringWidth / 2f));
        centerRadius = ringRadius * 0.55f;
        centerRect.set(centerX - centerRadius, centerY - centerRadius, centerX + centerRadius, centerY + centerRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] colors = ringColors();
        int[] shaded = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            shaded[i] = shade(colors[i]);
        }
        ringPaint.setShader(new SweepGradient(centerX, centerY, shaded, null));
        canvas.drawCircle(centerX, centerY, ringRadius, ringPaint);

        centerPaint.setColor(shade(currentColor()));
        if (showOldCenterColor) {
            if (oldColor == null) {
                keepAsOldColor();
            }
            oldCenterPaint.setColor(oldColor);
            canvas.drawArc(centerRect, 90, 180, true, oldCenterPaint);
            canvas.drawArc(centerRect, 270, 180, true, centerPaint);
        } else {
            canvas.drawCircle(centerX, centerY, centerRadius, centerPaint);
        }

        float pointerX = centerX + (float) (ringRadius * Math.cos(mAngle));
        float pointerY = centerY + (float) (ringRadius * Math.sin(mAngle));
        canvas.drawCircle(pointerX, pointerY, haloRadius, mPointerHaloPaint);
        int alpha = mPointerColor.getAlpha();
        mPointerColor.setColor(shade(colorAtAngle(mAngle)));
        mPointerColor.setAlpha(alpha);
        canvas.drawCircle(pointerX, pointerY, pointerRadius, mPointerColor);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !clickEnabled) {
            return false;
        }
        float x = event.getX() - centerX;
        float y = event.getY() - centerY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                double distance = Math.hypot(x, y);
                if (Math.abs(distance - ringRadius) <= haloRadius + ringWidth / 2f) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    moveTo(x, y);
                } else if (showOldCenterColor && distance <= centerRadius) {
                    // A tap on the centre takes the new colour as the previous one.
                    keepAsOldColor();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    moveTo(x, y);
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

    private void moveTo(float x, float y) {
        mAngle = (float) Math.atan2(y, x);
        invalidate();
        onPointerMoved();
    }
}
