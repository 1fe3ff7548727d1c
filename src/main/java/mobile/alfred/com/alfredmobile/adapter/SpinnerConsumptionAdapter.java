/*
 * Backs a spinner of SmartDevice entries, showing each device's name in two layouts:
 * thermostat_consumption_item for the closed spinner and category_spinner_row for the open
 * drop-down. Both methods index the list passed to the constructor, which ArrayAdapter also holds,
 * and reuse a recycled row when one is given. The closed view colours the text #f1f1f1, while
 * drop-down rows get that colour as their background instead.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Log;

import unnamed.SmartDevice;

public class SpinnerConsumptionAdapter extends ArrayAdapter<SmartDevice> {

    private Activity context;
    private ArrayList<SmartDevice> devices;

    public SpinnerConsumptionAdapter(Activity context, int textViewResourceId, ArrayList<SmartDevice> devices) {
        super(context, textViewResourceId, devices);
        this.context = context;
        this.devices = devices;
        // Logs the whole device list once at construction, through the list's toString.
        Log.d("############_devices", ""+devices);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            // Inflating against parent with attach set to false keeps the root element's layout
            // parameters while leaving it to the spinner to add the row.
            row = inflater.inflate(R.layout.thermostat_consumption_item, parent, false);
        }

        SmartDevice temp = devices.get(position);

        CustomTextViewRegular name = (CustomTextViewRegular) row.findViewById(R.id.textItem);
        name.setText(temp.getName());
        name.setTextColor(Color.parseColor("#f1f1f1"));

        return row;
    }


    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {

        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(R.layout.category_spinner_row, parent, false);
        }

        SmartDevice temp = devices.get(position);

        CustomTextViewRegular name = (CustomTextViewRegular) row.findViewById(R.id.spinnerText);
        name.setText(temp.getName());
        name.setBackgroundColor(Color.parseColor("#f1f1f1"));

        return row;
    }
}
