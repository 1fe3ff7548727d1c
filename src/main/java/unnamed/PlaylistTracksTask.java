/*
 * Loads the tracks of one playlist, identified by its id and owner id, for a user, account brand
 * and device, and shows them through PagerMusicPlayer.showPlaylistTracks. doInBackground builds
 * the shared static device controller from an EncryptedConfigLoader and runs the request on the
 * worker thread. onPostExecute passes the ResponseWrapper to handleResponse on the UI thread,
 * which shows the list or an error dialog and then always dismisses the progress dialog.
 */
package unnamed;

import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

import org.json.JSONArray;

public class PlaylistTracksTask extends AsyncTask<Void, Void, ResponseWrapper> {

    private PagerMusicPlayer player;
    private String  deviceId, accountBrand, playlistId, userId, playlistOwnerId;
    /**
     * Static, so all instances share it; every doInBackground replaces it before requestTracks
     * uses it.
     */
    private static DeviceController controller;

    /**
     * The arguments come in a different order from userPlaylistTrack's; requestTracks reorders them.
     */
    public PlaylistTracksTask(PagerMusicPlayer player, String accountBrand, String deviceId, String userId,String playlistOwnerId, String playlistId) {
        this.player = player;
        this.accountBrand = accountBrand;
        this.deviceId = deviceId;
        this.playlistId = playlistId;
        this.userId = userId;
        this.playlistOwnerId = playlistOwnerId;
    }

    @Override
    protected ResponseWrapper doInBackground(Void... params) {
        EncryptedConfigLoader loader = new EncryptedConfigLoader(player);

        // Init the device controller
        controller = Controllers.getDeviceController(loader);

        // Runtime exceptions that requestTracks does not catch are logged here and become a null
        // result, shown as the generic error.
        try {
            return requestTracks();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private ResponseWrapper requestTracks(){
        Log.d("PLAYLIST_PARAM",playlistOwnerId+" "+userId);
        try {
            // Runs on the worker thread; an IOException is logged and yields null, which
            // handleResponse reports with the generic error text.
            return controller.userPlaylistTrack(playlistId, accountBrand, playlistOwnerId, userId, deviceId).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ResponseWrapper res) {
        handleResponse(res);
    }

    protected void handleResponse(ResponseWrapper res){
        Log.d("RESaplaylist",""+res);
        if ( res != null ) {
            switch (res.getCode()) {
                case 200:
                    try {

                        // The output object must be a String with a JSON array of tracks; a
                        // different type, bad JSON or a parser failure is caught below and shows
                        // the generic error.
                        String playlistArray = (String) res.getOutputObject();
                        JSONArray array = new JSONArray(playlistArray);
                        MyParser parser = new MyParser();
                        ArrayList <Track> trackList = parser.getTracksFromJsonArray(array);
                        player.showPlaylistTracks(trackList);

                    } catch (Exception e) {
                        e.printStackTrace();
                        showError(player.getResources().getString(R.string.there_was_an_error));
                    }
                    break;
                case 500:
                    // Code 500 shows the server's message as formatted by ServerErrorMessages; a
                    // null from it appears as the text "null".
                    showError(""+ ServerErrorMessages.getPrettyMessage(null, player, res.getMessage()));
                    break;
                default:
                    showError(player.getResources().getString(R.string.there_was_an_error));
                    break;
            }
        }else{
            showError(player.getResources().getString(R.string.there_was_an_error));
        }

        // Reached after every branch, so the progress dialog closes on success and on each error
        // path.
        player.dismissProgressDialog();

    }


    /**
     * Builds and shows a one-button error dialog on the UI thread; the OK callback only defers to
     * the default behaviour.
     */
    private void showError(String msg){
        MaterialDialog.Builder b = new MaterialDialog.Builder(player)
                .title(player.getResources().getString(R.string.error))
                .icon(player.getResources().getDrawable(R.drawable.errore))
                .content(msg)
                .titleColor(player.getResources().getColor(R.color.blu_gideon))
                .contentColor(player.getResources().getColor(R.color.blu_gideon))
                .negativeColor(player.getResources().getColor(R.color.grey_gideon))
                .positiveText(player.getResources().getString(R.string.ok))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                    }
                });

        b.show();
    }


    /**
     * Left empty: on cancellation onPostExecute is skipped, so no list or dialog is shown and the
     * progress dialog is not dismissed here.
     */
    @Override
    protected void onCancelled() {
    }

}
