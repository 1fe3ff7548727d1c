/*
 * Lists smart devices by name for the access-person screen, one row per device, reusing a recycled
 * row view when the list supplies one.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.locksettings.AddNewAccessPersonActivity;

import unnamed.SmartDevice;

public class AdapterLocks extends ArrayAdapter<SmartDevice> {


    private AddNewAccessPersonActivity context;
    private View v;
    private ArrayList<SmartDevice> items;

    public AdapterLocks(AddNewAccessPersonActivity context, int textViewResourceId,
                        ArrayList<SmartDevice> objects) {
        super(context, textViewResourceId, objects);

        // The same list passed to the superclass is kept here and read by getView, so both see the
        // same additions and removals.
        this.items = objects;
        this.context = context;
        // Logs the list's string form under the AdapterLocks tag when the adapter is created.
        Log.d("AdapterLocks",objects+"");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        v = convertView;


        if (v == null) {

            LayoutInflater vi = LayoutInflater.from(getContext());
            // Inflated without a parent, so layout parameters on the row's root element are not
            // applied.
            v = vi.inflate(R.layout.lock_available_listitem, null);
        }

        SmartDevice device = items.get(position);


        CustomTextViewRegular nameLock = (CustomTextViewRegular) v.findViewById(R.id.nameLock);

        nameLock.setText(device.getName());

        return v;

    }

}
