/*
 * Backs a spinner of strings with two layouts: thermostat_consumption_item shows the selected
 * string in the closed spinner, and category_spinner_row shows each choice in the open list on a
 * #f1f1f1 background. Both views pull the string from the constructor's list by position and
 * refill a recycled row instead of inflating a new one.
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

public class SpinnerTemperatureMonthAdapter extends ArrayAdapter<String> {

    private Activity context;
    ArrayList<String> array;
    private CustomTextViewRegular name;

    public SpinnerTemperatureMonthAdapter(Activity context, int textViewResourceId, ArrayList<String> array) {
        super(context, textViewResourceId, array);
        this.context = context;
        this.array = array;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(R.layout.thermostat_consumption_item, parent, false);
        }

        String temp = array.get(position);

        // This local variable shadows the name field, so only getDropDownView ever writes the
        // field.
        CustomTextViewRegular name = (CustomTextViewRegular) row.findViewById(R.id.textItem);
        name.setText(temp);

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

        String temp = array.get(position);

        name = (CustomTextViewRegular) row.findViewById(R.id.spinnerText);
        name.setText(temp);
        // Only the background is set here; the text colour stays whatever category_spinner_row
        // defines.
        name.setBackgroundColor(Color.parseColor("#f1f1f1"));

        return row;
    }
}
