/*
 * Lists tracker mail addresses, one row per TrackerMail, and sets each row's text to the entry's
 * mail. A recycled row view is reused when available; otherwise the email item layout is inflated.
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

import unnamed.TrackerMail;

public class EmailWeenectAdapter extends ArrayAdapter<TrackerMail> {

    private List<TrackerMail> items;
    private View v;

    public EmailWeenectAdapter(TrackerSettingsWeenectActivity context, int textViewResourceId, List<TrackerMail> items) {
        super(context, textViewResourceId, items);
        this.items = items;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        v = convertView;
        if (v == null)  {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.weenect_email_item, null);
        }
        CustomTextViewRegular nameTextView = (CustomTextViewRegular) v.findViewById(R.id.nameTextView);



        // Concatenating with an empty string turns a null mail into the text "null" instead of
        // passing null to setText.
        nameTextView.setText("" + items.get(position).getMail());

        return v;
    }




}
