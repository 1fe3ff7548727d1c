/*
 * Fills a list with one row per day label, showing the label and a check mark when that day
 * appears in the days string given to the constructor. getView inflates or reuses a row and asks
 * dayExists whether to show the mark; dayExists maps a localized day label to its English name
 * before a substring search.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;

public class DaysPerWeekAdapter extends ArrayAdapter<String> {

    String[] items;
    private View rootView;

    private String days;

    public DaysPerWeekAdapter(Context context, int textViewResourceId,
                              String[] objects, String days) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.days = days;
    }

    /**
     * Reuses convertView when the list hands one back and inflates a row otherwise; the mark is
     * set INVISIBLE rather than GONE, so it still takes its space in the row.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // assign the view we are converting to the field
        rootView = convertView;

        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.settings_listview_days, null);
        }

        CustomTextViewSemiBold itemText = (CustomTextViewSemiBold) rootView.findViewById(R.id.itemTextView);
        ImageView checkImage = (ImageView) rootView.findViewById(R.id.imageViewCheck);

        itemText.setText(items[position]);

        if (dayExists(days, items[position])){
            checkImage.setVisibility(View.VISIBLE);
        } else {
            checkImage.setVisibility(View.INVISIBLE);
        }
        return rootView;
    }

    /**
     * A label equal, ignoring case, to the localized Monday string becomes "Monday", so a days
     * value containing "Monday" checks that row; a label matching no day string is searched as it
     * stands, and a null days string checks nothing.
     */
    private boolean dayExists(String days, String dayToCheck){
        if(dayToCheck.equalsIgnoreCase(getContext().getString(R.string.monday))){
            dayToCheck="Monday";
        } else if(dayToCheck.equalsIgnoreCase(getContext().getString(R.string.tuesday))){
            dayToCheck="Tuesday";
        } else if(dayToCheck.equalsIgnoreCase(getContext().getString(R.string.wednesday))){
            dayToCheck="Wednesday";
        } else if(dayToCheck.equalsIgnoreCase(getContext().getString(R.string.thursday))){
            dayToCheck="Thursday";
        } else if(dayToCheck.equalsIgnoreCase(getContext().getString(R.string.friday))){
            dayToCheck="Friday";
        } else if(dayToCheck.equalsIgnoreCase(getContext().getString(R.string.saturday))){
            dayToCheck="Saturday";
        } else if(dayToCheck.equalsIgnoreCase(getContext().getString(R.string.sunday))){
            dayToCheck="Sunday";
        }
        return days!=null && days.contains(dayToCheck);
    }
}
