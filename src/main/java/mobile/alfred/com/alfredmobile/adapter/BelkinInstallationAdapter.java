/*
 * Fills a list-style view with SmartDevice rows, each showing the device name and an icon chosen
 * by device type. Rows are recycled: the first time a row is used, its views are found once and
 * kept in the row's tag for later reuse.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Log;

import unnamed.SmartDevice;

public class BelkinInstallationAdapter extends ArrayAdapter<SmartDevice> {


    /**
     * The resource id goes to ArrayAdapter, but getView below always inflates belkin_install_item
     * instead.
     */
    public BelkinInstallationAdapter(Context context, int resource,
                                       List<SmartDevice> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means there is no row to reuse, so one is inflated and its holder is
        // stored in the tag. Otherwise the holder is read back from the tag. Inflating with a null
        // parent ignores the layout params declared on the layout's root.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.belkin_install_item, null);
            holder.label = (CustomTextViewRegular) convertView.findViewById(R.id.name);
            holder.icon = (ImageView) convertView.findViewById(R.id.imageView25);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SmartDevice device = getItem(position);
        Log.d("device",""+device);
        // Concatenating with "" makes a null name show as the text "null" instead of throwing.
        holder.label.setText(""+device.getName());

        // The type match is exact and case-sensitive, so "plug" gets the light icon like any other
        // unlisted type. A null type makes this String switch throw NullPointerException.
        switch (device.getType()){
            case "Motion Sensor":holder.icon.setImageResource(R.drawable.slider_sensor);break;
            case "Plug":holder.icon.setImageResource(R.drawable.slider_plug);break;
            case "Switch":holder.icon.setImageResource(R.drawable.slider_switch);break;
            default:holder.icon.setImageResource(R.drawable.slider_light);break;
        }

        return convertView;
    }

    class ViewHolder {
        private CustomTextViewRegular label;
        private ImageView icon;
    }
}
