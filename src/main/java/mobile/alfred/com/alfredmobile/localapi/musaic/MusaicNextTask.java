/*
 * Asks a device on a background thread to skip to the next track, then logs the reply.
 */
package mobile.alfred.com.alfredmobile.localapi.musaic;

import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.util.Log;

public class MusaicNextTask extends AsyncTask<Void, Void, Boolean> {
    private String location;

    public MusaicNextTask(String location) {
        this.location = "http://" + location + ":46000";
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Log.d("Musaic next", "lancio");
            String response = MusaicApi.next(location);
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
