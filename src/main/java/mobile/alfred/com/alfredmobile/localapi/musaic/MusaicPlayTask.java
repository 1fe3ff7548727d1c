/*
 * Sends a play command on a background thread. When the task was built with a screen, it calls
 * that screen back on the UI thread once the request has finished.
 */
package mobile.alfred.com.alfredmobile.localapi.musaic;

import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

public class MusaicPlayTask extends AsyncTask<Void, Void, Boolean> {
    private String location;
    private PagerMusicPlayer activity;

    public MusaicPlayTask(PagerMusicPlayer activity, String location) {
        this.activity = activity;
        this.location = "http://" + location + ":46000";
    }

    /**
     * With this constructor the screen field stays null, so onPostExecute does nothing.
     */
    public MusaicPlayTask(String location) {
        this.location = "http://" + location + ":46000";
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Log.d("Musaic Play", "lancio");
            String response = MusaicApi.play(location);
            Log.d("PlayResponse", response + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The callback fires after every attempt, including failed ones, since doInBackground
        // catches every exception.
        if (activity != null) {
            activity.onPlaySent();
        }
    }
}
