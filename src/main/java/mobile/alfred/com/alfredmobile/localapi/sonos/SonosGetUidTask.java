/*
 * Asks a Sonos player for its uid in the background and hands the answer to the pager's
 * setSonosUid.
 */
package mobile.alfred.com.alfredmobile.localapi.sonos;

import android.os.AsyncTask;

import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

public class SonosGetUidTask extends AsyncTask<Void, Void, String> {
    private String ip;
    private String port;
    private PagerMusicPlayer activity;

    public SonosGetUidTask(PagerMusicPlayer activity, String ip, String port) {
        this.activity = activity;
        this.ip = ip;
        this.port = port;
    }

    @Override
    protected String doInBackground(Void... voids) {
        SonosApi sp = new SonosApi(ip, port);
       return sp.getUid();
    }

    @Override
    protected void onPostExecute(String result) {
        // The result is passed without a null check, so setSonosUid also sees failed lookups.
        if (activity != null) {
            activity.setSonosUid(result);
        }
    }
}
