/*
 * Lists homes by name and address for the home settings screen. A row layout is inflated only when
 * no recycled view is passed in, and its two text views are looked up again on every call.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.ui.settings.HomeSettingsActivity;

import unnamed.Home;

public class HomeSettingsAdapter extends ArrayAdapter<Home> {
    /**
     * Overwritten at the start of each getView call and only carries the row being built within
     * that call.
     */
    private View v;
    private HomeSettingsActivity context;

    public HomeSettingsAdapter(HomeSettingsActivity context, int textViewResourceId, List<Home> items) {
        super(context, textViewResourceId, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        this.v = convertView;

        if (v == null) {
            this.v = LayoutInflater.from(getContext()).inflate(R.layout.home_setting_item, null);

        }

        Home element = getItem(position);

        CustomTextViewBold nameHouseText = v.findViewById(R.id.nameHouse);
        CustomTextViewRegular addressHouseText = v.findViewById(R.id.addressHouse);

        nameHouseText.setText(element.getName());
        // The literal "address not set" (any case) is swapped for the localized address_not_set
        // string; any other address is shown as stored.
        if(element.getAddress().equalsIgnoreCase("address not set")){
            addressHouseText.setText(getContext().getString(R.string.address_not_set));
        }else {
            addressHouseText.setText(element.getAddress());
        }

        return v;
    }
}
