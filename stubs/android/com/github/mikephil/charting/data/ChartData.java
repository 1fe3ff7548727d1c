/* Stand-in for MPAndroidChart 2.x's ChartData (not served by any registry): the x labels and the
 * data sets a chart draws. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet> {

    private final List<String> xVals = new ArrayList<>();
    private final List<T> dataSets = new ArrayList<>();
    private boolean highlightEnabled = true;

    public List<String> getXVals() {
        return xVals;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public void addDataSet(T set) {
        set.setHighlightEnabled(highlightEnabled);
        dataSets.add(set);
    }

    /** Drops every data set; the x labels stay. */
    public void clearValues() {
        dataSets.clear();
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
        for (T set : dataSets) {
            set.setHighlightEnabled(enabled);
        }
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    /** Number of x positions: the labels, or past the highest entry index when there are more. */
    public int getXValCount() {
        int count = xVals.size();
        for (T set : dataSets) {
            for (Entry e : set.getYVals()) {
                count = Math.max(count, e.getXIndex() + 1);
            }
        }
        return count;
    }

    public boolean isEmpty() {
        for (T set : dataSets) {
            if (!set.getYVals().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (T set : dataSets) {
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
            }
        }
        return min == Float.MAX_VALUE ? 0f : min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T set : dataSets) {
            for (Entry e : set.getYVals()) {
                max = Math.max(max, e.getVal());
            }
        }
        return max == -Float.MAX_VALUE ? 0f : max;
    }
}
