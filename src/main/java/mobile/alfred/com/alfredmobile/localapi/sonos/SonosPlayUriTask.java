/*
 * Asks a Sonos player to play a given URI in the background, passing an empty string as the second
 * argument to playURI, then tells the pager the request went out. The constructor casts the
 * activity to PagerMusicPlayer, so any other activity type fails with a ClassCastException at
 * construction. showError, when called, shows an "Error!" alert with the given text and an Ok
 * button and keeps the dialog in the dialog field.
 */
package mobile.alfred.com.alfredmobile.localapi.sonos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

import unnamed.SongItem;

public class SonosPlayUriTask extends AsyncTask<Void, Void, Boolean> {
    private PagerMusicPlayer activity;
    private String uri;
    private String ip;
    private String port;
    private Dialog dialog;
    private SongItem songItem;

    public SonosPlayUriTask(Activity activity, String ip, String port, String uri){
        this.activity = (PagerMusicPlayer) activity;
        this.ip = ip;
        this.port = port;
        this.uri = uri;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        SonosApi sp = new SonosApi(ip, port);
        sp.playURI(uri, "");
        // Returns true whatever playURI did.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The result is always true, so onPlayRequestSent is always called after the request.
        if (result) {
            activity.onPlayRequestSent();
        }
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
