/*
 * Lists home-category labels and shows a check mark on the row matching the category set through
 * setCurrentItem. Each displayed label is mapped from its localized string to a fixed English key,
 * which is then compared with the current category, ignoring case.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;

public class ListViewOnlyOneClickAdapter extends ArrayAdapter<String> {

    private View itemView;
    String[] items;
    /**
     * Null until setCurrentItem is called. While it is null, getView sets the text but leaves the
     * check mark's visibility as the layout or a reused row had it.
     */
    private String currentCategory;

    public ListViewOnlyOneClickAdapter(Context context, int resourceId, String[] objects) {
        super(context, resourceId, objects);
        items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        itemView =  convertView;

        if(itemView == null) {
            itemView = LayoutInflater.from(getContext()).inflate(R.layout.settings_listview_item_category, null);
        }

        CustomTextViewSemiBold name = (CustomTextViewSemiBold) itemView.findViewById(R.id.itemTextView);
        name.setText(items[position]);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageViewCheck);

        if(currentCategory != null) {

            // Example: if items[position] equals the R.string.flat text (ignoring case), the key
            // becomes "Flat", and a current category of "flat" shows the check.
            String categorySelected = "";

            // The tests run in this order and stop at the first match.
            if (items[position].equalsIgnoreCase(getContext().getString(R.string.town_house))) {
                categorySelected = "Town House";
            } else if (items[position].equalsIgnoreCase(getContext().getString(R.string.beach_house))) {
                categorySelected = "Beach House";
            } else if (items[position].equalsIgnoreCase(getContext().getString(R.string.flat))) {
                categorySelected = "Flat";
            } else if (items[position].equalsIgnoreCase(getContext().getString(R.string.country_house))) {
                categorySelected = "Country House";
            } else if (items[position].equalsIgnoreCase(getContext().getString(R.string.business_space))) {
                categorySelected = "Business Space";
            } else if (items[position].equalsIgnoreCase(getContext().getString(R.string.mountain_house))) {
                categorySelected = "Mountain House";
            }

            if (currentCategory.equalsIgnoreCase(categorySelected)) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }


        }


        return itemView;
    }

    /**
     * This only stores the value. Rows already on screen keep their check state until getView runs
     * again, for example after notifyDataSetChanged.
     */
    public void setCurrentItem(String currentCategory) {
        this.currentCategory = currentCategory;
    }


}
