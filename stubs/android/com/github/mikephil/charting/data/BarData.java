/* Stand-in for MPAndroidChart 2.x's BarData (not served by any registry): the bar series of a
 * BarChart and their shared x labels. */
package com.github.mikephil.charting.data;

public class BarData extends ChartData<DataSet> {

    public BarData() {
    }
}
