/*
 * Adds a song to a Sonos queue, optionally clearing the queue first, as a chain of two tasks. With
 * eraseQueue set, doInBackground only clears the queue, and onPostExecute then starts a fresh copy
 * of this task with eraseQueue false that does the actual add. Only that second task reports back
 * through onSongQueued. The activity passed in must be the pager, since the constructor casts it.
 */
package mobile.alfred.com.alfredmobile.localapi.sonos;

import android.app.Activity;
import android.os.AsyncTask;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

import unnamed.SongItem;

public class SonosAddSongToQueue extends AsyncTask<Void, Void, Boolean> {
    private PagerMusicPlayer activity;
    private String ip;
    private String port;
    private String timezone;
    private boolean eraseQueue;
    private String service;
    private SongItem songitem;
    private String queueToPlay;

    public SonosAddSongToQueue(Activity activity, String ip, String port, SongItem songitem, String service, boolean eraseQueue, String timezone){
        this.activity = (PagerMusicPlayer) activity;
        this.ip = ip;
        this.port = port;
        this.timezone = timezone;
        this.eraseQueue = eraseQueue;
        this.service = service;
        this.songitem = songitem;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        SonosApi sp = new SonosApi(ip, port);
        String queue;
        if (eraseQueue){
            queue = sp.clearQueue();
            Log.d("Clear queue", "RISULTATO " + queue + " " + service);
        } else {
            queue = sp.addToQueue(songitem, service, timezone);
        }
        queueToPlay = queue;
        // The result is true whatever clearQueue or addToQueue returned, so onSongQueued always
        // receives true.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (eraseQueue){
            // The add runs as a new task started from the main thread once the clear has finished,
            // so the two requests never overlap.
            new SonosAddSongToQueue(activity, ip, port, songitem, service, false, timezone).execute();
        } else {
            activity.onSongQueued(result);
        }
    }
}
