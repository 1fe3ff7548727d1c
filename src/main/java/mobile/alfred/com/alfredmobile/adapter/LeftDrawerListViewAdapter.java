/*
 * Shows each string of the list as one left drawer row, inflating left_drawer_item only when no
 * view is recycled and writing the string into its text view.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

public class LeftDrawerListViewAdapter extends ArrayAdapter<String> {

    /**
     * Overwritten at the start of each getView call and only carries the row being built within
     * that call.
     */
    private View v;
    private Context context;
    /**
     * The same list handed to the superclass; getView reads it directly by position.
     */
    ArrayList<String> items;

    public LeftDrawerListViewAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        this.v = convertView;

        if (v == null) {
            this.v = LayoutInflater.from(getContext()).inflate(R.layout.left_drawer_item, null);
        }
        CustomTextViewRegular myTextView = v.findViewById(R.id.left_drawer_textview);
        myTextView.setText(items.get(position));
        return v;
    }
}
