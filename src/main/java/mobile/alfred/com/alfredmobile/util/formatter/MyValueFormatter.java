/*
 * Y-axis label formatter for MPAndroidChart that prints the value, a space and a fixed unit
 * symbol.
 */
package mobile.alfred.com.alfredmobile.util.formatter;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

public class MyValueFormatter implements YAxisValueFormatter {

    private DecimalFormat mFormat;
    private String symbol;

    public MyValueFormatter(String symbol) {
        // format values to at most 3 decimal digits
        mFormat = new DecimalFormat("##.###");
        this.symbol = symbol;
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        // Rounds half-even and drops trailing zeros: with "kW", 12.3456 gives "12.346 kW" and 5.0
        // gives "5 kW".
        return mFormat.format(value) + " " +symbol;
    }
}
