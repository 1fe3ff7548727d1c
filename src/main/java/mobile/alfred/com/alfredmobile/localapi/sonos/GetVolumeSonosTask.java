/*
 * Reads a Sonos player's volume off the main thread and hands it to one of two receivers.
 * doInBackground builds a SonosApi for the given ip and port and returns its getVolume value.
 * onPostExecute runs on the main thread and passes a non-null result either to the music pager or,
 * when the task was built from the group widget receiver, to that receiver along with the method,
 * address and a "sonos" tag.
 */
package mobile.alfred.com.alfredmobile.localapi.sonos;

import android.app.Activity;
import android.os.AsyncTask;

import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;
import mobile.alfred.com.ui.widget.groupdevices.BroadcastReceiverGroupWidget;

public class GetVolumeSonosTask extends AsyncTask<Void, Void, Integer> {

    /**
     * Set only by the activity constructor; when it is null, the result goes to the widget
     * receiver instead.
     */
    private PagerMusicPlayer activity;
    private String ip;
    private String port;
    private BroadcastReceiverGroupWidget broadcastReceiverGroupWidget;
    /**
     * Passed back unchanged to changeVolume so the receiver knows which action asked for the
     * volume.
     */
    private String method;

    public GetVolumeSonosTask(Activity activity, String ip, String port) {
        this.activity = (PagerMusicPlayer) activity;
        this.ip = ip;
        this.port = port;
    }

    public GetVolumeSonosTask(BroadcastReceiverGroupWidget broadcastReceiverGroupWidget, String ip, String port, String method) {
        this.broadcastReceiverGroupWidget = broadcastReceiverGroupWidget;
        this.ip = ip;
        this.port = port;
        this.method = method;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        SonosApi sp = new SonosApi(ip, port);
       return sp.getVolume();
    }

    @Override
    protected void onPostExecute(Integer result) {
        // A null volume is dropped, so neither receiver hears of a failed read.
        if (result != null){
            if (activity != null) {
                activity.setVolume(result);
            } else {
                broadcastReceiverGroupWidget.changeVolume(result, method, ip, port, "sonos");
            }
        }
    }
}
