/* Stand-in for MPAndroidChart 2.x's LineData (not served by any registry): the line series of a
 * LineChart and their shared x labels. */
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {

    public LineData() {
    }
}
