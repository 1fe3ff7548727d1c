/*
 * Fetches the current track info from a Sonos player in the background. It then dismisses the
 * pager's progress dialog and gives the SonosTrack, which may be null, to onSonosTrackInfo.
 */
package mobile.alfred.com.alfredmobile.localapi.sonos;

import android.app.Activity;
import android.os.AsyncTask;

import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

public class SonosGetTrackInfoTask extends AsyncTask<Void, Void, SonosTrack> {
    private PagerMusicPlayer activity;
    private String ip;
    private String port;
    public SonosGetTrackInfoTask(Activity activity, String ip, String port) {
        this.activity = (PagerMusicPlayer) activity;
        this.ip = ip;
        this.port = port;
    }

    @Override
    protected SonosTrack doInBackground(Void... param) {
        SonosApi sp = new SonosApi(ip, port);
        return sp.getTrackInfo();
    }

    @Override
    protected void onPostExecute(SonosTrack result) {
        // Dismissing first means the dialog closes whether or not track info came back.
        activity.dismissProgressDialog();
        activity.onSonosTrackInfo(result);
    }
}
