/*
 * Fetches a Musaic speaker's queue from /api/queue in the background and logs the raw reply. On
 * the UI thread it then dismisses the player's progress dialog and passes the task result to
 * showMusaicQueue.
 */
package mobile.alfred.com.alfredmobile.localapi.musaic;

import android.os.AsyncTask;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

public class MusaicGetQueueTask extends AsyncTask<Void, Void, ArrayList<MusaicSong>> {

    private String location;
    private PagerMusicPlayer activity;

    public MusaicGetQueueTask(PagerMusicPlayer activity, String location){
        this.activity = activity;
        this.location = "http://"+location+":46000";
    }

    @Override
    protected ArrayList<MusaicSong> doInBackground(Void... voids) {
        Log.d("Musaic_queue", "lancio "+location);
        String queue = MusaicApi.getQueue(location);
        Log.d("queueresponse",queue +" aaa");

        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<MusaicSong> play){
        // The player given to the constructor is required, because it is used here without a null
        // check.
        activity.dismissProgressDialog();
        activity.showMusaicQueue(play);

    }

}
