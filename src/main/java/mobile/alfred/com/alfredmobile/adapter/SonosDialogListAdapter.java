/*
 * Shows a list of plain strings, one per row of list_sonosdialog_item, putting each string into
 * the view with id songTitleView. getView reuses the recycled row when given one and otherwise
 * inflates a new one.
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

public class SonosDialogListAdapter extends ArrayAdapter<String> {

    ArrayList<String> items;

    private View rowView;

    public SonosDialogListAdapter(Context context, int resource, ArrayList<String> items) {
        super(context, resource, items);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(R.layout.list_sonosdialog_item, null);
        }

        CustomTextViewRegular text = (CustomTextViewRegular) rowView.findViewById(R.id.songTitleView);
        // Reads from the list given to the constructor, which is the same list ArrayAdapter holds,
        // so position indexes both alike.
        text.setText(items.get(position));

        return rowView;
    }
}
