/* Stand-in for MPAndroidChart 2.x's LineChart (not served by any registry): draws each LineDataSet
 * it is given as a line through its entries, filled down to the bottom of the chart where the set
 * asks for it, and reports a tapped entry. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean centreInSlot() {
        return false;
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = new ArrayList<>(set.getYVals());
            if (entries.isEmpty()) {
                continue;
            }
            // This stub draws a copy of the entries sorted by x index, so a set added out of order
            // still draws left to right; the library draws entries in list order.
            Collections.sort(entries, new Comparator<Entry>() {
                @Override
                public int compare(Entry a, Entry b) {
                    return a.getXIndex() - b.getXIndex();
                }
            });
            Path line = new Path();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float x = xToPixel(e.getXIndex());
                float y = yToPixel(e.getVal());
                if (i == 0) {
                    line.moveTo(x, y);
                } else if (set.isDrawCubicEnabled()) {
                    Entry p = entries.get(i - 1);
                    float px = xToPixel(p.getXIndex());
                    float py = yToPixel(p.getVal());
                    float mid = (px + x) / 2f;
                    line.cubicTo(mid, py, mid, y, x, y);
                } else {
                    line.lineTo(x, y);
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(xToPixel(entries.get(entries.size() - 1).getXIndex()), content.bottom);
                fill.lineTo(xToPixel(entries.get(0).getXIndex()), content.bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
                paint.setAlpha(255);
            }
            if (set.getLineWidth() > 0f) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(set.getColor());
                paint.setStrokeWidth(dp(set.getLineWidth()));
                canvas.drawPath(line, paint);
            }
            if (set.getCircleSize() > 0f) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                for (Entry e : entries) {
                    canvas.drawCircle(xToPixel(e.getXIndex()), yToPixel(e.getVal()), dp(set.getCircleSize()), paint);
                }
            }
        }
    }

    @Override
    protected float highlightLineWidth(DataSet set) {
        return ((LineDataSet) set).getHighlightLineWidth();
    }

    @Override
    protected boolean drawsHorizontalHighlight(DataSet set) {
        return ((LineDataSet) set).isHorizontalHighlightIndicatorEnabled();
    }
}
