/*
 * Asks a device on a background thread to go back to the previous track, then logs the reply.
 */
package mobile.alfred.com.alfredmobile.localapi.musaic;

import android.os.AsyncTask;

import java.io.IOException;

import mobile.alfred.com.alfredmobile.util.Log;

public class MusaicPreviousTask extends AsyncTask<Void, Void, Boolean> {
    private String location;

    public MusaicPreviousTask(String location) {
        this.location = "http://" + location + ":46000";
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Log.d("Musaic previous", "lancio");
            String response = MusaicApi.previous(location);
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
