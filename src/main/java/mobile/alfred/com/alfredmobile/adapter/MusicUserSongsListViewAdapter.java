/*
 * Lists the user's music sections, one row per label string, each with an icon picked by exact
 * text match.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;

public class MusicUserSongsListViewAdapter extends ArrayAdapter<String> {
    /**
     * Holds the view most recently returned; each getView call overwrites it.
     */
    private View rowView;
    ArrayList<String> items;

    public MusicUserSongsListViewAdapter(Context context, int resource, ArrayList<String> items) {
        super(context, resource, items);
        this.items = items;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused when given; otherwise a new row is inflated.
        this.rowView = convertView;
        if (this.rowView == null) {
            this.rowView = LayoutInflater.from(this.getContext()).inflate(R.layout.musicservice_usersong_item,null);
        }
        TextView title = (TextView) this.rowView.findViewById(R.id.titleView);
        title.setText(this.items.get(position));

        ImageView icon = (ImageView) this.rowView.findViewById(R.id.iconView);

        // Only the three exact, case-sensitive labels set an icon. Any other label leaves the
        // background unchanged, so a reused row keeps the icon from the label it showed before.
        switch (this.items.get(position)) {
            case "Your playlists":
                icon.setBackgroundResource(R.drawable.media_playlist);
                break;
            case "Your songs":
                icon.setBackgroundResource(R.drawable.media_songs);
                break;
            case "Queue list":
                icon.setBackgroundResource(R.drawable.media_queue);
                break;
        }
        return this.rowView;
    }
}
