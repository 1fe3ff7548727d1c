/*
 * Lists daily energy figures for the consumptions screen, one row per DeviceAttribute. The key and
 * value fill the day labels. The unit field holds usage as a number string and drives both a
 * progress bar and a kWh label. A missing unit or "nousage" disables the bar and shows the no-data
 * text. round is a standalone helper that rounds a double half up to a given number of decimals.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.ui.consumptions.PagerConsumptionsEnergyActivity;

import unnamed.DeviceAttribute;

public class EnergyDaysAdapter extends ArrayAdapter<DeviceAttribute> {


    private PagerConsumptionsEnergyActivity activity;
    private View v;
    private ArrayList<DeviceAttribute> items;
    private ArrayList<DeviceAttribute> selected;

    public EnergyDaysAdapter(PagerConsumptionsEnergyActivity energyActivity, int textViewResourceId, ArrayList<DeviceAttribute> energyList) {
        super(energyActivity, textViewResourceId, energyList);
        this.activity=energyActivity;
        this.items=energyList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        v = convertView;
        if (v == null)  {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.energy_day_item, null);
        }
        final DeviceAttribute item = items.get(position);


        CustomTextViewRegular dayView = (CustomTextViewRegular) v.findViewById(R.id.textDayView);
        CustomTextViewBold numberView = (CustomTextViewBold) v.findViewById(R.id.numberDayView);
        final CustomTextViewRegular hourUsageView = (CustomTextViewRegular) v.findViewById(R.id.hourUsageView);
        dayView.setText(item.getKey());
        numberView.setText(item.getValue());


        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        String energyUsage = item.getUnit();
        // A null unit is treated like the "nousage" marker, so both take the disabled no-data
        // branch.
        if(energyUsage==null) energyUsage = "nousage";
        if(!energyUsage.equalsIgnoreCase("nousage")) {
            // Any unit text other than "nousage" must parse as a double, or parseDouble throws
            // NumberFormatException.
            double energyUsageDouble = Double.parseDouble(energyUsage);
            // Usage is scaled by 10 and capped at 50, so 2.34 kWh gives progress 23, and 7 kWh is
            // capped at 50.
            double progressBarCalculator = energyUsageDouble*10;

            if (progressBarCalculator > 50) progressBarCalculator = 50;
            // A positive usage below 0.1 kWh scales to under 1 and would truncate to 0, so it is
            // lifted to 1 to stay visible. Zero or negative usage shows 0.
            if (progressBarCalculator >= 1) {
                progressBar.setProgress((int) progressBarCalculator);
            } else if (progressBarCalculator > 0)
                progressBar.setProgress(1);
            else progressBar.setProgress(0);

            // The unrounded double is shown, for example "2.34 kwh".
            hourUsageView.setText(energyUsageDouble + " kwh");
            progressBar.setEnabled(true);
        }else{
            progressBar.setProgress(0);
            progressBar.setEnabled(false);
            hourUsageView.setText(R.string.no_data);
        }
        return v;
    }


    /**
     * Negative scales are rejected. The BigDecimal is built from the double's exact binary value,
     * so round(1.005, 2) returns 1.0, because 1.005 is stored slightly below itself.
     */
    public static double round(double value, int scale) {
        if (scale < 0) throw new IllegalArgumentException();
        BigDecimal bd;
        bd = new BigDecimal(value);
        bd = bd.setScale(scale, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }


}
