/*
 * Y-axis label formatter for MPAndroidChart that prints whole numbers followed by a space and a
 * unit symbol.
 */
package mobile.alfred.com.alfredmobile.util.formatter;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

public class MyValueFormatterEnergenie implements YAxisValueFormatter {

    private DecimalFormat mFormat;
    private String symbol;

    public MyValueFormatterEnergenie(String symbol) {
        // format values without decimal digits
        mFormat = new DecimalFormat("##");
        this.symbol = symbol;
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        // Rounding is half-even, so 12.5 gives "12" and 13.5 gives "14"; larger values keep all
        // their integer digits.
        return mFormat.format(value) + " " +symbol;
    }
}
