/*
 * Reads a Musaic speaker's status from /api/speaker in the background and parses it into a
 * MusaicSong with MyParser. The result goes to the music player screen or to the group-device
 * widget, depending on the constructor. The player constructor sets activity. The widget
 * constructor sets broadcastReceiverGroupWidget together with method and the bare ip.
 */
package mobile.alfred.com.alfredmobile.localapi.musaic;

import android.os.AsyncTask;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;
import mobile.alfred.com.ui.widget.groupdevices.BroadcastReceiverGroupWidget;

import org.json.JSONObject;

public class MusaicGetStatusTask extends AsyncTask<Void, Void, MusaicSong> {

    private String location;
    private PagerMusicPlayer activity;
    private BroadcastReceiverGroupWidget broadcastReceiverGroupWidget;
    private String method;
    private String ip;


    public MusaicGetStatusTask(PagerMusicPlayer pagerMusicPlayer, String location){
        this.activity = pagerMusicPlayer;
        this.location = "http://"+location+":46000";
    }

    /**
     * ip keeps the bare host because changeVolume receives it, while location holds the full base
     * URL.
     */
    public MusaicGetStatusTask(BroadcastReceiverGroupWidget broadcastReceiverGroupWidget, String location,String method){
        this.broadcastReceiverGroupWidget = broadcastReceiverGroupWidget;
        this.location = "http://"+location+":46000";
        this.method = method;
        this.ip = location;
    }

    @Override
    protected MusaicSong doInBackground(Void... voids) {


            Log.d("Musaic status", "lancio ");
            String status = MusaicApi.getStatus(location);
            Log.d("PlayResponse", "" + status);
            // A failed request yields "", which JSONObject rejects. The exception is logged and
            // the method falls through to return null.
            if (status != null) {
                try {
                    JSONObject json = new JSONObject(status);
                    Log.d("json", "" + json);
                    MusaicSong result = new MyParser().getMusaicStatusFromJsonObject(json);
                    return result;
                } catch (Exception e) {
                    Log.e("MusaicStatus", "" + e.getMessage());
                }
            }

        return null;
    }

    @Override
    protected void onPostExecute(MusaicSong status){
        // The player always receives the status, even null. The widget is told only when a status
        // was parsed; it then gets the volume, the stored method and ip, and the tag "musaic".
        if(activity!=null) {
            activity.showMusaicStatus(status);
        }else if(status!=null) {
            broadcastReceiverGroupWidget.changeVolume(status.getVolume(),method,ip,null,"musaic");

        }
    }

}
