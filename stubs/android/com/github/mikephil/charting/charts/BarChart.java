/* Stand-in for MPAndroidChart 2.x's BarChart (not served by any registry): draws the entries of its
 * BarData as bars, the sets side by side in each x slot, and reports a tapped bar. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public class BarChart extends BarLineChartBase<BarData> {

    private boolean drawBarShadow;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Draws a grey column behind every bar, up to the top of the chart. */
    public void setDrawBarShadow(boolean draw) {
        this.drawBarShadow = draw;
        invalidate();
    }

    @Override
    protected boolean centreInSlot() {
        return true;
    }

    @Override
    protected void drawData(Canvas canvas) {
        List<DataSet> sets = data.getDataSets();
        int count = Math.max(1, data.getXValCount());
        float slot = content.width() / count;
        float barWidth = slot * 0.85f / Math.max(1, sets.size());
        float zero = yToPixel(Math.max(yMin, Math.min(yMax, 0f)));
        paint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < sets.size(); s++) {
            DataSet set = sets.get(s);
            for (Entry e : set.getYVals()) {
                float left = xToPixel(e.getXIndex()) - slot * 0.425f + s * barWidth;
                if (drawBarShadow) {
                    paint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(left, content.top, left + barWidth, content.bottom, paint);
                }
                float y = yToPixel(e.getVal());
                paint.setColor(set.getColor());
                canvas.drawRect(left, Math.min(y, zero), left + barWidth, Math.max(y, zero), paint);
            }
        }
    }
}
