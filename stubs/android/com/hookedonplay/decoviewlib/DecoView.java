/* Stand-in for DecoView (not served by any registry): a View that draws its series as arcs of a
 * ring, each filled from its minimum up to the value it is at, and runs the DecoEvents added to it
 * (show, move to a value) with their delay and duration, telling the series' listeners the value
 * as it moves. */
package com.hookedonplay.decoviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Every series is drawn as a stroked arc of one ring, whose size is set by the view's padding and
 * the widest line. DecoView's other chart styles (pie, horizontal and vertical lines) are not
 * drawn here.
 */
public class DecoView extends View {

    private static final long DEFAULT_DURATION = 1500L;

    private static class Arc {
        final SeriesItem item;
        float position;
        float visibility;
        ValueAnimator moveAnimator;
        ValueAnimator showAnimator;

        Arc(SeriesItem item) {
            this.item = item;
            this.position = item.getInitialValue();
            this.visibility = item.getInitialVisibility() ? 1f : 0f;
        }
    }

    private final List<Arc> arcs = new ArrayList<>();
    private final List<Runnable> pending = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int totalAngle = 360;
    private int rotateAngle = 0;

    public DecoView(Context context) {
        super(context);
    }

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DecoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * totalAngle degrees of the ring are drawn, with the gap centred at the bottom; rotateAngle
     * turns the whole ring clockwise.
     */
    public void configureAngles(int totalAngle, int rotateAngle) {
        this.totalAngle = Math.max(1, Math.min(360, totalAngle));
        this.rotateAngle = rotateAngle;
        invalidate();
    }

    /** Adds an arc and returns its index, used by the events that move it. */
    public int addSeries(SeriesItem item) {
        arcs.add(new Arc(item));
        invalidate();
        return arcs.size() - 1;
    }

    /** Removes every arc and drops the events still waiting. */
    public void deleteAll() {
        for (Runnable r : pending) {
            removeCallbacks(r);
        }
        pending.clear();
        for (Arc arc : arcs) {
            if (arc.moveAnimator != null) {
                arc.moveAnimator.cancel();
            }
            if (arc.showAnimator != null) {
                arc.showAnimator.cancel();
            }
        }
        arcs.clear();
        invalidate();
    }

    public void addEvent(final DecoEvent event) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                pending.remove(this);
                execute(event);
            }
        };
        pending.add(run);
        if (event.getDelay() > 0) {
            postDelayed(run, event.getDelay());
        } else {
            post(run);
        }
    }

    private void execute(DecoEvent event) {
        long duration = event.getDuration() >= 0 ? event.getDuration() : DEFAULT_DURATION;
        List<Arc> targets = new ArrayList<>();
        if (event.getIndex() < 0) {
            targets.addAll(arcs);
        } else if (event.getIndex() < arcs.size()) {
            targets.add(arcs.get(event.getIndex()));
        }
        for (Arc arc : targets) {
            if (event.getEventType() == DecoEvent.EventType.EVENT_MOVE) {
                move(arc, event.getEndPosition(), duration);
            } else {
                // An event of any type other than move or show, including a show event whose show
                // flag is false, fades the arc out. DecoView instead gives EVENT_EFFECT and
                // EVENT_COLOR_CHANGE their own animations.
                boolean show = event.getEventType() == DecoEvent.EventType.EVENT_SHOW && event.getShow();
                display(arc, show ? 1f : 0f, duration);
            }
        }
    }

    private void move(final Arc arc, float to, long duration) {
        if (arc.moveAnimator != null) {
            arc.moveAnimator.cancel();
        }
        final float from = arc.position;
        arc.visibility = 1f;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        final float target = to;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                arc.position = from + (target - from) * fraction;
                for (SeriesItem.SeriesItemListener l : arc.item.getListeners()) {
                    l.onSeriesItemAnimationProgress(fraction, arc.position);
                }
                invalidate();
            }
        });
        arc.moveAnimator = animator;
        animator.start();
    }

    private void display(final Arc arc, float to, long duration) {
        if (arc.showAnimator != null) {
            arc.showAnimator.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(arc.visibility, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                arc.visibility = (Float) animation.getAnimatedValue();
                for (SeriesItem.SeriesItemListener l : arc.item.getListeners()) {
                    l.onSeriesItemDisplayProgress(arc.visibility);
                }
                invalidate();
            }
        });
        arc.showAnimator = animator;
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float widest = 0f;
        for (Arc arc : arcs) {
            widest = Math.max(widest, arc.item.getLineWidth());
        }
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f + widest / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f + widest / 2f;
        bounds.set(left, top, left + size - widest, top + size - widest);
        // 0 degrees is three o'clock on the canvas; the gap is centred at six o'clock
        float start = 90f + (360f - totalAngle) / 2f + rotateAngle;
        paint.setStyle(Paint.Style.STROKE);
        for (Arc arc : arcs) {
            if (arc.visibility <= 0f) {
                continue;
            }
            SeriesItem item = arc.item;
            float range = item.getMaxValue() - item.getMinValue();
            float fraction = Math.max(0f, Math.min(1f, (arc.position - item.getMinValue()) / range));
            float sweep = totalAngle * fraction * arc.visibility;
            if (sweep <= 0f) {
                continue;
            }
            paint.setStrokeWidth(item.getLineWidth());
            paint.setStrokeCap(item.getCapRounded() ? Paint.Cap.ROUND : Paint.Cap.BUTT);
            if (item.getColor() != item.getSecondaryColor()) {
                SweepGradient gradient = new SweepGradient(bounds.centerX(), bounds.centerY(),
                        new int[]{item.getColor(), item.getSecondaryColor(), item.getSecondaryColor()},
                        new float[]{0f, totalAngle / 360f, 1f});
                Matrix m = new Matrix();
                m.setRotate(item.getSpinClockwise() ? start : start + totalAngle, bounds.centerX(), bounds.centerY());
                gradient.setLocalMatrix(m);
                paint.setShader(gradient);
            } else {
                paint.setShader(null);
                paint.setColor(item.getColor());
            }
            if (item.getSpinClockwise()) {
                canvas.drawArc(bounds, start, sweep, false, paint);
            } else {
                canvas.drawArc(bounds, start + totalAngle, -sweep, false, paint);
            }
        }
        paint.setShader(null);
    }
}
