/*
 * Draws one arc whose start angle and length come from two endless ValueAnimators that start()
 * builds and stop() cancels; each animator update stores its value and calls invalidateSelf, so
 * draw() repaints with it. onBoundsChange has to run before drawing shows anything, because draw()
 * only reads rotation, sweep and arcBounds. The running flag makes repeated start or stop calls do
 * nothing, and a start after a stop builds new animators instead of resuming the old ones.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * Indeterminate progress: an arc of the given colour and stroke width that turns round while its
 * length grows and shrinks. Set as the indeterminate drawable of a ProgressBar/ProgressDialog,
 * which starts and stops it (it is Animatable).
 */
public class CircularProgressDrawable extends Drawable implements Animatable {

    /**
     * The turn takes 2000 ms at a constant rate, while the sweep goes from 30 to 300 degrees in
     * 700 ms and back in another 700 ms, so the 1400 ms length cycle drifts against the turn.
     */
    private static final int ROTATION_DURATION = 2000;
    private static final int SWEEP_DURATION = 700;
    private static final float MIN_SWEEP = 30f;
    private static final float MAX_SWEEP = 300f;

    private final Paint paint;
    private final float borderWidth;
    private final RectF arcBounds = new RectF();
    private ValueAnimator rotationAnimator;
    private ValueAnimator sweepAnimator;
    private float rotation;
    /**
     * Starting at MIN_SWEEP means a 30 degree arc is drawn even before start() runs.
     */
    private float sweep = MIN_SWEEP;
    private boolean running;

    public CircularProgressDrawable(int color, float borderWidth) {
        this.borderWidth = borderWidth;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawArc(arcBounds, rotation, sweep, false, paint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The stroke is centred on the arc, so half of it is kept inside the bounds.
        float size = Math.min(bounds.width(), bounds.height());
        // Example: bounds 0,0,100,60 give size 60, left 20 and top 0; with borderWidth 6 the arc
        // square becomes 23.5,3.5 to 76.5,56.5, pulled in by half the stroke plus a further half
        // pixel on each side.
        float left = bounds.left + (bounds.width() - size) / 2f;
        float top = bounds.top + (bounds.height() - size) / 2f;
        arcBounds.set(left + borderWidth / 2f + .5f, top + borderWidth / 2f + .5f,
                left + size - borderWidth / 2f - .5f, top + size - borderWidth / 2f - .5f);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Only the stroke is painted and the rest stays transparent, so the drawable reports
        // itself as translucent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // Without this check a second start would overwrite both animator fields and leave the
        // first pair running, where stop could no longer cancel them.
        if (running) {
            return;
        }
        running = true;
        rotationAnimator = ValueAnimator.ofFloat(0f, 360f);
        rotationAnimator.setDuration(ROTATION_DURATION);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        sweepAnimator = ValueAnimator.ofFloat(MIN_SWEEP, MAX_SWEEP);
        sweepAnimator.setDuration(SWEEP_DURATION);
        sweepAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        sweepAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // REVERSE makes every other repeat run from 300 back to 30, so the arc grows and then
        // shrinks instead of jumping back to its shortest length.
        sweepAnimator.setRepeatMode(ValueAnimator.REVERSE);
        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweep = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        rotationAnimator.start();
        sweepAnimator.start();
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        // Cancelling leaves rotation and sweep at their last values, so the arc stays drawn where
        // it stopped.
        rotationAnimator.cancel();
        sweepAnimator.cancel();
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
