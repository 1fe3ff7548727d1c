/*
 * Shows each song as a row with a bold title and its author, reusing the recycled row or inflating
 * list_song_item. Values are read by position from the same list that was handed to ArrayAdapter.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;

import unnamed.SongItem;

public class SongListViewAdapter extends ArrayAdapter<SongItem> {

    ArrayList<SongItem> items;

    /**
     * Reassigned on every getView call and holds only the row most recently returned.
     */
    private View rowView;

    public SongListViewAdapter(Context context, int resource, ArrayList<SongItem> items) {
        super(context, resource, items);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(R.layout.list_song_item, null);
        }

        TextView text = (TextView) rowView.findViewById(R.id.songTitleView);
        // The StyleSpan covers the whole title, from index 0 to its length, so every character
        // renders bold without changing the layout's own typeface.
        SpannableString spannableText = new SpannableString(items.get(position).getSongTitle());

        spannableText.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableText.length(), 0);

        text.setText(spannableText);

        TextView author = (TextView) rowView.findViewById(R.id.authorView);

        author.setText(items.get(position).getAuthor());

        return rowView;
    }
}
