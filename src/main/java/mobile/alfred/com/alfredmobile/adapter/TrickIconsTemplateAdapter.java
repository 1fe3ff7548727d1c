/*
 * Shows a row of icon drawables for one template card, one icon per resource id in the list. Every
 * icon opens the detail screen for the same template given to the constructor, and no click
 * listener is set when the activity is null.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.ui.tricks.TricksTemplateActivity;

import unnamed.TrickTemplate;

public class TrickIconsTemplateAdapter extends RecyclerView.Adapter<TrickIconsTemplateAdapter.IconViewHolder> {
    /**
     * Drawable resource ids, held by reference, so later changes to the list show up when rows are
     * bound again.
     */
    private ArrayList<Integer> listTemplates;
    private TricksTemplateActivity tricksTemplateActivity;
    private TrickTemplate currentTrickTemplate;

    public TrickIconsTemplateAdapter(TricksTemplateActivity tricksTemplateActivity, ArrayList<Integer> templateIcons, TrickTemplate currentTemplate) {
        this.listTemplates = templateIcons;
        this.tricksTemplateActivity = tricksTemplateActivity;
        this.currentTrickTemplate = currentTemplate;
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.icon_template_item, viewGroup, false);
        return new IconViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IconViewHolder holder, int position) {
        int icon = listTemplates.get(position);

        // Each entry is used directly as a drawable resource id.
        holder.icon.setImageResource(icon);

        if (tricksTemplateActivity != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tricksTemplateActivity.openTemplateDetail(currentTrickTemplate);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return listTemplates.size();
    }

    class IconViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;

        IconViewHolder(final View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }
}
