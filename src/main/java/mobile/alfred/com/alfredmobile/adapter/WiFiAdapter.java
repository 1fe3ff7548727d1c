/*
 * Shows a list of strings, one per row in the row's SSID text view, inflating a row layout only
 * when no recycled row is supplied.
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

public class WiFiAdapter extends ArrayAdapter<String>
{
    /**
     * Holds only the row being built in the current getView call.
     */
    private View itemView;
    List<String> items;

    public WiFiAdapter(Context context, int resource, List<String> items)
    {
        super(context, resource, items);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        itemView = convertView;

        if(itemView == null)
        {
            LayoutInflater vi = LayoutInflater.from(getContext());
            itemView = vi.inflate(R.layout.wifi_item_listview, null);
        }

        CustomTextViewRegular itemText = (CustomTextViewRegular) itemView.findViewById(R.id.SSID);

        // The position indexes the same list given to the superclass.
        itemText.setText(items.get(position));

        return itemView;
    }
}
