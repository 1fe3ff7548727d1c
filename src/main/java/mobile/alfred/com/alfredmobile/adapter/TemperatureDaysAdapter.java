/*
 * Renders one row per day of temperature usage: the day name, the day number, a progress bar for
 * the share of the day in use, and the usage as hours and minutes. Each TemperatureDayItem carries
 * its hours as a decimal string, or the marker "nousage" when there is no data, and getView turns
 * that string into both the bar value and the displayed label. Both branches set the bar's
 * progress and enabled state, so a recycled row always overwrites the bar state left by an earlier
 * day.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.consumptions.ConsumptionTemperatureActivity;

import unnamed.TemperatureDayItem;

public class TemperatureDaysAdapter extends ArrayAdapter<TemperatureDayItem> {

    private ArrayList<TemperatureDayItem> items;
    private ConsumptionTemperatureActivity activity;
    private View rowView;
    private ArrayList<TemperatureDayItem> selected;


    public TemperatureDaysAdapter(ConsumptionTemperatureActivity activity, int resource, ArrayList<TemperatureDayItem> items) {
        super(activity, resource, items);
        this.activity = activity;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(R.layout.temperature_day_item, null);
        }

        TemperatureDayItem item = items.get(position);

        CustomTextViewRegular textDay = (CustomTextViewRegular) rowView.findViewById(R.id.textDayView);
        CustomTextViewBold numberDay = (CustomTextViewBold) rowView.findViewById(R.id.numberDayView);
        CustomTextViewRegular hourUsage = (CustomTextViewRegular) rowView.findViewById(R.id.hourUsageView);

        textDay.setText(item.getDay());
        numberDay.setText(item.getNumberDay());

        ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);
        String hours = item.getHours();
        Log.d("ORE", ""+hours);

        if(!hours.equalsIgnoreCase("nousage")){
            // Hours become minutes and then a percentage of the 1440 minutes in a day, truncated
            // by the int cast: "2.5" gives 150 minutes, and 150*100/1440 = 10.4, so the bar shows
            // 10.
            double l = Double.parseDouble(hours)*60;
            progressBar.setProgress((int) (l*100/1440));
            // The fraction after the decimal point is mapped to minutes only for quarter hours:
            // "2.5" splits into "2" and "5" and is shown as "2:30 h", while an unlisted fraction
            // such as "2.3" passes through as "2:3". A whole number like "3" has no point and
            // stays "3 h".
            String [] min = hours.split("\\.");
            if(min.length > 1){
                String minString = ""+min[1];

                switch (minString){
                    case "0":
                        minString = "00";
                        break;

                    case "25":
                        minString = "15";
                        break;

                    case "5":
                        minString = "30";
                        break;

                    case "75":
                        minString = "45";
                        break;
                }
                Log.d("MIN_STRING", minString);
                hours = min[0] +":"+ minString;
            }
            hourUsage.setText(hours + " h");
            progressBar.setEnabled(true);
        }else{
            progressBar.setProgress(0);
            progressBar.setEnabled(false);
            hourUsage.setText(getContext().getString(R.string.no_data));
        }

        // By this point hours holds the formatted text, not the raw value.
        Log.d("ADAPTER", item.getDay() + " "+ item.getNumberDay() + " "+hours);

        return rowView;
    }
}
