/*
 * Builds the rows of an action picker for TricksActivity, one row per string in the list, each
 * with the label, an icon and a click handler. onBindViewHolder compares each label, ignoring
 * case, with localized resource strings, and the first match picks both the icon and the page
 * index passed to tricksActivity.goToPage. The group and room rows also write
 * tricksActivity.pendingDeviceType before switching page, so the page that opens can read which
 * kind of target was chosen.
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

public class AdapterActions extends RecyclerView.Adapter<AdapterActions.ActionHolder> {

    /**
     * Labels shown as rows, one per item; the constructor keeps the caller's list object itself,
     * not a copy.
     */
    private List<String> listItems;
    /**
     * Host activity that supplies the resource strings used to classify labels and receives the
     * goToPage calls and pendingDeviceType writes.
     */
    private TricksActivity tricksActivity;

    public AdapterActions(TricksActivity tricksActivity, ArrayList<String> list) {
        this.listItems = list;
        this.tricksActivity =tricksActivity;
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    @Override
    public AdapterActions.ActionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Same row layout as AdapterConditions; attachToRoot is false because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_condition_trick, parent, false);
        return new ActionHolder(view);
    }

    @Override
    public void onBindViewHolder(ActionHolder holder, int position) {
        String readItem = listItems.get(position);
        holder.text.setText(readItem);

        // The label is compared with the current locale's string using equalsIgnoreCase, so
        // "DEVICE" matches a resource value "Device". The branches are tested in order, so the
        // first matching string decides the row.
        if (readItem.equalsIgnoreCase(tricksActivity.getResources().getString(R.string.device))) {
            holder.image.setImageResource(R.drawable.slider_light);
            // A new listener is set on every bind, replacing the one left by the holder's previous
            // item, so a recycled row never keeps an old destination.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tricksActivity.goToPage(20);
                }
            });
        } else if (readItem.equalsIgnoreCase(tricksActivity.getResources().getString(R.string.group))) {
            holder.image.setImageResource(R.drawable.group_tricks);
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The value is written before goToPage so it is already set when page 22
                    // opens; the room branch opens the same page with "room".
                    tricksActivity.pendingDeviceType = "all";
                    tricksActivity.goToPage(22);
                }
            });
        } else if (readItem.equalsIgnoreCase(tricksActivity.getResources().getString(R.string.room))) {
            holder.image.setImageResource(R.drawable.room_livingroom);
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tricksActivity.pendingDeviceType = "room";
                    tricksActivity.goToPage(22);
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

        } else if (readItem.equalsIgnoreCase(tricksActivity.getResources().getString(R.string.notification))) {
            holder.image.setImageResource(R.drawable.flow_bell);
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tricksActivity.goToPage(46);
                }
            });
        } else {
            holder.image.setImageResource(R.drawable.slider_email);
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tricksActivity.goToPage(28);
                }
            });
        }
    }

    /**
     * Finds the three views once per inflated row, so binding does not repeat the findViewById
     * lookups.
     */
    class ActionHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private CustomTextViewRegular text;
        private RelativeLayout layout;


        public ActionHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.image);
            text = (CustomTextViewRegular) itemView.findViewById(R.id.text);
            // The whole allLayout container is the click target, not only the image or the text.
            layout = (RelativeLayout) itemView.findViewById(R.id.allLayout);
        }
    }
}
