/*
 * Sends a new volume to a Sonos player in the background and, when a pager was supplied, asks it
 * to refresh its playback display afterwards. The three-argument constructor leaves activity null,
 * so that variant sends the volume with no callback.
 */
package mobile.alfred.com.alfredmobile.localapi.sonos;

import android.os.AsyncTask;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

public class SonosChangeVolumeTask extends AsyncTask<Void, Void, Boolean> {

    private PagerMusicPlayer activity;
    private int val;
    private String ip;
    private String port;

    public SonosChangeVolumeTask(PagerMusicPlayer activity, int val, String ip, String port) {
        this.activity = activity;
        this.val = val;
        this.ip = ip;
        this.port = port;
    }

    public SonosChangeVolumeTask(int val, String ip, String port) {
        this.val = val;
        this.ip = ip;
        this.port = port;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        SonosApi sp = new SonosApi(ip, port);
        String result = sp.setVolume(val);
        Log.d("TAGPRINT", " "+result);
        // Returns true whatever setVolume answered; the reply is only logged.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (activity != null) {
            activity.refreshPlayback();
        }

    }
}
