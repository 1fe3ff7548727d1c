/*
 * Lists the tags the user has selected, each with a delete control. Tapping delete hands the tag
 * text to the activity's removeSelectedTag. The adapter keeps the list by reference and never
 * changes it itself, so a removal shows only once the adapter is notified.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.ui.tricks.TricksTemplateActivity;

public class TrickTagAdapter extends RecyclerView.Adapter<TrickTagAdapter.TagViewHolder> {
    private TricksTemplateActivity tricksTemplateActivity;
    private final ArrayList<String> listTags;

    public TrickTagAdapter(TricksTemplateActivity tricksTemplateActivity, ArrayList<String> tags) {
        this.tricksTemplateActivity = tricksTemplateActivity;
        this.listTags = tags;
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tag_item_trick_template_selected, viewGroup, false);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TagViewHolder holder, int position) {
        final String tagText = listTags.get(position);

        holder.nameText.setText(tagText);

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured text, not the position, identifies the tag, so the value sent
                // matches the tag that was bound to this row.
                tricksTemplateActivity.removeSelectedTag(tagText);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listTags.size();
    }

    class TagViewHolder extends RecyclerView.ViewHolder {
        /**
         * The delete control is a text view that serves as a button.
         */
        private CustomTextViewRegular nameText, deleteButton;

        TagViewHolder(final View itemView) {
            super(itemView);
            nameText = (CustomTextViewRegular) itemView.findViewById(R.id.name);
            deleteButton = (CustomTextViewRegular) itemView.findViewById(R.id.delete);
        }
    }
}
