/*
 * Builds the rows of a condition picker for TricksActivity, one row per string in the list.
 * onBindViewHolder matches the label, ignoring case, against six localized resource strings in a
 * fixed order, and the first match picks the row's icon and the page index passed to
 * tricksActivity.goToPage. Any label that matches none of them falls to a final branch with the
 * group drawable and page 10. Unlike AdapterActions, no branch writes any state on the activity; a
 * click only changes the page.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.ui.tricks.TricksActivity;

public class AdapterConditions extends RecyclerView.Adapter<AdapterConditions.ConditionHolder> {

    /**
     * The caller's list object, not a copy; each entry is both the displayed text and the key used
     * to choose a branch.
     */
    private List<String> listItems;
    private TricksActivity tricksActivity;

    public AdapterConditions(TricksActivity tricksActivity, ArrayList<String> list) {
        this.listItems = list;
        this.tricksActivity = tricksActivity;
    }

    @Override
    public int getItemCount() {
        // The row count follows the list size, so an empty list shows no rows.
        return listItems.size();
    }

    @Override
    public ConditionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the row layout of AdapterActions, so both pickers look the same.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_condition_trick, parent, false);
        return new ConditionHolder(view);
    }

    @Override
    public void onBindViewHolder(ConditionHolder holder, int position) {
        final String readItem = listItems.get(position);
        holder.text.setText(readItem);

        // Each check reads the string from resources, so the match follows the device language.
        // For example, a label equal to R.string.time in any letter case gets condition_time and
        // page 8.
        if (readItem.equalsIgnoreCase(tricksActivity.getResources().getString(R.string.position))) {
            holder.image.setImageResource(R.drawable.condition_position);
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tricksActivity.goToPage(6);
                }
            });
        } else if (readItem.equalsIgnoreCase(tricksActivity.getResources().getString(R.string.time))) {
            holder.image.setImageResource(R.drawable.condition_time);
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tricksActivity.goToPage(8);
                }
            });
        } else if (readItem.equalsIgnoreCase(tricksActivity.getResources().getString(R.string.ifttt))) {
            holder.image.setImageResource(R.drawable.slider_ifttt);
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tricksActivity.goToPage(26);
                }
            });
        } else if (readItem.equalsIgnoreCase(tricksActivity.getResources().getString(R.string.device))) {
            // The device label opens page 12 here, while in AdapterActions the same label opens
            // page 20, so the page depends on which adapter bound the row.
            holder.image.setImageResource(R.drawable.slider_light);
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tricksActivity.goToPage(12);
                }
            });
        } else if (readItem.equalsIgnoreCase(tricksActivity.getResources().getString(R.string.face_recognition))) {
            holder.image.setImageResource(R.drawable.condition_facerec);
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tricksActivity.goToPage(48);
                }
            });
        } else if (readItem.equalsIgnoreCase(tricksActivity.getResources().getString(R.string.weather))) {
            holder.image.setImageResource(R.drawable.condition_weather);
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tricksActivity.goToPage(52);
                }
            });
        } else {
            holder.image.setImageResource(R.drawable.group);
            // The listener is replaced on every bind, so a recycled holder takes the destination
            // of its current label.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tricksActivity.goToPage(10);
                }
            });
        }
    }

    class ConditionHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private CustomTextViewRegular text;
        private RelativeLayout layout;

        /**
         * Finds the image, text and allLayout views once per inflated row, so each bind only sets
         * their content.
         */
        public ConditionHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.image);
            text = (CustomTextViewRegular) itemView.findViewById(R.id.text);
            layout = (RelativeLayout) itemView.findViewById(R.id.allLayout);

        }
    }
}
