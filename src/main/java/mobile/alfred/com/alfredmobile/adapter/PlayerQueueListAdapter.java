/*
 * Renders each song in a player queue as a list row showing its title, author and cover art, with
 * the art loaded through Picasso. getView reuses the recycled row when one is passed in and
 * otherwise inflates player_queue_item, then looks up the three child views on every call. Cover
 * URLs that contain the "/getaa?" path are prefixed with the ip and port given to the constructor,
 * so they are fetched from that host.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Log;

import unnamed.SongItem;

public class PlayerQueueListAdapter extends ArrayAdapter<SongItem> {
    private ArrayList<SongItem> items;
    private String ip;
    private String port;


    public PlayerQueueListAdapter(Context context, int textViewResourceId, ArrayList<SongItem> items,String ip,String por) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.ip = ip;
        port = por;
    }
    private View itemView;
    public class Holder{
        ImageView imageView;
        CustomTextViewRegular songView;
        CustomTextViewRegular authorView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       // A new Holder is created on every call and never stored on the row as a tag, so the
       // findViewById lookups below run on every bind.
       Holder holder = new Holder();
       itemView = convertView;
        if (itemView == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            itemView = vi.inflate(R.layout.player_queue_item, null);
        }
        SongItem item = items.get(position);

        holder.songView = (CustomTextViewRegular)itemView.findViewById(R.id.songTitleView);
        holder.authorView = (CustomTextViewRegular)itemView.findViewById(R.id.authorTitleView);
        holder.imageView = (ImageView)itemView.findViewById(R.id.imageSong);
        try {
            if (holder.imageView != null && holder.imageView.getContext() != null) {
               String url = item.getFormattedUri().toString();
                // relative cover-art paths are served by the player itself
                if (url.contains("/getaa?")) {
                    url = "http://"+ip+":"+port+ url;
                }
                Log.d("IMAGEURL", url+" ");
                // The bitmap is cleared and any pending Picasso request for this ImageView is
                // cancelled, because a recycled row may still be waiting on a load started for an
                // earlier position, which could otherwise show the wrong cover.
                holder.imageView.setImageBitmap(null);
                Picasso.with(getContext()).cancelRequest(holder.imageView);
                Picasso.with(getContext()).load(url)
                        .placeholder(R.drawable.music_nophotosx)
                        .into(holder.imageView);
            }
        }catch(Exception e){
            Log.e("PlayerQueueAdapter", e.getMessage());
        }
        // The text is set after the try block, so the title and author still appear when the image
        // setup throws.
        holder.songView.setText(item.getSongTitle());
        holder.authorView.setText(item.getAuthor());
        return itemView;
    }

}
