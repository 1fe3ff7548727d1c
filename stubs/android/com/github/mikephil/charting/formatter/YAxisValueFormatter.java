/* Stand-in for MPAndroidChart 2.x's YAxisValueFormatter (not served by any registry): turns a
 * value of the y axis into its label. */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

public interface YAxisValueFormatter {

    String getFormattedValue(float value, YAxis yAxis);
}
