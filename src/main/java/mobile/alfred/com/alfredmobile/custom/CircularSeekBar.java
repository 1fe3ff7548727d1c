/*
 * Keeps progress within 0 to max; setProgress, setMax and touches all go through updateProgress,
 * which clamps, redraws and calls the listener only when the value really changes. onSizeChanged
 * derives the centre, radius and arcRect from the size and padding, and both onDraw and the touch
 * code rely on them, so nothing is placed right before the first size change. A touch down on the
 * ring starts tracking, each move maps its point to progress through progressAt, and up or cancel
 * ends the tracking.
 */
package mobile.alfred.com.alfredmobile.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import mobile.alfred.com.alfredmobile.R;

/**
 * Round seek bar (the thermostat dial): a 270 degree arc open at the bottom, running clockwise
 * from 0 at the lower left to max at the lower right. The arc up to the progress is coloured and
 * a thumb marks it. Touching or dragging along the ring sets the progress, reported through
 * OnCircularSeekBarChangeListener like a SeekBar does.
 */
public class CircularSeekBar extends View {

    /** Notified of progress changes and of the start and end of a drag. */
    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(CircularSeekBar seekBar);

        void onStartTrackingTouch(CircularSeekBar seekBar);
    }

    /**
     * Canvas angles grow clockwise from three o'clock because y points down, so 135 is the lower
     * left and 135 + 270 = 405, the same as 45, is the lower right.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private float strokeWidth;
    private float thumbRadius;
    private float radius;
    private float centerX;
    private float centerY;

    private int max = 100;
    private int progress = 0;
    /**
     * Set only between a down on the ring and the next up or cancel; moves change progress only
     * while it is set.
     */
    private boolean tracking;
    private OnCircularSeekBarChangeListener listener;

    public CircularSeekBar(Context context) {
        super(context);
        init(context);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        strokeWidth = 8 * density;
        thumbRadius = 12 * density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(ContextCompat.getColor(context, R.color.grey_gideon_70));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.blu_gideon));
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(ContextCompat.getColor(context, R.color.blu_gideon));
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public int getMax() {
        return max;
    }

    /** Sets the top of the range; a progress above it is brought down to it. */
    public void setMax(int max) {
        // A negative max becomes 0; with max 0 progress stays 0 and progressSweep returns 0
        // instead of dividing by zero.
        this.max = Math.max(0, max);
        if (progress > this.max) {
            updateProgress(this.max, false);
        }
        invalidate();
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    private void updateProgress(int value, boolean fromUser) {
        // For example with max 100 a value of 130 becomes 100, and a value equal to the current
        // progress returns early, so a drag that stays on one step gives no repeated callbacks.
        int clamped = Math.max(0, Math.min(max, value));
        if (clamped == progress) {
            return;
        }
        progress = clamped;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 200 dp is the preferred size; resolveSize respects exact and at-most limits from the
        // parent, and taking the smaller side keeps the view square.
        int preferred = (int) (200 * getResources().getDisplayMetrics().density);
        int width = resolveSize(preferred, widthMeasureSpec);
        int height = resolveSize(preferred, heightMeasureSpec);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int contentWidth = w - getPaddingLeft() - getPaddingRight();
        int contentHeight = h - getPaddingTop() - getPaddingBottom();
        centerX = getPaddingLeft() + contentWidth / 2f;
        centerY = getPaddingTop() + contentHeight / 2f;
        // The thumb has to fit inside the view.
        radius = Math.max(0f, Math.min(contentWidth, contentHeight) / 2f - Math.max(thumbRadius, strokeWidth / 2f));
        arcRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    private float progressSweep() {
        // Floating point: progress 50 of max 100 gives a 135 degree sweep.
        return max == 0 ? 0f : SWEEP_ANGLE * progress / max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        float sweep = progressSweep();
        if (sweep > 0f) {
            canvas.drawArc(arcRect, START_ANGLE, sweep, false, progressPaint);
        }
        // The thumb sits at the end of the progress arc, so at progress 0 it is at 135 degrees
        // even though no progress arc is drawn.
        double thumbAngle = Math.toRadians(START_ANGLE + sweep);
        float thumbX = centerX + (float) (radius * Math.cos(thumbAngle));
        float thumbY = centerY + (float) (radius * Math.sin(thumbAngle));
        canvas.drawCircle(thumbX, thumbY, thumbRadius, thumbPaint);
    }

    /** Progress for a touch point: its angle along the arc; in the gap it goes to the nearer end. */
    private int progressAt(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(y - centerY, x - centerX));
        // atan2 gives -180 to 180 degrees; adding 720 before the remainder keeps the result
        // positive. A touch straight above the centre gives -90, (-90 - 135 + 720) % 360 = 135,
        // half the arc, so progress is half of max.
        double fromStart = (angle - START_ANGLE + 720) % 360;
        if (fromStart > SWEEP_ANGLE) {
            // The gap is 90 degrees, so fromStart lies between 270 and 360 here; less than 45
            // degrees past the end snaps to max, anything else to 0. Straight below the centre
            // gives 315, 45 past the end, so it snaps to 0.
            fromStart = fromStart - SWEEP_ANGLE < (360 - SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0;
        }
        // The arc fraction is rounded to the nearest whole step of the range.
        return (int) Math.round(fromStart / SWEEP_ANGLE * max);
    }

    private boolean onRing(float x, float y) {
        double distance = Math.hypot(x - centerX, y - centerY);
        // Touches count within 1.5 times the larger of thumbRadius and strokeWidth from the ring
        // on either side, e.g. 54 px with a 36 px thumb.
        float tolerance = Math.max(thumbRadius, strokeWidth) * 1.5f;
        return Math.abs(distance - radius) <= tolerance;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Like a SeekBar, the view takes every touch inside it; only one on the ring moves it.
                if (!onRing(event.getX(), event.getY())) {
                    return true;
                }
                tracking = true;
                if (getParent() != null) {
                    // Stops a scrolling parent from taking the gesture over while the thumb is
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                updateProgress(progressAt(event.getX(), event.getY()), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    updateProgress(progressAt(event.getX(), event.getY()), true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            // Cancel is handled like up, so tracking ends and onStopTrackingTouch is still called
            // when the gesture is taken away.
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    tracking = false;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    if (listener != null) {
                        listener.onStopTrackingTouch(this);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
