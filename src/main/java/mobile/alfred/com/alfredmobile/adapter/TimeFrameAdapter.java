/*
 * Lists the day names in items and shows a check mark on each day found in the timeFrames string.
 * getView fills the recycled or newly inflated row with the day text, then sets the check visible
 * or invisible through timeFrameExists. INVISIBLE keeps the icon's space, so the row layout does
 * not shift between checked and unchecked days.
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

/**
 * Manages days of the schedule section in SETTINGS
 */
public class TimeFrameAdapter extends ArrayAdapter<String> {

    String[] items;
    private View rowView;
    private String timeFrames;

    public TimeFrameAdapter(Context context, int resource, String[] items, String timeFrames) {
        super(context, resource, items);
        this.items = items;
        this.timeFrames = timeFrames;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(R.layout.settings_listview_days, null);
        }

        CustomTextViewSemiBold day = (CustomTextViewSemiBold) rowView.findViewById(R.id.itemTextView);
        ImageView check = (ImageView) rowView.findViewById(R.id.imageViewCheck);
        day.setText(items[position]);


        if(timeFrameExists(timeFrames, items[position])){
            check.setVisibility(View.VISIBLE);
        }else{
            check.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }

    /**
     * A day counts as present when its name occurs anywhere inside timeFrames as a substring, e.g.
     * "Mon" is found in "Monday,Tuesday"; a null timeFrames means no day is checked.
     */
    private boolean timeFrameExists(String timeFrames, String timeFrame){

        if(timeFrames == null){
            return false;
        }

        if(timeFrames.contains(timeFrame)){
            return true;
        }else{
            return false;
        }
    }
}
