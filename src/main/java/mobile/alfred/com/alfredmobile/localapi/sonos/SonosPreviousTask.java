/*
 * Sends previous-track to a Sonos player in the background. The reply is discarded, the result is
 * always true and onPostExecute does nothing, so there is no callback.
 */
package mobile.alfred.com.alfredmobile.localapi.sonos;

import android.os.AsyncTask;

public class SonosPreviousTask extends AsyncTask<Void, Void, Boolean> {

    private String ip;
    private String port;

    public SonosPreviousTask(String ip, String port) {
        this.ip = ip;
        this.port = port;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        SonosApi sp = new SonosApi(ip, port);
        sp.previous();
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {

    }
}
