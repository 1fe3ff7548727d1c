/*
 * Lists SmartDevice entries by name, one per row of sonos_listview_item. getView reuses the
 * recycled row or inflates a new one, then fetches the device through ArrayAdapter's getItem.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

import unnamed.SmartDevice;

public class SonosListAdapter extends ArrayAdapter<SmartDevice> {

    private View rowView;

    public SonosListAdapter(Context context, int resource, List<SmartDevice> sonosList) {
        super(context, resource, sonosList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(R.layout.sonos_listview_item, null);
        }

        SmartDevice sonos = getItem(position);

        // A null entry is skipped, so the row keeps whatever name a recycled view already showed,
        // or the layout's default text for a new one.
        if (sonos != null) {
            CustomTextViewRegular nameTextView = (CustomTextViewRegular) rowView.findViewById(R.id.nameTextView);
            nameTextView.setText(sonos.getName());
        }

        return rowView;
    }
}
