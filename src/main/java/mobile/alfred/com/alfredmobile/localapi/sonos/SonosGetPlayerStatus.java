/*
 * Fetches a Sonos player's status string in the background and updates the pager with it. A null
 * status is treated as the player not being reachable, and the pager shows its not-found message
 * instead.
 */
package mobile.alfred.com.alfredmobile.localapi.sonos;

import android.os.AsyncTask;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

public class SonosGetPlayerStatus extends AsyncTask<Void, Void, String> {
    private String ip;
    private String port;
    private PagerMusicPlayer activity;


    public SonosGetPlayerStatus(PagerMusicPlayer activity, String ip, String port){
        this.activity = activity;
        this.ip = ip;
        this.port = port;
    }

    @Override
    protected String doInBackground(Void... voids) {
        SonosApi sp = new SonosApi(ip, port);
        return sp.getPlayerStatus();
    }

    @Override
    protected void onPostExecute(String result) {
        // Null is the only failure signal checked; an empty string still goes to setStatusText.
        if (result != null) {
            Log.d("status", "not null " + result);
            activity.setStatusText(result);
        } else {
            Log.d("status", "is null");
            activity.showSonosNotFound();
        }
    }
}
