package mobile.alfred.com.alfredmobile.localapi.sonos;

import android.os.AsyncTask;

import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

/**
 * Pauses the player. When built with the pager, it then calls onPauseSent on it. The ip-only
 * constructor leaves no callback.
 */
public class SonosPauseTask extends AsyncTask<Void, Void, Boolean> {

    private PagerMusicPlayer activity;
    private String ip;
    private String port;

    public SonosPauseTask(PagerMusicPlayer activity, String ip, String port) {
        this.activity = activity;
        this.ip = ip;
        this.port = port;
    }

    public SonosPauseTask(String ip, String port) {
        this.ip = ip;
        this.port = port;
    }


    @Override
    protected Boolean doInBackground(Void... params) {
        SonosApi sp = new SonosApi(ip, port);
        sp.pause();
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (activity != null) {
            activity.onPauseSent();
        }

    }
}
