/*
 * Seeks a Sonos player to a given timestamp in the background. It reports to the pager through
 * setPlaying whether the seek reply was anything other than ERROR.
 */
package mobile.alfred.com.alfredmobile.localapi.sonos;

import android.app.Activity;
import android.os.AsyncTask;

import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

public class SonosGoToSeekTask extends AsyncTask<Void, Void, Boolean> {
    private PagerMusicPlayer activity;
    private String timestamp;
    private String ip;
    private String port;

    public SonosGoToSeekTask(Activity activity, String ip, String port, String timestamp) {
        this.activity = (PagerMusicPlayer) activity;
        this.ip = ip;
        this.port = port;
        this.timestamp = timestamp;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        SonosApi sp = new SonosApi(ip, port);
        String result = sp.seek(timestamp);
        // The match ignores case, so "error" or "Error" also count as failure; every other reply
        // counts as success.
        return !result.equalsIgnoreCase("ERROR");
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (activity != null) {
            activity.setPlaying(result);
        }

    }

}
