/*
 * Y-axis label formatter for temperature charts that shows Celsius values rounded up to the next
 * half degree, and blank labels for any other unit.
 */
package mobile.alfred.com.alfredmobile.util.formatter;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

import mobile.alfred.com.alfredmobile.util.Log;

public class TemperatureValueFormatter implements YAxisValueFormatter {

    private DecimalFormat mFormat;
    private String symbol;
    private String tempUnit;

    public TemperatureValueFormatter(String symbol, String unit) {
        // format values to 1 decimal digit
        mFormat = new DecimalFormat("#.#");
        this.symbol = symbol;
        this.tempUnit = unit;
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        Log.d("getFormattedValue", ""+tempUnit);
        // tempUnit must not be null; any unit other than "c" or "C" falls through to the branch
        // that returns an empty label.
        if(tempUnit.equalsIgnoreCase("c")) {
            // Rounds up to the nearest half degree. For
            // example, 21.3 gives 21.5, shown as "21.5".
            float roundedValue = (float) (Math.ceil(value * 2) / 2);
            Log.d("getFormattedValue", "value "+roundedValue);
            // Whole results drop the decimal: 21.6 gives ceil(43.2) / 2 = 22, shown as "22".
            return mFormat.format(roundedValue)+" "+symbol;
        }else{
            return "";
        }
    }
}
