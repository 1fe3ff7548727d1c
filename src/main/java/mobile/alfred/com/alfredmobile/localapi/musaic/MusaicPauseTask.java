/*
 * Sends a pause command on a background thread. When the task was built with a screen, it calls
 * that screen back on the UI thread once the request has finished.
 */
package mobile.alfred.com.alfredmobile.localapi.musaic;

import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

public class MusaicPauseTask extends AsyncTask<Void, Void, Boolean> {
    private String location;
    private PagerMusicPlayer activity;

    public MusaicPauseTask(PagerMusicPlayer activity, String location) {
        this.activity = activity;
        this.location = "http://" + location + ":46000";
    }

    /**
     * With this constructor the screen field stays null, so onPostExecute does nothing.
     */
    public MusaicPauseTask(String location) {
        this.location = "http://" + location + ":46000";
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Log.d("Musaic Play", "lancio");
            String response = MusaicApi.pause(location);
            Log.d("PlayResponse", response + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // onPostExecute runs after doInBackground even when the request threw, because errors are
        // caught there. The callback therefore means the attempt ended, not that it succeeded.
        if (activity != null) {
            activity.onPauseSent();
        }
    }
}
