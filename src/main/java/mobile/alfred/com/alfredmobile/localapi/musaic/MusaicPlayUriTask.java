/*
 * Asks a device on a background thread to play a song URI. It sends the song's title, album,
 * author and formatted URI along with it, and only logs the reply.
 */
package mobile.alfred.com.alfredmobile.localapi.musaic;

import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

import unnamed.SongItem;

public class MusaicPlayUriTask extends AsyncTask<Void, Void, Boolean> {
    private String location;
    private String uriSong;
    private SongItem songItem;

    /**
     * The screen argument is ignored. The URI and the item are kept and read later on the worker
     * thread.
     */
    public MusaicPlayUriTask(PagerMusicPlayer activity, String location, String uri, SongItem item) {
        songItem = item;
        this.location = "http://" + location + ":46000";
        uriSong = uri;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Log.d("Musaic Playuri", "lancio " + uriSong);
            // The item's fields are read on the worker thread, so item must be non-null here. If
            // it is null, the call throws and the error is only printed.
            String response = MusaicApi.playURL(location, uriSong, songItem.getSongTitle(), songItem.getAlbum(), songItem.getAuthor(), songItem.getFormattedUri().toString());
            Log.d("PlayURIResponse", response + "  aaa");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
    }
}
