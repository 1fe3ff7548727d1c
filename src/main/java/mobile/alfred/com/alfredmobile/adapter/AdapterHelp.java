/*
 * A list adapter that shows each string in bold using the settings_listview_item layout. getView
 * reuses the recycled row when there is one, inflates it otherwise, then sets the item at that
 * position on itemTextView, wrapped in a span that bolds its whole length.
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

import java.util.List;

import mobile.alfred.com.alfredmobile.R;

public class AdapterHelp extends ArrayAdapter<String> {

    private View rowView;
    /**
     * The same list given to super, read directly by position in getView.
     */
    List<String> items;

    public AdapterHelp(Context context, int resource, List<String> items) {
        super(context, resource, items);

        this.items = items;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a null convertView causes inflation; otherwise the recycled row is refilled with
        // the new item.
        rowView = convertView;

        // If a new row is being created
        if (rowView == null) {
            // Inflate the Row Layout
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.settings_listview_item, null);
        }

        // Populate the correct data for the position in the array list
        TextView textView = (TextView) rowView.findViewById(R.id.itemTextView);

        String item = items.get(position);
        SpannableString spannable = new SpannableString(item);
        // The span runs from 0 to the full length, so the whole text is bold; an empty item gets a
        // zero-length span.
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(), 0);
        textView.setText(spannable);

        return rowView;
    }
}
