/*
 * Shows a list of manufacturer names in a ListView, each rendered in bold with its first character
 * upper-cased, while the stored strings stay unchanged.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;

public class ListManufacturerListViewAdapter extends ArrayAdapter<String> {

    private View itemView;
    ArrayList<String> items;


    public ListManufacturerListViewAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
        super(context, textViewResourceId, objects);

        items = objects;

    }

    @Override

    public View getView(int position, View convertView, ViewGroup parent){

        // convertView is reused when one is given, so inflation only happens for new rows.
        itemView =  convertView;

        if(itemView == null) {
            itemView = LayoutInflater.from(getContext()).inflate(R.layout.list_manufacturer_listview_item, null);
        }

        TextView name = (TextView) itemView.findViewById(R.id.nameTextView);
        // Each item must be non-empty, since substring(0, 1) reads its first character. Example:
        // "north wind" becomes "North wind", and only the first character changes.
        String nameUCFirst = items.get(position).substring(0, 1).toUpperCase() + items.get(position).substring(1);

        SpannableString spanString = new SpannableString(nameUCFirst);
        // The bold span covers the whole string, from 0 to its length, with flags 0.
        spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);

        name.setText(spanString);

        return itemView;

    }



}
