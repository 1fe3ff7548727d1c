/*
 * Fills each row of the device-group list with a title, a one-line description and an icon, all
 * chosen from the group's type string. getView reuses the recycled row when one is passed in,
 * otherwise inflates automate_management_group_item, then reads the DeviceGroup at the position
 * through ArrayAdapter's getItem. When the device language is Italian, titles come from string
 * resources and descriptions are fixed Italian text; otherwise both are built from the type
 * itself. The icon is picked separately, by an exact-case match on the type.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Locale;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLight;
import mobile.alfred.com.ui.SmartManagementActivity;

import unnamed.DeviceGroup;

/**
 * manages devices group inside MANAGEMENT
 */
public class SmartManagementGroupAdapter extends ArrayAdapter<DeviceGroup> {

    private ArrayList<DeviceGroup> items;
    private SmartManagementActivity activity;
    /**
     * Reassigned on every getView call, so it only holds the row most recently returned and
     * carries nothing between rows.
     */
    private View rowView;


    public SmartManagementGroupAdapter(SmartManagementActivity activity, int resource, ArrayList<DeviceGroup> items) {
        super(activity, resource, items);
        this.activity = activity;
        this.items = items;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(R.layout.automate_management_group_item, null);
        }

        DeviceGroup ag = getItem(position);

        CustomTextViewBold itemName = (CustomTextViewBold) rowView.findViewById(R.id.itemTextView);
        CustomTextViewLight desc = (CustomTextViewLight) rowView.findViewById(R.id.amdesc);
        ImageView image = (ImageView) rowView.findViewById(R.id.groupImage);

        // Locale.ITALIAN.toString() is the bare language code, so this matches any Italian locale
        // whatever its country; only the four listed types get text in this branch.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.ITALIAN.toString())) {
            if (ag.getType().equalsIgnoreCase("Switch")) {
                itemName.setText(getContext().getString(R.string.Switches));
                desc.setText("Gruppo degli interruttori");
            } else if (ag.getType().equalsIgnoreCase("Plug")) {
                itemName.setText(getContext().getString(R.string.Plugs));
                desc.setText("Gruppo delle prese");
            } else if (ag.getType().equalsIgnoreCase("Thermostat")) {
                itemName.setText(getContext().getString(R.string.Thermostats));
                desc.setText("Gruppo dei termostati");
            } else if (ag.getType().equalsIgnoreCase("Light")) {
                itemName.setText(getContext().getString(R.string.Lights));
                desc.setText("Gruppo delle luci");
            }
        }else{
            // Builds English plurals from the raw type: "Switch" gives "Switches" and "Switches
            // group", while any other type gets a trailing s, e.g. "Light" gives "Lights" and
            // "Lights group".
            if (ag.getType().equalsIgnoreCase("Switch")) {
                itemName.setText(ag.getType() + "es");
                desc.setText(ag.getType() + "es group");
            }else{
                itemName.setText(ag.getType() + "s");
                desc.setText(ag.getType() + "s group");
            }
        }
        // Unlike the text checks above, this switch is case-sensitive, so a type of "light" gets
        // its text but no image is set here.
        switch(ag.getType()){
            case "Thermostat":
                image.setImageResource(R.drawable.management_thermo);
                break;
            case "Light":
                image.setImageResource(R.drawable.management_light);
                break;
            case "Switch":
                image.setImageResource(R.drawable.management_switch);
                break;
            case "Plug":
                image.setImageResource(R.drawable.management_plug);
                break;
        }


        return rowView;
    }


    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
