/*
 * Empties a Sonos queue in the background and reports to the pager whether it worked. The caller's
 * shouldAdd flag is passed along untouched so the pager can decide what to do next.
 */
package mobile.alfred.com.alfredmobile.localapi.sonos;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

public class SonosClearQueueTask extends AsyncTask<Void, Void, Boolean> {
    private PagerMusicPlayer activity;
    private String uri;
    private String ip;
    private String port;
    private Dialog dialog;
    /**
     * Only forwarded to onQueueLoaded; this task does not act on it.
     */
    private boolean shouldAdd;

    public SonosClearQueueTask(Activity activity, String ip, String port, boolean shouldAdd){
        this.activity = (PagerMusicPlayer) activity;
        this.ip = ip;
        this.shouldAdd = shouldAdd;
        this.port = port;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        SonosApi sp = new SonosApi(ip, port);
        String queue = sp.clearQueue();
        Log.d("TAGPRINT", "RISULTATO " + queue + " " + uri);

        // Success is judged by the reply containing "ok" in any case, so "OK" or "Ok" counts;
        // anything else gives false.
        if (queue.toLowerCase().contains("ok")){
            return true;
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        activity.onQueueLoaded(result, shouldAdd);
    }

    @Override
    protected void onCancelled() {

    }
}
