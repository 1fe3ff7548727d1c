/*
 * Shows the tricks in a RecyclerView as cards, each with an image and a title, for the widget
 * trick configuration screen. onCreateViewHolder inflates a card layout, the holder looks up its
 * three views once, and onBindViewHolder fills them for a position. Tapping a card hands that
 * trick and the stored home name to the activity's saveTrick. When the device language is Italian,
 * five fixed trick names are shown as localized strings and any other name is shown as stored.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;
import java.util.Locale;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.ui.widget.tricks.WidgetTrickConfigureActivity;

import unnamed.Trick;

public class TrickWidgetAdapter extends RecyclerView.Adapter<TrickWidgetAdapter.TrickViewHolder> {
    /**
     * Kept by reference, not copied, so changes to the caller's list show up in getItemCount and
     * binding.
     */
    private List<Trick> tricks;
    private final WidgetTrickConfigureActivity activity;
    /**
     * Passed unchanged to saveTrick on every card click.
     */
    private String homeName;

    @Override
    public int getItemCount() {
        return tricks.size();
    }

    @Override
    public void onBindViewHolder(TrickViewHolder holder, int position) {
        final Trick trick = tricks.get(position);
        Utils.setImageTrick(holder.image, trick);

        // Locale.ITALIAN.toString() is "it", so this compares the default language code
        // case-insensitively. For example, under Italian a trick named "Good Night" gets
        // R.string.goodnight.
        if(Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.ITALIAN.toString())){
            if (trick.getName().equalsIgnoreCase("coming back")){
                holder.title.setText(activity.getString(R.string.coming_back));
            }else if(trick.getName().equalsIgnoreCase("going out")){
                holder.title.setText(activity.getString(R.string.going_out));
            }else if(trick.getName().equalsIgnoreCase("good morning")){
                holder.title.setText(activity.getString(R.string.goodmorning));
            }else if(trick.getName().equalsIgnoreCase("good night")){
                holder.title.setText(activity.getString(R.string.goodnight));
            }else if(trick.getName().equalsIgnoreCase("showering")){
                holder.title.setText(activity.getString(R.string.showering));
            }else{
                // Names outside the five known ones are shown untranslated, even under Italian.
                holder.title.setText(trick.getName());
            }
        }else{
            holder.title.setText(trick.getName());
        }

        // A new listener is set on every bind, so a recycled card drops the previous trick's
        // listener and saves the trick captured for this position.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.saveTrick(trick, homeName);
            }
        });

    }

    @Override
    public TrickViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself, while the parent
        // still supplies the layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.widgettrick_card_view, parent, false);
        return new TrickViewHolder(itemView);
    }

    public TrickWidgetAdapter(WidgetTrickConfigureActivity activity, List<Trick> tricks, String homeName){
        this.tricks = tricks;
        this.activity = activity;
        this.homeName = homeName;
    }

    class TrickViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        ImageView image;
        CustomTextViewRegular title;

        /**
         * Looks the views up once per holder so binding does not search the view tree on every
         * scroll.
         */
        TrickViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.deviceImage);
            card = itemView.findViewById(R.id.card_view);
            title = itemView.findViewById(R.id.nameScenario);
        }
    }
}
