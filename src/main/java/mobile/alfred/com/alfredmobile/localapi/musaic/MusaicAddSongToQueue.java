/*
 * Appends one song to a Musaic speaker's queue in the background by posting its title and URI
 * through MusaicApi.addSongToQueue. The speaker's reply is only logged, and onPostExecute does
 * nothing.
 */
package mobile.alfred.com.alfredmobile.localapi.musaic;

import android.os.AsyncTask;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

import unnamed.SongItem;

public class MusaicAddSongToQueue extends AsyncTask<Void, Void, Boolean> {

    private String location;
    private SongItem songItem;
    private String uri_song;

    public MusaicAddSongToQueue(PagerMusicPlayer pagerMusicPlayer, String location, String uri,SongItem songItem){
        this.songItem = songItem;

        // location is a bare host; port 46000 is appended to form the base URL.
        this.location = "http://"+location+":46000";
        this.uri_song = uri;

    }

    @Override
    protected Boolean doInBackground(Void... voids) {


        Log.d("Musaic Playuri", "lancio "+uri_song);
        // songItem must be non-null, since its getters run here on the background thread.
        String res=  MusaicApi.addSongToQueue(location, uri_song,songItem.getSongTitle(),songItem.getAlbum(),songItem.getAuthor(),songItem.getFormattedUri().toString());
        Log.d("PlayURIResponse",""+res+"  "+"aaa");

        return null;
    }

    @Override
    protected void onPostExecute(Boolean playing){

    }

}
