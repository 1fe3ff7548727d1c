/*
 * doInBackground builds the shared static device controller from an EncryptedConfigLoader and
 * calls userPlaylist with the account user id, account brand, app user id and device id.
 * onPostExecute then hands the ResponseWrapper to handleResponse on the UI thread. The progress
 * dialog is dismissed before any list or error appears, and a 200 payload is parsed as a JSON
 * array of playlists.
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

/**
 * Loads the user's playlists through the device controller in the background and passes them to
 * showPlaylists. Failures show an error dialog.
 */
public class UserPlaylistsTask extends AsyncTask<Void, Void, ResponseWrapper> {

    private PagerMusicPlayer player;
    private String userId;
    private final String accountBrand, deviceId, accountUserId;
    /**
     * Static and shared by every instance; doInBackground reassigns it before requestPlaylists
     * reads it.
     */
    private static DeviceController controller;
    /**
     * The constructor takes userId first and accountUserId last, while userPlaylist wants
     * accountUserId first and userId third; requestPlaylists passes them in that order.
     */
    public UserPlaylistsTask(PagerMusicPlayer player, String userId, String accountBrand, String deviceId,String accountUserId) {
        this.deviceId = deviceId;
        this.accountBrand = accountBrand;
        this.accountUserId = accountUserId;
        this.player = player;
        this.userId = userId;
    }

    @Override
    protected ResponseWrapper doInBackground(Void... params) {
        EncryptedConfigLoader loader = new EncryptedConfigLoader(player);

        // Init the device controller
        controller = Controllers.getDeviceController(loader);

        // Runtime exceptions outside requestPlaylists's IOException handler are logged and turn
        // into a null result, reported as the generic error.
        try {
            return requestPlaylists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private ResponseWrapper requestPlaylists(){
        try {
            // Runs on the worker thread; an IOException is logged and yields null.
            return controller.userPlaylist(accountUserId, accountBrand, userId, deviceId).execute();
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
        Log.d("TAGPRINT", "RISULTATO getUserPlaylists " +res);
        // Dismissed before the branches, so the progress dialog is closed even when parsing fails
        // or an error dialog follows.
        player.dismissProgressDialog();
        if ( res != null ) {
            switch (res.getCode()) {
                case 200:
                    try {

                        // The payload must be a String holding a JSON array; a wrong type, bad
                        // JSON or a parser failure is caught below and shown as the generic error.
                        String playlistArray = (String) res.getOutputObject();
                        JSONArray array = new JSONArray(playlistArray);
                        MyParser parser = new MyParser();
                        ArrayList <Playlist> playlists = parser.getPlaylistsFromJsonArray(array);
                        player.showPlaylists(playlists);

                    } catch (Exception e) {
                        e.printStackTrace();
                        showError(player.getResources().getString(R.string.there_was_an_error));
                    }
                    break;
                case 500:
                    // Code 500 shows the server's message through ServerErrorMessages; a null from
                    // it is shown as the text "null".
                    showError(""+ ServerErrorMessages.getPrettyMessage(null, player, res.getMessage()));
                    break;
                default:
                    showError(player.getResources().getString(R.string.there_was_an_error));
                    break;
            }
        }else{
            showError(player.getResources().getString(R.string.there_was_an_error));
        }

    }


    /**
     * Builds and shows a one-button error dialog with the shared title, icon and colours; it must
     * run on the UI thread, as it does through handleResponse.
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
     * Left empty: cancellation skips onPostExecute, so neither playlists nor an error dialog are
     * shown.
     */
    @Override
    protected void onCancelled() {
    }
}
