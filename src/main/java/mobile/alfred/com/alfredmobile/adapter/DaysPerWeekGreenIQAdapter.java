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
 * Day list whose check marks come from a flag string: character i of days controls row i.
 */
public class DaysPerWeekGreenIQAdapter extends ArrayAdapter<String> {

    private View rootView;

    private String[] items;

    private String days;

    public DaysPerWeekGreenIQAdapter(Context context, int textViewResourceId,
                                     String[] objects, String days) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.days = days;
    }

    private Holder holder;
    public View getView(int position, View convertView, ViewGroup parent) {
        // assign the view we are converting to the field
        rootView = convertView;
        // A freshly inflated row stores this holder as its tag. A recycled row replaces it with
        // the holder already attached. Views are looked up again on every bind.
        holder = new Holder();

        // first check to see if the view is null. if so, we have to inflate it.
        // to inflate it basically means to render, or show, the view.
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.settings_listview_days, null);
            rootView.setTag(holder);
        } else{
            holder = (Holder) rootView.getTag();
        }

        holder.item = (CustomTextViewSemiBold) rootView.findViewById(R.id.itemTextView);

        /************ Set item Data ************/
        holder.spunta = (ImageView) rootView.findViewById(R.id.imageViewCheck);

        holder.item.setText(items[position]);
        // days starts on Sunday and the rows on Monday, so row i shows day (i + 1) % 7. For
        // example, "1010000" checks Sunday (the last row) and Tuesday (row 1).
        char currentChar = days.charAt((position + 1) % 7);
        // Only '1' shows the check; any other character hides it.
        if(currentChar == '1'){
            holder.spunta.setVisibility(View.VISIBLE);
        }else{
            holder.spunta.setVisibility(View.INVISIBLE);
        }
        return rootView;
    }

    public class Holder {
        CustomTextViewSemiBold item;
        ImageView spunta;
    }
}
