/*
 * Supplies drop-down rows for a spinner of strings, each drawn in category_spinner_row as dark
 * #283246 text on a white background. Only the drop-down view is overridden, so the closed spinner
 * falls back to ArrayAdapter's own getView with the resource id passed to the constructor.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

public class SpinnerMusicFeatureAdapter extends ArrayAdapter<String> {

     private Activity context;
     ArrayList<String> array;
     /**
      * Overwritten with the text view of whichever drop-down row was built last; no other method
      * reads it.
      */
     private CustomTextViewRegular name;

     public SpinnerMusicFeatureAdapter(Activity context, int textViewResourceId, ArrayList<String> array) {
         super(context, textViewResourceId, array);
         this.context = context;
         this.array = array;
     }


    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {

        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(R.layout.category_spinner_row, parent, false);
        }

        String temp = array.get(position);

        name = (CustomTextViewRegular) row.findViewById(R.id.spinnerText);
        name.setTextColor(Color.parseColor("#283246"));
        name.setText(temp);
        name.setBackgroundColor(Color.parseColor("#ffffff"));

        return row;
    }
}
