/*
 * Sets a Sonos player's play mode in the background and then notifies the pager through
 * onPlayRequestSent.
 */
package mobile.alfred.com.alfredmobile.localapi.sonos;

import android.app.Activity;
import android.os.AsyncTask;

import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

public class SonosSetPlayModeTask extends AsyncTask<Void, Void, Boolean> {
    private PagerMusicPlayer activity;
    private String mode;
    private String ip;
    private String port;

    public SonosSetPlayModeTask(Activity activity, String ip, String port, String mode){
        this.activity = (PagerMusicPlayer) activity;
        this.ip = ip;
        this.mode = mode;
        this.port = port;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        SonosApi sp = new SonosApi(ip, port);
        String res = sp.setPlayMode(this.mode);
        // The check is case-sensitive: only a reply containing lowercase "error" counts as
        // failure.
        return !res.contains("error");
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The pager is told the request was sent whatever the result was.
        if (activity != null) {
            activity.onPlayRequestSent();
        }
    }
}
