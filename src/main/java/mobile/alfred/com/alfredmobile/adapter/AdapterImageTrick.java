/*
 * Shows a strip of trick images from drawable resource ids, dims every one except the selected
 * index, and on a click turns the clicked image into a "Trick/..." path for the host screen. One
 * constructor serves TricksActivity and the other EditImageTrickActivity; generalActivity holds
 * whichever host was given, for loading drawables and resource names. The click handler writes the
 * path to tricksActivity.pendingImage when that host is set, otherwise to
 * editImageTrickActivity.imageUrl. It then records the clicked index and calls
 * notifyDataSetChanged, so every row rebinds with its new opacity.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.ui.tricks.EditImageTrickActivity;
import mobile.alfred.com.ui.tricks.TricksActivity;

public class AdapterImageTrick extends RecyclerView.Adapter<AdapterImageTrick.ImageHolder> {

    /**
     * Drawable resource ids, one per row, used both to load the image and to look up its resource
     * entry name on click.
     */
    private ArrayList<Integer> listItems;
    /**
     * Only one of these two host fields is set, depending on the constructor. The click handler
     * tests tricksActivity for null to decide which host receives the path.
     */
    private TricksActivity tricksActivity;
    private EditImageTrickActivity editImageTrickActivity;
    /**
     * Common Activity reference that both constructors set, so drawable and resource lookups work
     * the same way for either host.
     */
    private Activity generalActivity;
    /**
     * Index of the highlighted row, taken from the host and changed by each click. With four items
     * and a value of 2, row 2 shows at alpha 1.0 and rows 0, 1 and 3 at 0.5; a value outside
     * 0..size-1 leaves every row dimmed.
     */
    private int selected_position;

    /**
     * Used from the trick-creation flow; a click here also makes the activity's rightButton
     * visible.
     */
    public AdapterImageTrick(TricksActivity tricksActivity, ArrayList<Integer> list, int selected_position) {
        this.listItems = list;
        this.tricksActivity = tricksActivity;
        this.selected_position = selected_position;
        this.generalActivity = tricksActivity;
    }

    /**
     * Used from the edit screen; tricksActivity stays null, so clicks write imageUrl instead of
     * pendingImage.
     */
    public AdapterImageTrick(EditImageTrickActivity editImageTrickActivity, ArrayList<Integer> list, int selected_position) {
        this.listItems = list;
        this.editImageTrickActivity = editImageTrickActivity;
        this.selected_position = selected_position;
        this.generalActivity = editImageTrickActivity;
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_trick, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, final int position) {

        // Each list entry is used directly as a drawable resource id.
        Drawable drawableImage = generalActivity.getDrawable(listItems.get(position));
        holder.image.setImageDrawable(drawableImage);

        // Opacity is the only sign of selection: full for the chosen index and half for all the
        // others.
        if (selected_position == position)
            holder.image.setAlpha(1.0f);
        else
            holder.image.setAlpha(0.5f);

        // position is final so the listener can capture it; it is the index at bind time, and that
        // index becomes the new selection.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Branches compare resource entry names rather than ids. For example, the id of
                // R.drawable.widget_goodnight gives "widget_goodnight", which matches the fifth
                // check and produces "Trick/GoodNight".
                String imgName = generalActivity.getResources().getResourceEntryName(listItems.get(position));

                // In each branch the inner if/else picks the host, and the following else attaches
                // to the outer name test, so the chain stops at the first matching name. Only the
                // path suffix changes from branch to branch.
                if (imgName.equalsIgnoreCase(generalActivity.getResources().getResourceEntryName(R.drawable.widget_comingback)))
                    if (tricksActivity != null)
                        tricksActivity.pendingImage = "Trick/ComingBack";
                    else
                        editImageTrickActivity.imageUrl= "Trick/ComingBack";
                 else if (imgName.equalsIgnoreCase(generalActivity.getResources().getResourceEntryName(R.drawable.widget_goingout)))
                    if (tricksActivity != null)
                        tricksActivity.pendingImage = "Trick/GoingOut";
                    else
                        editImageTrickActivity.imageUrl = "Trick/GoingOut";
                 else if (imgName.equalsIgnoreCase(generalActivity.getResources().getResourceEntryName(R.drawable.widget_goodmorning)))
                    if (tricksActivity != null)
                        tricksActivity.pendingImage = "Trick/GoodMorning";
                    else
                        editImageTrickActivity.imageUrl = "Trick/GoodMorning";
                 else if (imgName.equalsIgnoreCase(generalActivity.getResources().getResourceEntryName(R.drawable.widget_showering)))
                    if (tricksActivity != null)
                        tricksActivity.pendingImage = "Trick/Showering";
                    else
                        editImageTrickActivity.imageUrl = "Trick/Showering";
                 else if (imgName.equalsIgnoreCase(generalActivity.getResources().getResourceEntryName(R.drawable.widget_goodnight)))
                    if (tricksActivity != null)
                        tricksActivity.pendingImage = "Trick/GoodNight";
                    else
                        editImageTrickActivity.imageUrl = "Trick/GoodNight";
                 else if (imgName.equalsIgnoreCase(generalActivity.getResources().getResourceEntryName(R.drawable.activity_basement)))
                    if (tricksActivity != null)
                        tricksActivity.pendingImage = "Trick/Basement";
                    else
                        editImageTrickActivity.imageUrl = "Trick/Basement";
                 else if (imgName.equalsIgnoreCase(generalActivity.getResources().getResourceEntryName(R.drawable.activity_bathroom)))
                    if (tricksActivity != null)
                        tricksActivity.pendingImage = "Trick/Bathroom";
                    else
                        editImageTrickActivity.imageUrl = "Trick/Bathroom";
                 else if (imgName.equalsIgnoreCase(generalActivity.getResources().getResourceEntryName(R.drawable.activity_balcony)))
                    if (tricksActivity != null)
                        tricksActivity.pendingImage = "Trick/Balcony";
                    else
                        editImageTrickActivity.imageUrl = "Trick/Balcony";
                 else if (imgName.equalsIgnoreCase(generalActivity.getResources().getResourceEntryName(R.drawable.activity_entryway)))
                    if (tricksActivity != null)
                        tricksActivity.pendingImage = "Trick/Entryway";
                    else
                        editImageTrickActivity.imageUrl = "Trick/Entryway";
                 else if (imgName.equalsIgnoreCase(generalActivity.getResources().getResourceEntryName(R.drawable.activity_garage)))
                    if (tricksActivity != null)
                        tricksActivity.pendingImage = "Trick/Garage";
                    else
                        editImageTrickActivity.imageUrl = "Trick/Garage";
                 else if (imgName.equalsIgnoreCase(generalActivity.getResources().getResourceEntryName(R.drawable.activity_garden)))
                    if (tricksActivity != null)
                        tricksActivity.pendingImage = "Trick/Garden";
                    else
                        editImageTrickActivity.imageUrl = "Trick/Garden";
                 else if (imgName.equalsIgnoreCase(generalActivity.getResources().getResourceEntryName(R.drawable.activity_hallway)))
                    if (tricksActivity != null)
                        tricksActivity.pendingImage = "Trick/Hallway";
                    else
                        editImageTrickActivity.imageUrl = "Trick/Hallway";
                 else if (imgName.equalsIgnoreCase(generalActivity.getResources().getResourceEntryName(R.drawable.activity_kitchen)))
                    if (tricksActivity != null)
                        tricksActivity.pendingImage = "Trick/Kitchen";
                    else
                        editImageTrickActivity.imageUrl = "Trick/Kitchen";
                 else if (imgName.equalsIgnoreCase(generalActivity.getResources().getResourceEntryName(R.drawable.activity_livingroom)))
                    if (tricksActivity != null)
                        tricksActivity.pendingImage = "Trick/LivingRoom";
                    else
                        editImageTrickActivity.imageUrl = "Trick/LivingRoom";
                 else if (imgName.equalsIgnoreCase(generalActivity.getResources().getResourceEntryName(R.drawable.activity_office)))
                    if (tricksActivity != null)
                        tricksActivity.pendingImage = "Trick/Office";
                    else
                        editImageTrickActivity.imageUrl = "Trick/Office";
                 else if (imgName.equalsIgnoreCase(generalActivity.getResources().getResourceEntryName(R.drawable.activity_other)))
                    if (tricksActivity != null)
                        tricksActivity.pendingImage = "Trick/Other";
                    else
                        editImageTrickActivity.imageUrl = "Trick/Other";
                 else if (imgName.equalsIgnoreCase(generalActivity.getResources().getResourceEntryName(R.drawable.activity_bedroom)))
                    if (tricksActivity != null)
                        tricksActivity.pendingImage = "Trick/Bedroom";
                    else
                        editImageTrickActivity.imageUrl = "Trick/Bedroom";
                 else if (imgName.equalsIgnoreCase(generalActivity.getResources().getResourceEntryName(R.drawable.activity_clouds)))
                    if (tricksActivity != null)
                        tricksActivity.pendingImage = "Trick/Clouds";
                    else
                        editImageTrickActivity.imageUrl = "Trick/Clouds";
                 else if (imgName.equalsIgnoreCase(generalActivity.getResources().getResourceEntryName(R.drawable.activity_clear)))
                    if (tricksActivity != null)
                        tricksActivity.pendingImage = "Trick/Clear";
                    else
                        editImageTrickActivity.imageUrl = "Trick/Clear";
                 else if (imgName.equalsIgnoreCase(generalActivity.getResources().getResourceEntryName(R.drawable.activity_drizzle)))
                    if (tricksActivity != null)
                        tricksActivity.pendingImage = "Trick/Drizzle";
                    else
                        editImageTrickActivity.imageUrl = "Trick/Drizzle";
                 else if (imgName.equalsIgnoreCase(generalActivity.getResources().getResourceEntryName(R.drawable.activity_rain)))
                    if (tricksActivity != null)
                        tricksActivity.pendingImage = "Trick/Rain";
                    else
                        editImageTrickActivity.imageUrl = "Trick/Rain";
                 else if (imgName.equalsIgnoreCase(generalActivity.getResources().getResourceEntryName(R.drawable.activity_snow)))
                    if (tricksActivity != null)
                        tricksActivity.pendingImage = "Trick/Snow";
                    else
                        editImageTrickActivity.imageUrl = "Trick/Snow";
                 else if (imgName.equalsIgnoreCase(generalActivity.getResources().getResourceEntryName(R.drawable.activity_thunderstorm)))
                    if (tricksActivity != null)
                        tricksActivity.pendingImage = "Trick/Thunderstorm";
                    else
                        editImageTrickActivity.imageUrl = "Trick/Thunderstorm";
                else
                    if (tricksActivity != null)
                        tricksActivity.pendingImage = "Trick/Wand";
                    else
                        editImageTrickActivity.imageUrl = "Trick/Wand";

                // Only the creation host has a button to reveal; the edit host just receives
                // imageUrl.
                if (tricksActivity != null)
                    tricksActivity.rightButton.setVisibility(View.VISIBLE);

                // Storing the index before notifyDataSetChanged makes the rebind show the previous
                // selection at 0.5 and the clicked image at 1.0. The list itself is not changed.
                selected_position = position;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Holds the single ImageView of a row, which is both the displayed image and the click target.
     */
    class ImageHolder extends RecyclerView.ViewHolder {

        private ImageView image;


        ImageHolder(View itemView) {
            super(itemView);

            // Found once per inflated item_image_trick row, so binding only swaps the drawable and
            // alpha.
            image = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }
}
