/*
 * Shows each TrackerPhone in a list as one text row, and reuses a recycled row view when ListView
 * supplies one.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.ui.settings.weenectsettings.TrackerSettingsWeenectActivity;

import unnamed.TrackerPhone;

public class PhoneWeenectAdapter extends ArrayAdapter<TrackerPhone> {

    private TrackerSettingsWeenectActivity trackerSettingsWeenectActivity;
    private List<TrackerPhone> items;
    /**
     * Holds the row returned by the latest getView call; each call overwrites it.
     */
    private View v;

    public PhoneWeenectAdapter(TrackerSettingsWeenectActivity trackerSettingsWeenectActivity, int resource,
                               List<TrackerPhone> items) {
        super(trackerSettingsWeenectActivity, resource, items);
        this.items = items;
        this.trackerSettingsWeenectActivity = trackerSettingsWeenectActivity;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {

        this.v = v;

        if (this.v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            // Inflated without a parent when no recycled view is given.
            this.v = vi.inflate(R.layout.weenect_email_item, null);
        }

        TrackerPhone trackerPhone = items.get(position);
        CustomTextViewRegular emailTextView = (CustomTextViewRegular) this.v.findViewById(R.id.nameTextView);

        // Concatenating with the empty string turns the phone value into text through
        // String.valueOf, whatever its type.
        emailTextView.setText("" + trackerPhone.getPhone());

        return this.v;

    }
}
