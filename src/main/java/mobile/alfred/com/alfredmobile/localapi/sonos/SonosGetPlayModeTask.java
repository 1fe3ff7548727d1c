/*
 * Reads a Sonos player's play mode in the background and passes the raw string to the pager's
 * setSpotifyStatus on the main thread. The result may be null and is forwarded as is. showError
 * builds a simple alert titled "Error!" with the given text, an error icon and an Ok button that
 * only closes it, and keeps the dialog in the dialog field.
 */
package mobile.alfred.com.alfredmobile.localapi.sonos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

import unnamed.SongItem;

public class SonosGetPlayModeTask extends AsyncTask<Void, Void, String> {
    private PagerMusicPlayer activity;
    private String ip;
    private String port;
    private Dialog dialog;
    private SongItem songItem;
    private Context applicationContext;

    public SonosGetPlayModeTask(Activity activity, String ip, String port) {
        this.activity = (PagerMusicPlayer) activity;
        this.ip = ip;
        this.port = port;
    }

    @Override
    protected String doInBackground(Void... params) {
        SonosApi sp = new SonosApi(ip, port);
        String mode = sp.getPlayMode();
        // Concatenating with "" turns a null mode into the text null for the log.
        Log.d("PLAYMODE", mode + "");
        return mode;
    }

    @Override
    protected void onPostExecute(String result) {
        // activity comes from a cast in the constructor, so it is null only if null was passed in.
        if (activity != null) {
            activity.setSpotifyStatus(result);
        }
    }

    private void showError(String result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            // Empty listener: pressing Ok only dismisses the dialog, which AlertDialog does by
            // default.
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
