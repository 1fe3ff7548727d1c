/*
 * Sends a volume level to a Musaic speaker on port 46000 in the background. When the task was
 * built with a player, it then asks the player to refresh playback. The speaker's reply is only
 * logged, and onPostExecute does not read the Boolean result.
 */
package mobile.alfred.com.alfredmobile.localapi.musaic;

import android.os.AsyncTask;

import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

public class GetVolumeMusaicTask extends AsyncTask<Void, Void, Boolean> {


    private PagerMusicPlayer activity;
    private String location;
    private int volume;

    public GetVolumeMusaicTask(PagerMusicPlayer activity, String ip, int volume){
        this.activity = activity;
        this.volume = volume;
        this.location = "http://"+ip+":46000";
    }


    /**
     * Without a player the request is sent and nothing is refreshed.
     */
    public GetVolumeMusaicTask(String ip, int volume){

        this.location = "http://"+ip+":46000";
        this.volume = volume;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Log.d("Musaic volume", "lancio");
        String res= MusaicApi.volume(location,volume);
        Log.d("VolumeResponse",""+res);
        return null;
    }

    @Override
    protected void onPostExecute(Boolean res){
        if(activity!=null){
            activity.refreshPlayback();
        }
    }
}
