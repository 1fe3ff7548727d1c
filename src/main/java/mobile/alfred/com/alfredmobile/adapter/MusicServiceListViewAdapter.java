/*
 * Builds rows for a music search list from DeviceInfo entries, using their fields as song data:
 * the status is the title, value and url form the subtitle, and name is the image URL. An entry
 * whose id equals "special", in any case, gets a header layout; every other entry gets the item
 * layout. Entries whose id is "special" or contains "show" keep only the title; all others also
 * get artwork through Picasso and a subtitle.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

import unnamed.DeviceInfo;

public class MusicServiceListViewAdapter extends ArrayAdapter<DeviceInfo> {
    /**
     * Static, so every instance shares it, and each new adapter's constructor replaces it.
     */
    private static LayoutInflater inflater = null;
    private ArrayList<DeviceInfo> items;
    private PagerMusicPlayer context;

    public class Holder {
        CustomTextViewRegular titleSong;
        CustomTextViewRegular artistAlbumName;
        ImageView img;
        ImageButton playButton;

    }

    public MusicServiceListViewAdapter(PagerMusicPlayer context, int resource, ArrayList<DeviceInfo> item) {
        super(context, resource, item);
        this.items = item;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A row is inflated on every call and convertView is ignored, so no state from a recycled row
     * carries over. The Holder is built fresh and is not attached to the view.
     */
    public View getView(final int position, View convertView, ViewGroup parent){

        final Holder holder = new Holder();
        View rowView;

        if(items.get(position).getId().equalsIgnoreCase("special")) {
            rowView = inflater.inflate(R.layout.musicsearch_header_item, null);
        } else {
            rowView = inflater.inflate(R.layout.music_search_service_item, null);
        }
        holder.titleSong = (CustomTextViewRegular) rowView.findViewById(R.id.titleView);
        holder.artistAlbumName= (CustomTextViewRegular) rowView.findViewById(R.id.artistAlbumName);
        holder.img=(ImageView) rowView.findViewById(R.id.imageView);
        holder.playButton = (ImageButton) rowView.findViewById(R.id.playButton);

        DeviceInfo device = items.get(position);
        holder.titleSong.setText(device.getStatus());
        // Subtitle example: value "Artist" with url "Album" gives "Artist - Album", url alone
        // gives " - Album", and neither gives an empty string.
        String text = "";
        if(device.getValue()!=null)
            text += device.getValue() ;
        if(device.getUrl()!=null)
            text += " - " + device.getUrl();

        // Header rows and ids containing "show" skip both the image and the subtitle, so those
        // views keep what the layout shows by default.
        if(device.getId().equalsIgnoreCase("special") || device.getId().contains("show")) {

        }
        else {
            // The image is touched only when the inflated layout contains an imageView.
            if (holder.img != null && holder.img.getContext()!=null) {
                holder.img.setVisibility(View.VISIBLE);
                Log.d("ImageUrl", "" +device.getName());
                String url = "" +device.getName();
                // Any pending Picasso load for this ImageView is cancelled and its bitmap cleared
                // first, so an earlier request cannot finish into this row.
                Picasso.with(context).cancelRequest(holder.img);
                holder.img.setImageBitmap(null);
                // For an empty URL, the placeholder drawable is set directly and no load is
                // started.
                if(!url.equals(""))
                    Picasso.with(context).load(url).placeholder(R.drawable.music_nophotosx).into(holder.img);
                else
                {
                    holder.img.setImageResource(R.drawable.music_nophotosx);
                }
            }

            holder.artistAlbumName.setText(text);
        }

        return rowView;
    }
}
