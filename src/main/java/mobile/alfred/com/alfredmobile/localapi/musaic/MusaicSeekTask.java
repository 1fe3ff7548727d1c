/*
 * Sends a seek position to a device on a background thread. Afterwards it asks the screen that
 * started it to reset its player, on the UI thread.
 */
package mobile.alfred.com.alfredmobile.localapi.musaic;

import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

public class MusaicSeekTask extends AsyncTask<Void, Void, Boolean> {
    private String location;
    private int seek;
    private PagerMusicPlayer activity;

    public MusaicSeekTask(PagerMusicPlayer pagerMusicPlayer, String location, int seek) {
        this.activity = pagerMusicPlayer;
        // The seek value goes unchanged to MusaicApi.seek, so its unit and range are set by that
        // method.
        this.seek = seek;
        this.location = "http://" + location + ":46000";
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Log.d("Musaic volume", "lancio");
            String response = MusaicApi.seek(location, seek);
            Log.d("PlayResponse", response + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The reset runs after every attempt, including ones whose request threw, because
        // doInBackground catches every failure.
        activity.resetPlayer();
    }
}
