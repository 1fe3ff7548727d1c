/* Stand-in for MPAndroidChart 2.x's OnChartValueSelectedListener (not served by any registry):
 * told which entry a tap on the chart selected, or that it selected none. */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, int dataSetIndex, Highlight h);

    void onNothingSelected();
}
