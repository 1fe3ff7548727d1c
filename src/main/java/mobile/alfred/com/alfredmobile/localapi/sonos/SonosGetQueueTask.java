/*
 * Loads a Sonos queue as SongItems in the background, then has the pager close its progress dialog
 * and show the queue. Any exception from getQueue is swallowed, leaving the empty list created
 * beforehand, so the pager is still called when loading fails.
 */
package mobile.alfred.com.alfredmobile.localapi.sonos;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

import unnamed.SongItem;

public class SonosGetQueueTask extends AsyncTask<Void, Void, ArrayList<SongItem>> {
    private PagerMusicPlayer activity;
    private String ip;
    private String port;

    public SonosGetQueueTask(Activity activity, String ip, String port){
        this.activity = (PagerMusicPlayer) activity;
        this.ip = ip;
        this.port = port;
    }

    @Override
    protected ArrayList<SongItem> doInBackground(Void... voids) {
        SonosApi sp = new SonosApi(ip, port);

        // Starting with an empty list means a thrown exception yields an empty queue rather than
        // null; a null returned by getQueue itself is passed on.
        ArrayList<SongItem> queue = new ArrayList<>();
        try {
            queue = sp.getQueue();
            Log.d("TAGPRINT", "RISULTATO queue " + queue + " ");
        } catch (Exception e) {
        }
        return queue;
    }

    @Override
    protected void onPostExecute(ArrayList<SongItem> result) {
        activity.dismissProgressDialog();
        activity.showQueuePlayer(result);
    }
}
