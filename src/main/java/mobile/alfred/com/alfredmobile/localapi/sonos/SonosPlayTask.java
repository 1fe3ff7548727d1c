/*
 * Sends play to a Sonos player in the background. Only the PagerMusicPlayer constructor keeps a
 * reference, and only then is onPlaySent called afterwards. The Activity, Context and ip-only
 * constructors store just the address, so those variants run with no callback.
 */
package mobile.alfred.com.alfredmobile.localapi.sonos;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

public class SonosPlayTask extends AsyncTask<Void, Void, Boolean> {

    private PagerMusicPlayer activity;
    private String ip;
    private String port;

    public SonosPlayTask(Activity activity, String ip, String port, String uri) {
        this.ip = ip;
        this.port = port;
    }

    public SonosPlayTask(PagerMusicPlayer activity, String ip, String port) {
        this.activity = activity;
        this.ip = ip;
        this.port = port;
    }

    public SonosPlayTask(Context context, String ip, String port) {
        this.ip = ip;
        this.port = port;
    }

    public SonosPlayTask(String ip, String port) {
        this.ip = ip;
        this.port = port;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        SonosApi sp = new SonosApi(ip, port);
        sp.play();
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (activity != null) {
            activity.onPlaySent();
        }
    }
}
