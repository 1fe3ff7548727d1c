/*
 * Fetches one album's tracks for an account brand, device and user off the main thread, then shows
 * them through PagerMusicPlayer.showAlbumTracks with the album's image URL and name set on every
 * track. doInBackground builds a device controller from an EncryptedConfigLoader, stores it in the
 * static field and runs the request on the worker thread. onPostExecute then passes the
 * ResponseWrapper to handleResponse on the UI thread. A thrown exception, a null response, a
 * non-200 code or unparsable JSON each end in an error dialog instead of a track list.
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

public class AlbumTracksTask extends AsyncTask<Void, Void, ResponseWrapper> {

    private PagerMusicPlayer player;
    private String  userId, deviceId, accountBrand;
    /**
     * Static, so every instance of this task shares it; each doInBackground overwrites it just
     * before requestTracks reads it.
     */
    private static DeviceController controller;
    /**
     * Supplies the id sent with the request and the image URL and name copied onto every returned
     * track.
     */
    private SpotifyAlbum album;

    public AlbumTracksTask(PagerMusicPlayer player, String accountBrand, String deviceId, String userId, SpotifyAlbum album) {
        this.player = player;
        this.deviceId = deviceId;
        this.userId = userId;
        this.accountBrand = accountBrand;
        this.album = album;
    }

    @Override
    protected ResponseWrapper doInBackground(Void... params) {
        EncryptedConfigLoader loader = new EncryptedConfigLoader(player);

        // Init the device controller
        controller = Controllers.getDeviceController(loader);

        // Runtime exceptions outside requestTracks's IOException handler are logged here and also
        // become a null result, which handleResponse reports with the generic error text.
        try {
            return requestTracks();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private ResponseWrapper requestTracks(){
        Log.d("Parametri",album.getAlbumId()+" "+deviceId+" "+accountBrand);
        try {
            // An IOException from execute is logged and turns into null, so onPostExecute still
            // runs and shows the generic error.
            return controller.albumTrack(accountBrand, album.getAlbumId(), userId, deviceId).execute();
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
        Log.d("AlbumTracks"," "+res);
        if ( res != null ) {
            switch (res.getCode()) {
                case 200:
                    try {

                        // The payload must be a String holding a JSON array; any other type, bad
                        // JSON or a parser failure lands in the catch below and shows the generic
                        // error.
                        String tracksArray = (String) res.getOutputObject();
                        JSONArray array = new JSONArray(tracksArray);
                        MyParser parser = new MyParser();
                        ArrayList <Track> trackList = parser.getTracksFromJsonArray(array);
                        // Each parsed track is stamped with the album's image URL and name before
                        // the list reaches the player.
                        for(Track t : trackList){
                            t.setAlbumImgUrl(album.getImageUrl());
                            t.setAlbumName(album.getName());
                        }
                        player.showAlbumTracks(trackList);

                    } catch (Exception e) {
                        e.printStackTrace();
                        showError(player.getResources().getString(R.string.there_was_an_error));
                    }
                    break;
                case 500:
                    // For code 500 the server's message goes through ServerErrorMessages; the
                    // empty-string concatenation turns a null result into the text "null" rather
                    // than throwing.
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
     * Builds and shows a one-button error dialog; it touches views, so in this class it is only
     * reached from handleResponse on the UI thread, and the OK callback only defers to the default
     * behaviour.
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
     * Left empty: on cancellation AsyncTask calls this instead of onPostExecute, so neither tracks
     * nor an error dialog appear.
     */
    @Override
    protected void onCancelled() {
    }

}
