/*
 * Sends a mute or unmute command to a device on a background thread and logs the reply. Nothing is
 * reported back to the screen that created it.
 */
package mobile.alfred.com.alfredmobile.localapi.musaic;

import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

public class MusaicMuteTask extends AsyncTask<Void, Void, Boolean> {
    private String location;
    private boolean onOff;

    public MusaicMuteTask(PagerMusicPlayer activity, String location, boolean onOff) {
        this.onOff = onOff;
        this.location = "http://" + location + ":46000";
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Log.d("Musaic mute", "lancio");
            String response = MusaicApi.mute(location, onOff);
            Log.d("PlayResponse", response + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {

    }
}
