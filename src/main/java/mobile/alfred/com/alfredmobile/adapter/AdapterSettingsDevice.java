/*
 * Shows device setting rows in one of four layouts chosen per item. getView picks the row kind
 * from the item's fields, inflates the matching layout, finds its views into a Holder, then fills
 * them using casts that match that kind. A new view is inflated on every call and convertView is
 * not used.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

import unnamed.DashboardItem;

public class AdapterSettingsDevice extends ArrayAdapter<DashboardItem> {

    public AdapterSettingsDevice(Activity context, int textViewResourceId,
                         List<DashboardItem> objects) {
        super(context, textViewResourceId, objects);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Precedence follows the checks: a second additional value wins over an additional one,
        // which wins over the value's type. An item with additional text, no second additional and
        // a String value becomes "special"; an item with only an Integer value becomes "image".
        String type;

        DashboardItem item = getItem(position);

        if (item.getSecondAdditional() != null) {
            type = "special_two";
        } else if (item.getAdditional() != null) {
            type = "special";
        } else if (getItem(position).getValue() instanceof String) {
            type = "string";
        } else {
            type = "image";
        }

        // Holder only groups the views looked up for this call; it is not stored on the view, so
        // nothing carries over between calls.
        Holder holder = new Holder();

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        View v;

        if (type.equalsIgnoreCase("string")) {
            v = layoutInflater.inflate(R.layout.item_dw_settings_string, null);
            holder.value = (CustomTextViewBold) v.findViewById(R.id.value);
        } else if (type.equalsIgnoreCase("special")) {
            v = layoutInflater.inflate(R.layout.item_dw_settings_special, null);
            holder.value = (CustomTextViewBold) v.findViewById(R.id.value);
            holder.additional = (CustomTextViewRegular) v.findViewById(R.id.additional);
        } else if (type.equalsIgnoreCase("special_two")) {
            v = layoutInflater.inflate(R.layout.item_dw_settings_special_two, null);
            holder.value = (CustomTextViewBold) v.findViewById(R.id.value);
            holder.additional = (CustomTextViewRegular) v.findViewById(R.id.additional);
            holder.additionalTwo = (ImageView) v.findViewById(R.id.additional_two);
        } else {
            v = layoutInflater.inflate(R.layout.item_dw_settings_image, null);
            holder.value = (ImageView) v.findViewById(R.id.value);
        }

        holder.name = (CustomTextViewRegular) v.findViewById(R.id.name);

        holder.name.setText(item.getName());

        // Each kind casts value back to the view type found for it above. The image kind needs an
        // Integer resource id: another type throws ClassCastException, and null throws
        // NullPointerException when unboxed.
        if (type.equalsIgnoreCase("string")) {
            ((CustomTextViewBold) holder.value).setText((String) item.getValue());
        } else if (type.equalsIgnoreCase("special")) {
            ((CustomTextViewBold) holder.value).setText((String) item.getValue());
            holder.additional.setText(item.getAdditional());
        } else if (type.equalsIgnoreCase("special_two")) {

            ((CustomTextViewBold) holder.value).setText((String) item.getValue());
            holder.additional.setText(item.getAdditional());
            // getSecondAdditional was checked as non-null to pick this kind and is used here as an
            // image resource id.
            holder.additionalTwo.setImageResource(item.getSecondAdditional());

        } else {
            ((ImageView) holder.value).setImageResource((Integer) item.getValue());
        }

        return v;

    }

    public class Holder {
        /**
         * Holds a CustomTextViewBold for the text kinds or an ImageView for the image kind, so it
         * is typed Object and cast where it is used.
         */
        private Object value;
        private CustomTextViewRegular name;
        private CustomTextViewRegular additional;
        private ImageView additionalTwo;
    }

}
