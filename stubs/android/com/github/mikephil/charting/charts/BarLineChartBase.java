/* Stand-in for MPAndroidChart 2.x's BarLineChartBase (not served by any registry): the part shared
 * by LineChart and BarChart. It lays out the axes, the legend and the description, maps entries to
 * pixels, and turns a tap into the selection of the nearest entry, reported to the
 * OnChartValueSelectedListener. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Lays the chart out and draws it on each onDraw: the y range is recomputed from the data and the
 * axis settings, then the axis labels, the x labels and the legend are measured to size the
 * content rectangle, and finally the background, axes, data, values, highlight, legend and
 * description are drawn in that order. A subclass supplies drawData and centreInSlot, and both
 * work through the shared content, yMin and yMax that onDraw sets. Touches turn into the selection
 * of the nearest entry. Unlike the library, whose charts descend from a ViewGroup, this stub
 * extends View directly. It also has no viewport, so it can be neither dragged nor zoomed.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet>> extends View {

    protected T data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend legend = new Legend();
    private String description = "Description";
    private String noDataText = "No chart data available.";
    private int maxVisibleValueCount = 100;
    private boolean drawGridBackground = true;
    private boolean highlightPerTap = true;
    private boolean highlightPerDrag = true;
    private boolean pinchZoom;
    private boolean doubleTapToZoom = true;
    private boolean dragDeceleration = true;
    private OnChartValueSelectedListener selectionListener;
    private Highlight highlight;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF content = new RectF();
    protected float yMin;
    protected float yMax;
    private float downX;
    private float downY;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(T data) {
        this.data = data;
        this.highlight = null;
        notifyDataSetChanged();
    }

    public T getData() {
        return data;
    }

    /** Recomputes what is drawn after the data object was changed in place. */
    public void notifyDataSetChanged() {
        // In the library this call recalculates the data's minimum and maximum and the axis
        // ranges. In this stub it only drops a highlight whose entry no longer exists and then
        // asks for layout and a redraw. That is enough here because onDraw calls computeRange on
        // every frame.
        if (highlight != null && highlightedEntry() == null) {
            highlight = null;
        }
        requestLayout();
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
        invalidate();
    }

    /** Values are written next to their points only while fewer entries than this are shown. */
    public void setMaxVisibleValueCount(int count) {
        this.maxVisibleValueCount = count;
    }

    public void setDrawGridBackground(boolean draw) {
        this.drawGridBackground = draw;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTap = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        this.highlightPerDrag = enabled;
    }

    /**
     * Stored but never read in this stub, so pinch zoom does nothing; in the library this setting
     * makes pinch zoom scale both axes together.
     */
    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    /**
     * Stored but never read in this stub; in the library a double tap zooms in when this is
     * enabled.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoom = enabled;
    }

    /**
     * Stored but never read in this stub; in the library this lets a drag keep scrolling and slow
     * down after the finger lifts.
     */
    public void setDragDecelerationEnabled(boolean enabled) {
        this.dragDeceleration = enabled;
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
        setLayerType(enabled ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    public Highlight getHighlighted() {
        return highlight;
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    protected boolean hasData() {
        return data != null && !data.isEmpty();
    }

    /** Bars are centred in their slot; lines run from the first to the last x position. */
    protected abstract boolean centreInSlot();

    protected abstract void drawData(Canvas canvas);

    protected float xToPixel(int xIndex) {
        int count = Math.max(1, data.getXValCount());
        if (centreInSlot()) {
            return content.left + (xIndex + 0.5f) * content.width() / count;
        }
        if (count == 1) {
            return content.centerX();
        }
        return content.left + xIndex * content.width() / (count - 1);
    }

    protected float yToPixel(float value) {
        float range = yMax - yMin;
        if (range == 0f) {
            return content.centerY();
        }
        return content.bottom - (value - yMin) / range * content.height();
    }

    private void computeRange() {
        float min = data.getYMin();
        float max = data.getYMax();
        YAxis axis = axisLeft.isEnabled() || !axisRight.isEnabled() ? axisLeft : axisRight;
        if (axis.isStartAtZeroEnabled()) {
            min = Math.min(0f, min);
            max = Math.max(0f, max);
        }
        float range = Math.abs(max - min);
        if (range == 0f) {
            range = Math.abs(max) == 0f ? 1f : Math.abs(max);
        }
        float bottomSpace = axis.isStartAtZeroEnabled() && min == 0f ? 0f : range / 100f * axis.getSpaceBottom();
        float topSpace = axis.isStartAtZeroEnabled() && max == 0f ? 0f : range / 100f * axis.getSpaceTop();
        yMin = min - bottomSpace;
        yMax = max + topSpace;
    }

    private float[] yLabelValues(YAxis axis) {
        int n = axis.getLabelCount();
        float range = yMax - yMin;
        if (axis.isForceLabelsEnabled() || range <= 0f) {
            float[] values = new float[n];
            for (int i = 0; i < n; i++) {
                values[i] = yMin + range * i / (n - 1);
            }
            return values;
        }
        // a rounded step, e.g. a range of 0..37 with 6 labels steps by 10
        double rawStep = range / (n - 1);
        double magnitude = Math.pow(10, Math.floor(Math.log10(rawStep)));
        double step = Math.ceil(rawStep / magnitude) * magnitude;
        double first = Math.ceil(yMin / step) * step;
        int count = 0;
        for (double v = first; v <= yMax + step * 1e-6; v += step) {
            count++;
        }
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = (float) (first + i * step);
        }
        return values;
    }

    private void applyText(Paint p, com.github.mikephil.charting.components.ComponentBase component) {
        p.setColor(component.getTextColor());
        p.setTypeface(component.getTypeface());
        p.setTextSize(dp(component.getTextSize()));
    }

    private boolean drawsYLabels(YAxis axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    private float yLabelWidth(YAxis axis, float[] values) {
        applyText(textPaint, axis);
        float width = 0f;
        for (float v : values) {
            width = Math.max(width, textPaint.measureText(axis.getFormattedLabel(v)));
        }
        return width + dp(10);
    }

    private boolean legendShown() {
        if (!legend.isEnabled() || data == null) {
            return false;
        }
        for (DataSet set : data.getDataSets()) {
            if ((set.getLabel() != null && set.getLabel().length() > 0) || legend.getFormSize() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData()) {
            if (noDataText != null && noDataText.length() > 0) {
                textPaint.setColor(Color.rgb(247, 189, 51));
                textPaint.setTextSize(dp(12));
                textPaint.setTypeface(null);
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
                textPaint.setTextAlign(Paint.Align.LEFT);
            }
            return;
        }
        computeRange();
        float left = getPaddingLeft() + dp(5);
        float right = getWidth() - getPaddingRight() - dp(5);
        float top = getPaddingTop() + dp(5);
        float bottom = getHeight() - getPaddingBottom() - dp(5);

        float[] leftValues = yLabelValues(axisLeft);
        float[] rightValues = yLabelValues(axisRight);
        if (drawsYLabels(axisLeft) && axisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            left += yLabelWidth(axisLeft, leftValues);
        }
        if (drawsYLabels(axisRight) && axisRight.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            right -= yLabelWidth(axisRight, rightValues);
        }
        applyText(textPaint, xAxis);
        float xLabelHeight = textPaint.getFontSpacing() + dp(4);
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM || xAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED) {
                bottom -= xLabelHeight;
            }
            if (xAxis.getPosition() == XAxis.XAxisPosition.TOP || xAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED) {
                top += xLabelHeight;
            }
        }
        applyText(textPaint, legend);
        float legendHeight = Math.max(textPaint.getFontSpacing(), dp(legend.getFormSize())) + dp(4);
        boolean legendShown = legendShown();
        boolean legendBelow = legend.getPosition().name().startsWith("BELOW");
        if (legendShown) {
            if (legendBelow) {
                bottom -= legendHeight;
            } else {
                top += legendHeight;
            }
        }
        content.set(left, top, Math.max(left + 1, right), Math.max(top + 1, bottom));

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawYAxis(canvas, axisLeft, leftValues, true);
        drawYAxis(canvas, axisRight, rightValues, false);
        drawXAxis(canvas, xLabelHeight);
        drawData(canvas);
        drawValues(canvas);
        drawHighlight(canvas);
        if (legendShown) {
            drawLegend(canvas, legendBelow ? content.bottom + (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? xLabelHeight : 0) : getPaddingTop(), legendHeight);
        }
        if (description != null && description.length() > 0) {
            textPaint.setColor(Color.BLACK);
            textPaint.setTypeface(null);
            textPaint.setTextSize(dp(9));
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight() - dp(10), getHeight() - getPaddingBottom() - dp(10), textPaint);
            textPaint.setTextAlign(Paint.Align.LEFT);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] values, boolean isLeft) {
        if (!axis.isEnabled()) {
            return;
        }
        float lineX = isLeft ? content.left : content.right;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        if (axis.isDrawGridLinesEnabled()) {
            paint.setColor(Color.GRAY);
            for (float v : values) {
                float y = yToPixel(v);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            paint.setColor(axis.getAxisLineColor());
            canvas.drawLine(lineX, content.top, lineX, content.bottom, paint);
        }
        if (!axis.isDrawLabelsEnabled()) {
            return;
        }
        applyText(textPaint, axis);
        boolean outside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        boolean alignRight = isLeft == outside;
        textPaint.setTextAlign(alignRight ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float textX = isLeft ? (outside ? content.left - dp(5) : content.left + dp(5))
                : (outside ? content.right + dp(5) : content.right - dp(5));
        int last = values.length - 1;
        for (int i = 0; i <= last; i++) {
            if (i == last && !axis.isDrawTopYLabelEntryEnabled()) {
                break;
            }
            float y = yToPixel(values[i]);
            canvas.drawText(axis.getFormattedLabel(values[i]), textX, y + textPaint.getTextSize() / 3f, textPaint);
        }
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawXAxis(Canvas canvas, float labelHeight) {
        if (!xAxis.isEnabled()) {
            return;
        }
        int count = data.getXValCount();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        if (xAxis.isDrawGridLinesEnabled()) {
            paint.setColor(Color.GRAY);
            for (int i = 0; i < count; i++) {
                float x = xToPixel(i);
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
        }
        boolean bottomSide = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM || xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM_INSIDE;
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(xAxis.getAxisLineColor());
            float y = bottomSide ? content.bottom : content.top;
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        if (!xAxis.isDrawLabelsEnabled()) {
            return;
        }
        List<String> labels = data.getXVals();
        applyText(textPaint, xAxis);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // labels that would overlap are skipped: every modulus-th one is drawn
        float widest = 0f;
        for (String label : labels) {
            widest = Math.max(widest, textPaint.measureText(label));
        }
        float room = widest + xAxis.getSpaceBetweenLabels() * textPaint.measureText("h");
        float slot = count > 1 ? content.width() / count : content.width();
        int modulus = Math.max(1, (int) Math.ceil(room / Math.max(1f, slot)));
        float y = bottomSide ? content.bottom + labelHeight - dp(4) : content.top - dp(4);
        for (int i = 0; i < labels.size(); i += modulus) {
            canvas.drawText(labels.get(i), xToPixel(i), y, textPaint);
        }
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawValues(Canvas canvas) {
        int shown = 0;
        for (DataSet set : data.getDataSets()) {
            shown += set.getYVals().size();
        }
        if (shown >= maxVisibleValueCount) {
            return;
        }
        DecimalFormat format = new DecimalFormat("###,###,##0.0");
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(null);
        for (DataSet set : data.getDataSets()) {
            if (set.getValueTextSize() <= 0f) {
                continue;
            }
            textPaint.setTextSize(dp(set.getValueTextSize()));
            textPaint.setColor(set.getColor());
            for (Entry e : set.getYVals()) {
                canvas.drawText(format.format(e.getVal()), xToPixel(e.getXIndex()), yToPixel(e.getVal()) - dp(5), textPaint);
            }
        }
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    /** The vertical (and, where the set asks for it, horizontal) line through the selected entry. */
    protected void drawHighlight(Canvas canvas) {
        Entry entry = highlightedEntry();
        if (entry == null) {
            return;
        }
        DataSet set = data.getDataSets().get(highlight.getDataSetIndex());
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getHighLightColor());
        paint.setStrokeWidth(dp(highlightLineWidth(set)));
        float x = xToPixel(entry.getXIndex());
        canvas.drawLine(x, content.top, x, content.bottom, paint);
        if (drawsHorizontalHighlight(set)) {
            float y = yToPixel(entry.getVal());
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
    }

    protected float highlightLineWidth(DataSet set) {
        return 0.5f;
    }

    protected boolean drawsHorizontalHighlight(DataSet set) {
        return true;
    }

    private void drawLegend(Canvas canvas, float top, float height) {
        applyText(textPaint, legend);
        float form = dp(legend.getFormSize());
        float x = content.left;
        float baseline = top + height / 2f + textPaint.getTextSize() / 3f;
        paint.setStyle(Paint.Style.FILL);
        for (DataSet set : data.getDataSets()) {
            if (form > 0) {
                paint.setColor(set.getColor());
                canvas.drawRect(x, top + (height - form) / 2f, x + form, top + (height + form) / 2f, paint);
                x += form + dp(3);
            }
            String label = set.getLabel();
            if (label != null && label.length() > 0) {
                canvas.drawText(label, x, baseline, textPaint);
                x += textPaint.measureText(label) + dp(6);
            }
        }
    }

    private Entry highlightedEntry() {
        if (highlight == null || data == null || highlight.getDataSetIndex() >= data.getDataSets().size()) {
            return null;
        }
        return data.getDataSets().get(highlight.getDataSetIndex()).getEntryForXIndex(highlight.getXIndex());
    }

    /** The highlight for a touch at (x, y): the nearest x position, then the set closest in y. */
    private Highlight highlightAt(float x, float y) {
        if (!hasData() || content.width() <= 1) {
            return null;
        }
        int count = data.getXValCount();
        int best = 0;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            float d = Math.abs(xToPixel(i) - x);
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        int bestSet = -1;
        float bestY = Float.MAX_VALUE;
        List<? extends DataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            DataSet set = sets.get(s);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            Entry e = set.getEntryForXIndex(best);
            if (e != null && Math.abs(yToPixel(e.getVal()) - y) < bestY) {
                bestY = Math.abs(yToPixel(e.getVal()) - y);
                bestSet = s;
            }
        }
        return bestSet < 0 ? null : new Highlight(best, bestSet);
    }

    private void select(Highlight h, boolean toggle) {
        if (h == null || (toggle && highlight != null && highlight.getXIndex() == h.getXIndex()
                && highlight.getDataSetIndex() == h.getDataSetIndex())) {
            boolean hadSelection = highlight != null;
            highlight = null;
            invalidate();
            if (selectionListener != null && (hadSelection || h == null)) {
                selectionListener.onNothingSelected();
            }
            return;
        }
        if (highlight != null && highlight.getXIndex() == h.getXIndex() && highlight.getDataSetIndex() == h.getDataSetIndex()) {
            return;
        }
        highlight = h;
        invalidate();
        if (selectionListener != null) {
            Entry e = data.getDataSets().get(h.getDataSetIndex()).getEntryForXIndex(h.getXIndex());
            selectionListener.onValueSelected(e, h.getDataSetIndex(), h);
        }
    }

    /**
     * Unlike the library's touch listener, which also handles dragging, pinch and double-tap zoom
     * and flinging, this stub handles only two gestures. A tap within the touch slop selects an
     * entry or toggles it off. A move beyond the slop selects the entry under the finger, but only
     * when highlight-per-drag is on.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasData()) {
            return super.onTouchEvent(event);
        }
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (highlightPerDrag && Math.hypot(event.getX() - downX, event.getY() - downY) > slop) {
                    select(highlightAt(event.getX(), event.getY()), false);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (highlightPerTap && Math.hypot(event.getX() - downX, event.getY() - downY) <= slop) {
                    select(highlightAt(event.getX(), event.getY()), true);
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
