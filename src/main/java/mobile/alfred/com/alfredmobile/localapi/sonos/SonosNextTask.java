/*
 * Skips to the next track on a Sonos player in the background, logging the address and the reply.
 * It returns true whatever the reply and has no callback, so the caller learns nothing about the
 * outcome.
 */
package mobile.alfred.com.alfredmobile.localapi.sonos;

import android.os.AsyncTask;

import mobile.alfred.com.alfredmobile.util.Log;

public class SonosNextTask extends AsyncTask<Void, Void, Boolean> {

    private String ip;
    private String port;

    public SonosNextTask(String ip, String port) {
        this.ip = ip;
        this.port = port;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Log.d("GO_NEXT", " ip "+ip+" PORT "+port);
        SonosApi sp = new SonosApi(ip, port);
        String result = sp.next();
        Log.d("GO_NEXT_result", " "+result);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {}
}
