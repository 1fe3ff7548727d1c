/*
 * Starts playback from a position in a Sonos queue in the background by calling playQueue with the
 * given number and uid. onPostExecute does nothing, so the caller gets no result. showError builds
 * an alert titled "Error!" with the given text, an error icon and an Ok button that only closes
 * it, storing the dialog in the dialog field.
 */
package mobile.alfred.com.alfredmobile.localapi.sonos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

import unnamed.SongItem;

public class SonosPlayQueueTask extends AsyncTask<Void, Void, Boolean> {
    private PagerMusicPlayer activity;
    /**
     * Logged and passed unchanged to playQueue; this class does no range check on it.
     */
    private int num;
    private String ip;
    private String port;
    private Dialog dialog;
    private SongItem songItem;
    private String uid;

    public SonosPlayQueueTask(Activity activity, String ip, String port, int num, String uid){
        this.activity = (PagerMusicPlayer) activity;
        this.ip = ip;
        this.uid = uid;
        this.port = port;
        this.num = num;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        SonosApi sp = new SonosApi(ip, port);
        Log.d("num queue", num+"");
        sp.playQueue(num, uid);
        // Returns true whatever playQueue did.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
    }

    private void showError(String result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });

        builder.setTitle("Error!").setMessage(result).setIcon(R.drawable.errore);
        dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onCancelled() {
    }
}
