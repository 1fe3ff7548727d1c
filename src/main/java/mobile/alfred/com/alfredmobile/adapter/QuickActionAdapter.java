/*
 * Shows one row per quick-action slot. Each row's caption comes from the holder's level, from
 * first to fifth. When a slot has a label, the row shows an edit/remove group; otherwise it shows
 * a single image. Taps on the edit icon, the remove icon or the caption call back into
 * QuickActionsActivity with a 1-based slot number taken from the row's list position. The list
 * given to the constructor backs getItem.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.settings.QuickActionsActivity;

import unnamed.LabelLevelHolder;

public class QuickActionAdapter extends ArrayAdapter<LabelLevelHolder> {
    private QuickActionsActivity activity;
    private String homePreferences;


    public QuickActionAdapter(int resourceId, List<LabelLevelHolder> assignedActions,QuickActionsActivity activity,String homePreferences) {
        super(activity, resourceId,assignedActions);
        this.activity = activity ;
        this.homePreferences = homePreferences;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is. Every view below is rebound on each call, so state left
        // from an earlier position is overwritten, except the caption in the case noted below.
        if(convertView == null){
            LayoutInflater vi = LayoutInflater.from(getContext());
            convertView = vi.inflate(R.layout.row_quick_actions, null);
        }

        CustomTextViewRegular textView = (CustomTextViewRegular)convertView.findViewById(R.id.text);
        ImageView row =(ImageView)convertView.findViewById(R.id.row);
        LinearLayout layoutImages = (LinearLayout)convertView.findViewById(R.id.layoutImages);
        ImageView edit = (ImageView)convertView.findViewById(R.id.edit);
        ImageView remove = (ImageView)convertView.findViewById(R.id.remove);

         LabelLevelHolder action = getItem(position);
        // Levels outside 1 to 5 match no case and set no caption, so a recycled row keeps whatever
        // text it last showed.
        switch(action.getLevel()){
            case 1:
                textView.setText(getContext().getString(R.string.first_action));

                break;
            case 2:
                textView.setText(getContext().getString(R.string.second_action));
                break;
            case 3:
                textView.setText(getContext().getString(R.string.third_action));
                break;
            case 4:
                textView.setText(getContext().getString(R.string.fourth_action));
                break;
            case 5:
                textView.setText(getContext().getString(R.string.fifth_action));
                break;

        }

       // A non-null label marks an assigned slot. That row shows the edit/remove group and hides
       // the single image; a null label does the reverse.
       if(action.getLabel()!=null) {
           layoutImages.setVisibility(View.VISIBLE);
           row.setVisibility(View.GONE);
       }else{
           layoutImages.setVisibility(View.GONE);
           row.setVisibility(View.VISIBLE);
       }

        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slot number passed is position + 1, so the top row (position 0) is slot 1.
                // It comes from the list position, not from action.getLevel().
                activity.removeQuickAction(position+1);
            }
        });
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openChooseQuickAction(position+1);
            }
        });
        // A tap on the caption does the same as the edit icon and opens the chooser for the same
        // 1-based slot.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("adapter","yes "+position+"1");
                activity.openChooseQuickAction(position+1);
            }
        });
        return convertView;
    }
}
